/*
 * Tests a user's page opened from an author's avatar in the feed. userPage opens it and waits for
 * its posts. followsOnMine polls the Mine tab's follow count. drag and pullDownUntil send touch
 * sequences to the pull-to-refresh view. The tests cover following and unfollowing, a follow the
 * server refuses, and setting one's own background from a bitmap or from an album URI. They also
 * check that a pull past the last post, or a failed load, still lets the next pull load.
 */
package com.evdatix.zhufenshenqi;

import static com.evdatix.zhufenshenqi.FeedTest.clickDialogOk;
import static com.evdatix.zhufenshenqi.FeedTest.feed;
import static com.evdatix.zhufenshenqi.FeedTest.post;
import static com.evdatix.zhufenshenqi.FeedTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evdatix.zhufenshenqi.activity.MainActivity2;
import com.evdatix.zhufenshenqi.activity.PersonalPostActivity;
import com.evdatix.zhufenshenqi.bean.CircleItem;
import com.evdatix.zhufenshenqi.bean.User;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** A user's page, opened from an author's avatar in the feed. */
public class UserPageTest extends AppTest {

	static PersonalPostActivity userPage(int feedRow) {
		MainActivity2 main = start(MainActivity2.class, new Intent());
		// The avatar inside the row is tapped instead of the row itself, which opens the author's
		// page and not the moment.
		row(feed(main), feedRow).findViewById(R.id.circle_header_img).performClick();
		PersonalPostActivity page = start(PersonalPostActivity.class, next(main));
		ListView list = (ListView) page.findViewById(R.id.personal_post_listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return page;
	}

	/**
	 * A new main screen is built on each call, so the Mine tab reloads the follow count from the
	 * server.
	 */
	static void followsOnMine(String shown) {
		MainActivity2 main = start(MainActivity2.class, new Intent());
		click(main, R.id.main2_tab_mine);
		waitFor(() -> main.findViewById(R.id.mine_my_attention) != null
				&& text(main, R.id.mine_my_attention).equals(shown));
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void followAndUnfollowFromTheAuthorsPageChangeTheCountOnMine() {
		loginAs("1001", "张小明");
		PersonalPostActivity page = userPage(1);
		assertEquals("李丽", ((User) page.getIntent().getSerializableExtra("user")).getName());
		assertEquals("李丽的帖子", text(page, R.id.include_title));
		assertEquals(1, ((ListView) page.findViewById(R.id.personal_post_listview)).getAdapter().getCount());
		click(page, R.id.personal_post_bg);
		// On someone else's page, tapping the background opens no popup.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		click(page, R.id.personal_gz_bt);
		clickDialogOk("确定进行关注吗？");
		waitForToast("关注成功");
		followsOnMine("1人");

		click(page, R.id.personal_gz_bt);
		clickDialogOk("确定要取消关注吗？");
		waitForToast("取消关注成功");
		followsOnMine("0人");
	}

	@Test
	public void aFollowTheServerRefusesShowsItsMessageAndKeepsTheState() throws Exception {
		loginAs("1001", "张小明");
		PersonalPostActivity page = userPage(1);
		// Following the user beforehand makes the server refuse the app's follow with its own
		// message.
		post("Moments/Follow", "Follower=1001&UserId=1002");
		click(page, R.id.personal_gz_bt);
		clickDialogOk("确定进行关注吗？");
		waitForToast("已经关注过了");
		click(page, R.id.personal_gz_bt);
		// After the refusal the page still asks to follow, not to unfollow, so its state did not
		// change.
		clickDialogOk("确定进行关注吗？");
	}

	@Test
	public void onOnesOwnPageAPickedPictureBecomesTheBackground() throws Exception {
		loginAs("1001", "张小明");
		PersonalPostActivity page = userPage(0);
		// The follow button is hidden on one's own page.
		assertEquals(View.GONE, page.findViewById(R.id.personal_gz_bt).getVisibility());
		click(page, R.id.personal_post_bg);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.getpic_from_sd).performClick();
		Intent chooser = next(page);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		// The picked picture comes back as a bitmap in the result's "data" extra.
		shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		waitForToast("背景设置成功！");

		String me = server.baseUrl() + "Api/V2.1/Moments/Get?1&userId=1001&currentUserId=1001&ts=0";
		// The uploaded background's URL is returned in the OtherData field of the user's moments
		// reply.
		String background = new JSONObject(read(me)).getJSONObject("Data").getString("OtherData");
		assertTrue(background.startsWith("http"));
		assertTrue(read(background).length() > 0);
	}

	/** From the top (down) or the bottom (up), drags the page by dy pixels and lets go, as a finger pulls. */
	static void drag(PullToRefreshScrollView v, int dy) {
		// A pull down starts from the top. A pull up starts from a large offset (1 << 20 = 1048576
		// pixels), which the scroll view clamps to its bottom.
		v.getRefreshableView().scrollTo(0, dy > 0 ? 0 : 1 << 20);
		long t = SystemClock.uptimeMillis();
		int y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The move is split into two steps, half of dy and then all of it, before the finger
		// lifts.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/** Pulls down again and again (a running load ignores a pull) until done holds. */
	static void pullDownUntil(PullToRefreshScrollView v, Callable<Boolean> done) {
		waitFor(() -> {
			// Each poll sends one more 300-pixel pull and then checks the condition.
			drag(v, 300);
			return done.call();
		});
	}

	@Test
	public void pullingPastTheLastPostOrAFailedLoadEndsThePullSoTheNextOneLoads() throws Exception {
		loginAs("1001", "张小明");
		PersonalPostActivity page = userPage(2);
		PullToRefreshScrollView sv = (PullToRefreshScrollView) page.findViewById(R.id.persionla_post_scrollview);
		ListView lv = (ListView) page.findViewById(R.id.personal_post_listview);
		// This pull up past the last post must end that pull, so the pull downs below still load.
		drag(sv, -300);
		post("Moments/Publish?userId=1004", "Content=又一条");
		pullDownUntil(sv, () -> ((CircleItem) lv.getAdapter().getItem(0)).getContent().equals("又一条"));

		// While the server is down, pulls fail and show the network message; the pull after
		// recovery must still load the new post.
		server.down = true;
		pullDownUntil(sv, () -> "网络请求失败，请检查您的网络设置！".equals(ShadowToast.getTextOfLatestToast()));
		server.down = false;
		post("Moments/Publish?userId=1004", "Content=第三条");
		pullDownUntil(sv, () -> ((CircleItem) lv.getAdapter().getItem(0)).getContent().equals("第三条"));
	}

	@Test
	public void aPictureTheAlbumGivesOnlyAsAUriBecomesTheBackgroundToo() {
		loginAs("1001", "张小明");
		PersonalPostActivity page = userPage(0);
		click(page, R.id.personal_post_bg);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.getpic_from_sd).performClick();
		// The picture exists only as a content URI with a registered stream, so the page must read
		// it through the content resolver.
		Uri uri = page.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(page.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(page).receiveResult(next(page), Activity.RESULT_OK, new Intent().setData(uri));
		waitForToast("背景设置成功！");
	}

	static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// ISO-8859-1 maps each byte to one character, so binary data such as an image keeps
			// its byte count in the string's length.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}
}
