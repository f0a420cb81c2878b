/*
 * Robolectric tests of WxHuFenActivity, the screen opened from MainActivity2 with three ViewPager
 * tabs, points and fans counters, and a fans ranking in a pull-to-refresh list. The helpers reach
 * the ranking's inner ListView and its FansRankAdapter, drag the list to page it, and click items
 * of the popups the screen shows. Rows are built with the adapter's getView, so they show the
 * adapter's state at the moment of the call. Tests log in through AppTest, wait on conditions with
 * waitFor, and check shared preferences ("User", "FansRankCondition"), toasts, logs and contacts
 * inserts. Preferences outlive a screen, so a screen opened again in one test reads the filter and
 * points saved by an earlier one.
 */
package com.evdatix.zhufenshenqi;

import static com.evdatix.zhufenshenqi.AddFansTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;
import com.evdatix.zhufenshenqi.activity.WxHuFenActivity;
import com.evdatix.zhufenshenqi.adapter.FansRankAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** WeChat mutual fans: the three tabs, the fans ranking and adding a fan. */
public class WxHuFenTest extends AppTest {

	private WxHuFenActivity open() {
		return start(WxHuFenActivity.class, new Intent());
	}

	/**
	 * The id names the pull-to-refresh wrapper, while the rows live in the ListView it wraps, so
	 * every row lookup goes through getRefreshableView.
	 */
	private static ListView rankList(WxHuFenActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.fansRank_listView)).getRefreshableView();
	}

	private static FansRankAdapter rank(WxHuFenActivity a) {
		return (FansRankAdapter) rankList(a).getAdapter();
	}

	/**
	 * Polls until the adapter holds exactly n rows, e.g. 10 for a first page and 15 once a second
	 * page of 5 is appended.
	 */
	private static void waitRows(WxHuFenActivity a, int n) {
		waitFor(() -> rank(a).getCount() == n);
	}

	/** Drags the ranking list by dy pixels (positive: pull down at the top, negative: pull up at the end). */
	private static void pull(WxHuFenActivity a, int dy) {
		// The events go to the wrapper rather than to the list, so its touch handling sees the
		// drag and can start the refresh.
		View v = a.findViewById(R.id.fansRank_listView);
		ListView list = rankList(a);
		// Scrolling to the first or last row first puts the list at the edge being pulled, since a
		// pull only starts where the list cannot scroll further that way; idling the looper
		// applies the selection before the touches arrive.
		list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// For dy = -400 the finger goes down at y 600, moves to 400 and then 200, and lifts at
		// 200; for dy = 400 it goes from 10 to 210 and then 410. The first move lets the wrapper
		// take over the gesture, and the second sets how far the list has moved when the finger
		// lifts.
		int y = dy > 0 ? 10 : 600;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	private static View popupView() {
		// Only the popup the app showed last is returned, so this is called right after the click
		// that opens it.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView();
	}

	private static void pick(View popup, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) popup.findViewById(listId);
		// The item view is built fresh from the adapter, and the id passed equals the position,
		// e.g. position 2 of the industry grid gives id 2.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static View row(WxHuFenActivity a, int position) {
		return rank(a).getView(position, null, rankList(a));
	}

	@Test
	public void theTabsShowPointsAndFansTheRankingAndThePinRule() {
		loginAs("1001", "张小明");
		MainActivity2 main = start(MainActivity2.class, new Intent());
		// The main screen must show the user's 20 points before the ranking screen is opened,
		// because that screen's counter is checked at once.
		waitFor(() -> text(main, R.id.add_fans_points).equals("20"));
		click(main, R.id.wx_hufan_bt);
		// next gives the intent the click started, and the ranking screen is started with that
		// same intent.
		Intent i = next(main);
		assertEquals(WxHuFenActivity.class.getName(), i.getComponent().getClassName());
		WxHuFenActivity wx = start(WxHuFenActivity.class, i);
		assertEquals("20", text(wx, R.id.fens_number));
		assertEquals("0", text(wx, R.id.delete_fens_number));

		ViewPager pager = (ViewPager) wx.findViewById(R.id.viewPager);
		View line = wx.findViewById(R.id.line);
		click(wx, R.id.tab_setTop);
		// The third tab is page index 2 of the pager, and its title turns red.
		assertEquals(2, pager.getCurrentItem());
		waitFor(() -> wx.findViewById(R.id.set_top_rule) != null
				&& text(wx, R.id.set_top_rule).equals("置顶需要消耗积分，置顶后您的名片会显示在列表最前面。"));
		assertEquals(wx.getResources().getColor(R.color.red), ((android.widget.TextView) wx.findViewById(R.id.tab_setTop)).getCurrentTextColor());
		// Frames pass: the pager scrolls and the indicator line follows it under the third tab.
		for (int f = 0; f < 30; f++) {
			// Thirty steps of 20 ms give 600 ms of clock time; computeScroll is called by hand at
			// each step so the pager's smooth scroll advances.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			pager.computeScroll();
		}
		// Moved by twice its own width, within 1 pixel, the line sits under the third tab.
		assertEquals(2 * line.getLayoutParams().width, line.getTranslationX(), 1);

		click(wx, R.id.tab_addfens);
		// The button on the add-fans tab moves the pager to the ranking, page index 1.
		click(wx, R.id.add_go_rank_bt);
		assertEquals(1, pager.getCurrentItem());
		waitRows(wx, 10);
		assertEquals("赵磊", text(row(wx, 0), R.id.fansRank_nickName));
	}

	@Test
	public void usersWithoutAvatarGetTheDefaultForTheirSexAndTheOwnRowHasNoButton() {
		loginAs("1001", "张小明");
		WxHuFenActivity wx = open();
		waitRows(wx, 10);
		assertEquals("drawable://" + R.drawable.default_header_man, rank(wx).list.get(0).getImageUrl());
		assertEquals("孙梅", rank(wx).list.get(3).getNickName());
		assertEquals("drawable://" + R.drawable.default_header_woman, rank(wx).list.get(3).getImageUrl());
		assertEquals("1001", rank(wx).list.get(1).getUserId());
		// Row 1 is the logged-in user 1001, whose add button is hidden; any other row, such as row
		// 0, keeps its button.
		assertEquals(View.GONE, row(wx, 1).findViewById(R.id.fansRank_button).getVisibility());
		assertEquals(View.VISIBLE, row(wx, 0).findViewById(R.id.fansRank_button).getVisibility());
	}

	@Test
	public void theIndustryAndAreaPopupsFilterTheRankingAndAreSaved() {
		WxHuFenActivity wx = open();
		waitRows(wx, 10);
		click(wx, R.id.fansRank_industry_button);
		// Industry position 2 (淘宝) leaves one row and is saved as IndustryId "2".
		pick(popupView(), R.id.industry_customer_gridView, 2);
		waitRows(wx, 1);
		assertEquals("陈静", rank(wx).list.get(0).getNickName());
		assertEquals("2", pref("FansRankCondition", "IndustryId"));
		assertEquals("淘宝", text(wx, R.id.fansRank_industry_text));

		click(wx, R.id.fansRank_industry_button);
		// Position 1 brings back a full first page of 10 rows before the area filter is tried.
		pick(popupView(), R.id.industry_customer_gridView, 1);
		waitRows(wx, 10);
		click(wx, R.id.fansRank_area_button);
		View area = popupView();
		// Province position 3, then city position 1, give 广州市, saved as CityId 440100, and leave
		// one row.
		pick(area, R.id.popup_area_listView, 3);
		pick(area, R.id.popup_subListView, 1);
		assertEquals("广州市", text(wx, R.id.fansRank_area_text));
		assertEquals("440100", pref("FansRankCondition", "CityId"));
		waitRows(wx, 1);
		assertEquals("张小明", rank(wx).list.get(0).getNickName());

		// A whole province ("区" here) shows the province name.
		click(wx, R.id.fansRank_area_button);
		area = popupView();
		// Province position 1 with its city position 1 gives the label 北京市 and CityId 110100.
		pick(area, R.id.popup_area_listView, 1);
		pick(area, R.id.popup_subListView, 1);
		assertEquals("北京市", text(wx, R.id.fansRank_area_text));
		assertEquals("110100", pref("FansRankCondition", "CityId"));
	}

	@Test
	public void pullUpAppendsTheNextPageAndPullDownOrAFilterStartsAgainFromPageOne() {
		WxHuFenActivity wx = open();
		waitRows(wx, 10);
		// With the server down the first pull-up fails, and the test waits for that failure to be
		// logged under the FansRank tag.
		server.down = true;
		pull(wx, -400);
		waitFor(() -> ShadowLog.getLogsForTag("FansRank").stream().anyMatch(l -> l.msg.startsWith("请求数据失败")));
		server.down = false;
		// A second pull-up after the failure must still load, so the failed request has to end the
		// refresh; a list still refreshing ignores new pulls.
		pull(wx, -400);
		// The second page adds 5 rows, 10 + 5 = 15, with 王强 last at index 14.
		waitRows(wx, 15);
		assertEquals("王强", rank(wx).list.get(14).getNickName());
		// Pulling down reloads page one and replaces the 15 rows with 10; a pull-up after that
		// appends page two again.
		pull(wx, 400);
		waitRows(wx, 10);
		pull(wx, -400);
		waitRows(wx, 15);

		click(wx, R.id.fansRank_industry_button);
		// A filter starts the paging again from page one: 10 rows, and the filtered second page
		// adds 2 for 12.
		pick(popupView(), R.id.industry_customer_gridView, 1);
		waitRows(wx, 10);
		pull(wx, -400);
		waitRows(wx, 12);
	}

	@Test
	public void aReopenedRankingShowsTheSavedFilterOnItsFirstPageLabelsAndNextPages() {
		WxHuFenActivity wx = open();
		waitRows(wx, 10);
		click(wx, R.id.fansRank_industry_button);
		pick(popupView(), R.id.industry_customer_gridView, 1);
		// Waiting for 孙梅 at index 2 tells the filtered page apart from the unfiltered one, which
		// also has 10 rows.
		waitFor(() -> rank(wx).getCount() == 10 && rank(wx).list.get(2).getNickName().equals("孙梅"));
		pull(wx, -400);
		waitRows(wx, 12);

		// The new screen reads the filter saved in FansRankCondition: its first page, its label 微商
		// and its next page (蒋琳 at index 10) all follow that filter.
		WxHuFenActivity again = open();
		waitRows(again, 10);
		assertEquals("孙梅", rank(again).list.get(2).getNickName());
		assertEquals("微商", text(again, R.id.fansRank_industry_text));
		pull(again, -400);
		waitRows(again, 12);
		assertEquals("蒋琳", rank(again).list.get(10).getNickName());
	}

	@Test
	public void anAddTheServerRefusesShowsItsMessage() {
		loginAs("1015", "沈涛");
		WxHuFenActivity wx = open();
		waitRows(wx, 10);
		// User 1015 starts with 2 points, so two adds succeed and the third is refused by the
		// server, whose message is shown as the toast.
		waitFor(() -> "2".equals(pref("User", "AddFans")));
		for (int i = 0; i < 2; i++) {
			row(wx, i).findViewById(R.id.fansRank_button).performClick();
			waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
			// Resetting the toasts makes the next wait see only the toast of the next add.
			ShadowToast.reset();
		}
		row(wx, 2).findViewById(R.id.fansRank_button).performClick();
		// The progress toast 正在处理…… comes first, and the wait lasts until the server's answer
		// replaces it.
		waitFor(() -> !"正在处理……".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("可用积分不足", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addingAFanCostsAPointMarksTheRowAndSavesTheContact() {
		loginAs("1001", "张小明");
		WxHuFenActivity wx = open();
		waitRows(wx, 10);
		// The points must have loaded as 20 before the add, so the counters can be checked as 20 -
		// 1 = 19 points and 0 + 1 = 1 added.
		waitFor(() -> "20".equals(pref("User", "AddFans")));
		assertEquals("李丽", rank(wx).list.get(7).getNickName());
		row(wx, 7).findViewById(R.id.fansRank_button).performClick();
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// Two seconds of main-looper time let the work posted after the success toast run before
		// the counters are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(rank(wx).recordMap.get(7));
		assertEquals("19", text(wx, R.id.fens_number));
		assertEquals("1", text(wx, R.id.delete_fens_number));
		assertEquals("19", pref("User", "AddFans"));
		// Insert 1 holds the contact's name, the prefix 逐粉_ plus the nickname, and insert 2 holds
		// its phone number.
		List<ShadowContentResolver.InsertStatement> ins = shadowOf(wx.getContentResolver()).getInsertStatements();
		assertEquals("逐粉_李丽", ins.get(1).getContentValues().get(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
		assertEquals("13800000002", ins.get(2).getContentValues().get(ContactsContract.CommonDataKinds.Phone.NUMBER));

		// Opened again, the row of the user added is marked from the server, and a tap does nothing.
		WxHuFenActivity again = open();
		waitRows(again, 10);
		// The mark now comes from the server's list of added users, so the test waits until row 7
		// is marked; a tap on it then shows no toast at all.
		waitFor(() -> rank(again).getView(7, null, rankList(again)) != null && rank(again).recordMap.get(7));
		ShadowToast.reset();
		row(again, 7).findViewById(R.id.fansRank_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void addMarksDoNotStayOnTheRowPositionAfterAFilterChange() {
		loginAs("1001", "张小明");
		WxHuFenActivity wx = open();
		waitRows(wx, 10);
		waitFor(() -> "20".equals(pref("User", "AddFans")));
		row(wx, 7).findViewById(R.id.fansRank_button).performClick();
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		click(wx, R.id.fansRank_industry_button);
		pick(popupView(), R.id.industry_customer_gridView, 1);
		// After the industry filter, position 7 holds another user, 陈刚; his add goes ahead and
		// shows the progress toast at once, so the mark of 李丽 did not stay on position 7.
		waitFor(() -> rank(wx).getCount() == 10 && rank(wx).list.get(7).getNickName().equals("陈刚"));
		row(wx, 7).findViewById(R.id.fansRank_button).performClick();
		assertEquals("正在处理……", toast());
	}

	@Test
	public void addingNeedsPointsAndALoginAlsoInAScreenOpenedAgain() {
		loginAs("1003", "王强");
		// Built with its own controller so this screen can be taken through pause, stop and
		// destroy below.
		ActivityController<WxHuFenActivity> first = Robolectric.buildActivity(WxHuFenActivity.class).setup();
		WxHuFenActivity poor = first.get();
		waitRows(poor, 10);
		waitFor(() -> "0".equals(pref("User", "AddFans")));
		row(poor, 0).findViewById(R.id.fansRank_button).performClick();
		// User 1003 has 0 points, so the tap is refused at once with this toast.
		assertEquals("可用积分不足，请获取积分后在来操作！", toast());

		// The user backs out, logs out and opens the screen again: its rows answer to it.
		first.pause().stop().destroy();
		// Clearing the User preferences logs the user out, and a tap in the newly opened screen
		// must then lead to LoginActivity.
		RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit().clear().commit();
		WxHuFenActivity wx = open();
		waitRows(wx, 10);
		row(wx, 0).findViewById(R.id.fansRank_button).performClick();
		assertEquals(LoginActivity.class.getName(), next(wx).getComponent().getClassName());
	}

	@Test
	public void theRowsShowTheAddedMarkOnceTheIdsArriveWithoutAScroll() {
		loginAs("1001", "张小明");
		WxHuFenActivity wx = open();
		waitRows(wx, 10);
		waitFor(() -> "20".equals(pref("User", "AddFans")));
		row(wx, 0).findViewById(R.id.fansRank_button).performClick();
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		click(wx, R.id.fansRank_industry_button);
		pick(popupView(), R.id.industry_customer_gridView, 1);
		waitFor(() -> rank(wx).getCount() == 10 && rank(wx).list.get(2).getNickName().equals("孙梅"));
		// Row 0 keeps the same user, 赵磊, after the filter change, and his mark must be set once
		// the added ids arrive, without any row being built again.
		assertEquals("赵磊", rank(wx).list.get(0).getNickName());
		waitFor(() -> rank(wx).recordMap.get(0));
	}

	@Test
	public void repliesThatLandAfterTheRankingIsLeftAreDropped() throws Exception {
		loginAs("1001", "张小明");
		synchronized (server) { // the stand-in answers once the screen is gone
			Robolectric.buildActivity(WxHuFenActivity.class).setup().pause().stop().destroy();
		}
		// The sleep lets the held requests answer after the screen is gone; with no assertion, the
		// test fails when handling such a late reply throws.
		Thread.sleep(1000);
		waitFor(() -> true);
		ActivityController<WxHuFenActivity> c = Robolectric.buildActivity(WxHuFenActivity.class).setup();
		waitRows(c.get(), 10);
		waitFor(() -> "20".equals(pref("User", "AddFans")));
		synchronized (server) {
			// The add is tapped and the screen destroyed while the server is held, so the add's
			// reply also lands after the screen is gone.
			row(c.get(), 7).findViewById(R.id.fansRank_button).performClick();
			c.pause().stop().destroy();
		}
		Thread.sleep(1000);
		waitFor(() -> true);
	}
}
