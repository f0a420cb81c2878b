/*
 * Covers the three lists reached from rows of the Mine tab: the user's own moments, collected
 * moments and followed users. fromMine opens the tab, taps a row and returns the launched intent.
 * list waits for a list's adapter and checks its row count. The tests seed collections and follows
 * over HTTP before logging in. They also check how the screens respond to a reload on resume, a
 * reply with an empty comment object, and a user with no moments.
 */
package com.evdatix.zhufenshenqi;

import static com.evdatix.zhufenshenqi.FeedTest.post;
import static com.evdatix.zhufenshenqi.FeedTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evdatix.zhufenshenqi.activity.InteractionDetialsActivity;
import com.evdatix.zhufenshenqi.activity.IssueHuDongActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;
import com.evdatix.zhufenshenqi.activity.MyAttentionActivity;
import com.evdatix.zhufenshenqi.activity.MyCollectionActivity;
import com.evdatix.zhufenshenqi.activity.MyHuDongActivity;
import com.evdatix.zhufenshenqi.activity.PersonalPostActivity;
import com.evdatix.zhufenshenqi.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** My moments, my collections and my follows, from the Mine tab. */
public class MyListsTest extends AppTest {

	/** What a row of the Mine tab opens. */
	static Intent fromMine(int rowId) {
		// A fresh main screen is built on each call, so the returned intent always comes from this
		// call's tap.
		MainActivity2 main = start(MainActivity2.class, new Intent());
		click(main, R.id.main2_tab_mine);
		// The Mine tab's rows appear some time after the tap, so the row is clicked only once it
		// can be found.
		waitFor(() -> main.findViewById(rowId) != null);
		click(main, rowId);
		return next(main);
	}

	static ListView list(android.app.Activity a, int id, int rows) {
		ListView lv = (ListView) a.findViewById(id);
		// The adapter waits for at least the expected number of rows and then asserts the exact
		// number. Extra rows therefore fail the assertion instead of passing.
		waitFor(() -> lv.getAdapter().getCount() >= rows);
		assertEquals(rows, lv.getAdapter().getCount());
		return lv;
	}

	@Test
	public void myMomentsListOnesOwnAndReturningReloadsThemOnce() throws Exception {
		loginAs("1001", "张小明");
		Intent open = fromMine(R.id.mine_hudong);
		assertEquals(MyHuDongActivity.class.getName(), open.getComponent().getClassName());
		// The controller is kept so the test can later pause and resume the same screen.
		ActivityController<MyHuDongActivity> screen = Robolectric.buildActivity(MyHuDongActivity.class, open).setup();
		ListView lv = list(screen.get(), R.id.my_hudong_listview, 1);
		assertEquals("今天互粉的朋友很多，谢谢大家。", text(row(lv, 0), R.id.post_content));

		post("Moments/Publish?userId=1001", "Content=又一条");
		// Pausing and resuming stands in for returning to the screen. Exactly two rows must
		// follow, so a reload that appended to the old rows would fail.
		screen.pause().resume();
		list(screen.get(), R.id.my_hudong_listview, 2);
		// The new moment comes first and the older one second.
		assertEquals("又一条", text(row(lv, 0), R.id.post_content));
		assertEquals("今天互粉的朋友很多，谢谢大家。", text(row(lv, 1), R.id.post_content));
	}

	@Test
	public void anEmptyCommentObjectInTheReplyKeepsMyMoments() {
		// Moment 3002 is given an empty comment object. The list must still show its single row
		// and stay visible.
		server.addEmptyComment("3002");
		loginAs("1001", "张小明");
		MyHuDongActivity screen = start(MyHuDongActivity.class, new Intent());
		assertEquals(View.VISIBLE, list(screen, R.id.my_hudong_listview, 1).getVisibility());
	}

	@Test
	public void withoutMomentsTheEmptyPageOpensPublishing() {
		// User 1003 has no moments, so the empty page is expected instead of the list.
		loginAs("1003", "王强");
		MyHuDongActivity screen = start(MyHuDongActivity.class, fromMine(R.id.mine_hudong));
		waitFor(() -> screen.findViewById(R.id.my_hudong_null).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.my_hudong_listview).getVisibility());
		click(screen, R.id.myhudong_result_back_bt);
		assertEquals(IssueHuDongActivity.class.getName(), next(screen).getComponent().getClassName());
		// The empty page's button both opens publishing and finishes this screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void myCollectionsOpenTheMomentAndMyFollowsTheUser() throws Exception {
		post("Moments/Collect", "UserId=1001&MomentId=3001");
		post("Moments/Follow", "Follower=1001&UserId=1002");
		loginAs("1001", "张小明");
		MyCollectionActivity collections = start(MyCollectionActivity.class, fromMine(R.id.mine_my_collection_bt));
		ListView lv = list(collections, R.id.my_collection_listview, 1);
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent moment = next(collections);
		assertEquals(InteractionDetialsActivity.class.getName(), moment.getComponent().getClassName());
		// A collection row passes the moment id under "momentId", not under "objectId" as the
		// report intent does.
		assertEquals("3001", moment.getStringExtra("momentId"));

		MyAttentionActivity follows = start(MyAttentionActivity.class, fromMine(R.id.mine_my_attention_bt));
		lv = list(follows, R.id.my_attention_listview, 1);
		// The follows adapter's items are the followed users' names as plain strings.
		assertEquals("李丽", lv.getAdapter().getItem(0));
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent user = next(follows);
		assertEquals(PersonalPostActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("1002", ((User) user.getSerializableExtra("user")).getId());
	}
}
