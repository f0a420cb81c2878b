/*
 * Exercises the Interaction tab's moment feed against the test server: loading and paging, likes,
 * comments and replies, collecting, logged-out taps and a server refusal. post acts as another
 * user by sending a form straight to the server's API. feed, row and popup walk the UI to a loaded
 * list, a visible row and a tapped popup item. favorts and comments flatten a row's likes and
 * comment lines into strings, so expectations are plain text. Tests that open a second
 * MainActivity2 check that a change was kept by the server, not just shown in the row.
 */
package com.evdatix.zhufenshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;
import com.evdatix.zhufenshenqi.activity.MyCollectionActivity;
import com.evdatix.zhufenshenqi.adapter.InteractionAdapter;
import com.evdatix.zhufenshenqi.bean.CircleItem;
import com.evdatix.zhufenshenqi.bean.CommentItem;
import com.evdatix.zhufenshenqi.bean.Interaction;
import com.evdatix.zhufenshenqi.fragment.InteractionFragment2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Interaction tab's feed, and like, comment and collect from its rows. */
public class FeedTest extends AppTest {

	/** Another user's action straight on the server, e.g. post("Moments/Like", "UserId=1002&MomentId=3001"). */
	static void post(String path, String form) throws Exception {
		// The path is joined under the versioned API root, so "Moments/Like" becomes baseUrl +
		// "Api/V2.1/Moments/Like".
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "Api/V2.1/" + path).openConnection();
		// Writing a body makes the request a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the status makes the request complete before the test goes on, and any status
		// but 200 fails it.
		assertEquals(200, c.getResponseCode());
	}

	/** The app from its main screen, on the Interaction tab, once the first page has arrived. */
	static ListView feed(MainActivity2 main) {
		click(main, R.id.main2_tab_interaction);
		// The tab's fragment inflates the list later, so its view is awaited before it is looked
		// up.
		waitFor(() -> main.findViewById(R.id.circleLv) != null);
		ListView lv = (ListView) main.findViewById(R.id.circleLv);
		// The adapter counts one entry beyond the moments (the first test sees 11 for 10), so a
		// count above 1 means the first page has arrived.
		waitFor(() -> lv.getAdapter().getCount() > 1);
		return lv;
	}

	/** The laid-out row of moment number pos. */
	static View row(ListView lv, int pos) {
		// Moment positions skip the header views the list puts before them.
		int index = pos + lv.getHeaderViewsCount();
		lv.setSelection(index);
		// The scroll takes effect at the next layout, so the test waits until the wanted index is
		// on screen.
		waitFor(() -> index >= lv.getFirstVisiblePosition() && index <= lv.getLastVisiblePosition());
		// A ListView keeps children only for visible rows, indexed from the first visible one;
		// with first visible 4 and index 6, the row is child 2.
		return lv.getChildAt(index - lv.getFirstVisiblePosition());
	}

	/** Opens the row's more-popup and taps one of its items (sns_popup_zan/comment/collect). */
	static TextView popup(View row, int item) {
		row.findViewById(R.id.circle_more_bt).performClick();
		// The more button opens a popup window, and the latest one the application showed is the
		// one just opened.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TextView tv = (TextView) content.findViewById(item);
		tv.performClick();
		// Returning the item lets callers read its label, which reflects the state, e.g. "取消" on a
		// moment already liked.
		return tv;
	}

	static void clickDialogOk(String message) {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// The message is read from the dialog's content view, and dialog_button1 is the button
		// tapped to accept.
		assertEquals(message, text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick();
	}

	static InteractionFragment2 fragment(MainActivity2 main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof InteractionFragment2) {
				return (InteractionFragment2) f;
			}
		}
		// Null when the tab's fragment has not been added.
		return null;
	}

	static String favorts(View row) {
		TextView tv = (TextView) row.findViewById(R.id.circle_favort_tv);
		// A hidden like line counts as no likes, so a cleared list compares equal to "".
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	static String comments(View row) {
		LinearLayout list = (LinearLayout) row.findViewById(R.id.circle_comment_list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each comment line ends with '|', so two lines read "a|b|" and none reads "".
			sb.append(((TextView) list.getChildAt(i)).getText()).append('|');
		}
		return sb.toString();
	}

	static void later(long ms) {
		// Robolectric's paused main looper runs only the tasks due by the advanced clock, so work
		// posted with a delay of up to ms runs now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void feedShowsMomentsNewestFirstPullDownReloadsAndTheEndLoadsOlderOnes() throws Exception {
		loginAs("1001", "张小明");
		MainActivity2 main = start(MainActivity2.class, new Intent());
		ListView lv = feed(main);
		// The first page holds 10 moments, plus the one extra entry in the count.
		assertEquals(10, lv.getAdapter().getCount() - 1);
		View row = row(lv, 1);
		assertEquals("李丽", text(row, R.id.circle_name));
		assertEquals("新到一批面膜，欢迎咨询！", text(row, R.id.circle_content));
		assertFalse(text(row, R.id.circle_time).isEmpty());
		// The second moment carries two pictures in its grid.
		assertEquals(2, ((android.widget.GridView) row.findViewById(R.id.circle_img_gv)).getAdapter().getCount());

		post("Moments/Publish?userId=1002", "Content=刚发的");
		// The refresh is triggered on the fragment directly rather than by a pull gesture.
		fragment(main).onRefresh();
		later(2000);
		waitFor(() -> text(row(lv, 0), R.id.circle_content).equals("刚发的"));
		// After a reload the page still holds 10 moments, with the new one on top.
		assertEquals(10, lv.getAdapter().getCount() - 1);

		row(lv, 9);
		View layout = main.findViewById(R.id.mRefreshLayout);
		long t = SystemClock.uptimeMillis();
		// A drag from y 300 up to 100 on the refresh layout, with the last row shown, is the
		// gesture that asks for the next page.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		later(2000);
		// Headers and footers are excluded: 10 loaded moments plus 2 older ones give 12.
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 12);
		// Older moments are appended newest first, so batch 2 comes before batch 1.
		assertEquals("小店上新第2批", text(row(lv, 10), R.id.circle_content));
		assertEquals("小店上新第1批", text(row(lv, 11), R.id.circle_content));
	}

	@Test
	public void likeAndUnlikeShowInTheRowAndInTheNextLoad() {
		loginAs("1001", "张小明");
		ListView lv = feed(start(MainActivity2.class, new Intent()));
		popup(row(lv, 1), R.id.sns_popup_zan);
		waitFor(() -> favorts(row(lv, 1)).equals("赞：张小明"));

		// A second main screen reloads from the server, which shows the like was stored.
		ListView lv2 = feed(start(MainActivity2.class, new Intent()));
		View row = row(lv2, 1);
		assertEquals("赞：张小明", favorts(row));
		// On a liked moment the popup item reads "取消", and tapping it removes the like.
		assertEquals("取消", popup(row, R.id.sns_popup_zan).getText().toString());
		waitFor(() -> favorts(row(lv2, 1)).isEmpty());
		assertEquals("", favorts(row(feed(start(MainActivity2.class, new Intent())), 1)));
	}

	@Test
	public void commentBarRefusesEmptySendsAndOwnCommentCanBeDeleted() {
		loginAs("1001", "张小明");
		MainActivity2 main = start(MainActivity2.class, new Intent());
		ListView lv = feed(main);
		popup(row(lv, 1), R.id.sns_popup_comment);
		View bar = main.findViewById(R.id.editTextBodyLl);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// An empty text is refused with a toast before anything is sent.
		click(main, R.id.sendTv);
		assertEquals("评论内容不能为空...", toast());
		((EditText) main.findViewById(R.id.circleEt)).setText("好看");
		click(main, R.id.sendTv);
		// Sending hides the bar and clears the field at once, before the server replies.
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals("", text(main, R.id.circleEt));
		// Typed again before the answer: the row shows the text sent, and the new text stays.
		((EditText) main.findViewById(R.id.circleEt)).setText("还有");
		waitFor(() -> comments(row(lv, 1)).equals("张小明：好看|"));
		assertEquals("还有", text(main, R.id.circleEt));

		ListView next = feed(start(MainActivity2.class, new Intent()));
		// Reloaded from the server, the comment is still there; tapping one's own comment then
		// asks to delete it.
		assertEquals("张小明：好看|", comments(row(next, 1)));
		((LinearLayout) row(next, 1).findViewById(R.id.circle_comment_list)).getChildAt(0).performClick();
		clickDialogOk("确定删除该评论吗？");
		waitFor(() -> comments(row(next, 1)).isEmpty());
		assertEquals("", comments(row(feed(start(MainActivity2.class, new Intent())), 1)));
	}

	@Test
	public void aCommentAddedToAnInteractionRowKeepsItsIdAndText() {
		// The adapter is fed circles directly, with no network involved.
		InteractionAdapter adapter = new InteractionAdapter(RuntimeEnvironment.getApplication(), new ArrayList<Interaction>());
		CircleItem circle = new CircleItem();
		circle.setComments(new ArrayList<CommentItem>());
		adapter.setDatas(new ArrayList<CircleItem>(List.of(circle)));
		adapter.update2AddComment(0, 0, null, "5001", "好看");
		assertEquals("5001", circle.getComments().get(0).getId());
		assertEquals("好看", circle.getComments().get(0).getContent());
	}

	@Test
	public void collectAddsTheMomentToMyCollections() {
		loginAs("1001", "张小明");
		ListView lv = feed(start(MainActivity2.class, new Intent()));
		popup(row(lv, 1), R.id.sns_popup_collect);
		assertEquals("收藏成功", toast());
		waitFor(() -> true);
		// Reopened, the collect item reads "已收藏".
		assertEquals("已收藏", popup(row(lv, 1), R.id.sns_popup_collect).getText().toString());

		MyCollectionActivity mine = start(MyCollectionActivity.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.my_collection_listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The collection row shows the moment's text as its post content.
		assertEquals("新到一批面膜，欢迎咨询！", text(row(list, 0), R.id.post_content));
	}

	@Test
	public void loggedOutTheActionsOpenLogin() {
		MainActivity2 main = start(MainActivity2.class, new Intent());
		ListView lv = feed(main);
		popup(row(lv, 1), R.id.sns_popup_zan);
		// Logged out, the like tap starts the login screen instead.
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		waitFor(() -> true);
		// Nothing is liked locally while logged out.
		assertEquals("", favorts(row(lv, 1)));
	}

	@Test
	public void unlikeRemovesOnlyMyLikeAndReplyNamesTheOneAnswered() throws Exception {
		// Before user 1001 logs in, user 1002 likes moment 3001 and user 1004 comments on it in
		// reply to 1002.
		post("Moments/Like", "UserId=1002&MomentId=3001");
		post("Moments/Comment", "UserId=1004&MomentId=3001&ToUserId=1002&Content=欢迎");
		loginAs("1001", "张小明");
		ListView lv = feed(start(MainActivity2.class, new Intent()));
		popup(row(lv, 1), R.id.sns_popup_zan);
		// Names are listed in the order the likes were given, joined by a Chinese comma: the
		// earlier like first, the new one after.
		waitFor(() -> favorts(row(lv, 1)).equals("赞：李丽，张小明"));
		popup(row(lv, 1), R.id.sns_popup_zan);
		// Unliking removes only user 1001's name.
		waitFor(() -> favorts(row(lv, 1)).equals("赞：李丽"));

		((LinearLayout) row(lv, 1).findViewById(R.id.circle_comment_list)).getChildAt(0).performClick();
		// The list's context is the main screen that holds the comment bar.
		MainActivity2 main = (MainActivity2) lv.getContext();
		((EditText) main.findViewById(R.id.circleEt)).setText("多少钱");
		click(main, R.id.sendTv);
		// The reply line names both sides as "sender 回复 target：text".
		waitFor(() -> comments(row(lv, 1)).equals("陈静：欢迎|张小明 回复 陈静：多少钱|"));
		assertEquals("陈静：欢迎|张小明 回复 陈静：多少钱|", comments(row(feed(start(MainActivity2.class, new Intent())), 1)));
	}

	@Test
	public void aRefusedActionShowsTheServersMessageAndChangesNothing() throws Exception {
		loginAs("1001", "张小明");
		ListView lv = feed(start(MainActivity2.class, new Intent()));
		// The owner deletes the moment after the feed has loaded, so the row still shows it.
		post("Moments/Delete", "UserId=1002&MomentId=3001");
		popup(row(lv, 1), R.id.sns_popup_zan);
		// The toast carries the server's refusal message as given.
		assertEquals("该动态不存在", toast());
		// No like is added for a refused action.
		assertEquals("", favorts(row(lv, 1)));
	}
}
