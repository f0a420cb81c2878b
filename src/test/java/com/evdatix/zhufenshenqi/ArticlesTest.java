/*
 * Tests two paged article lists built on PullToRefreshListView: the WeChat articles reached from
 * the AddFans tab and the value news reached from the Mine tab. Both run for a user logged in
 * through the real login screen. Pulls are simulated by calling the library's stored refresh
 * listener through reflection. Rows are read back through the adapter's getView, and taps are
 * followed into HelpActivity to check the URL its WebView loads. Page 1 holds ten rows and page 2
 * the two in PAGE_2; a pull-up replaces the shown rows and a pull-down returns to page 1.
 */
package com.evdatix.zhufenshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evdatix.zhufenshenqi.activity.HelpActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;
import com.evdatix.zhufenshenqi.activity.NewMsgActivity;
import com.evdatix.zhufenshenqi.activity.WxAddFenActivity;
import com.evdatix.zhufenshenqi.adapter.ValuableNewAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** WeChat articles (AddFans → 微信吸粉) and value news (Mine → 增值消息) for user 1001's industry (微商). */
public class ArticlesTest extends AppTest {

	/**
	 * The titles expected in the first and tenth rows of page 1; together with a count of 10 they
	 * identify page 1.
	 */
	static final String FIRST = "微商如何快速涨粉", LAST_OF_PAGE_1 = "直播带货前要准备什么";
	/**
	 * Page 2 holds just these two rows, so after a pull-up the list must show exactly them and not
	 * page 1 with them added.
	 */
	static final List<String> PAGE_2 = List.of("提升店铺评分的方法", "节日营销怎么做");

	/** Ends a pull the way PullToRefreshBase does: calls the list's OnRefreshListener2. */
	@SuppressWarnings("unchecked")
	static void pull(Activity a, int id, boolean down) throws Exception {
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(id);
		// Reflection reads the private listener field and calls it directly, so no touch gesture
		// or header animation is needed; the cast matches the list's ListView content.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v);
		if (down) {
			l.onPullDownToRefresh(v);
		} else {
			l.onPullUpToRefresh(v);
		}
	}

	/** One text of each row the list view shows (as many as its own count). */
	static List<String> rows(ListView lv, int id) {
		// Counts every position the ListView reports, headers and footers included, unlike
		// CardsTest.rows, which skips them.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			texts.add(text(lv.getAdapter().getView(i, null, lv), id));
		}
		return texts;
	}

	static void waitPage1(ListView lv, int id) {
		// Page 1 is recognised by a count of 10 plus its first and last titles. The rows are
		// rebuilt on each poll, so the check always sees the adapter's current data.
		waitFor(() -> lv.getCount() == 10 && rows(lv, id).get(0).equals(FIRST) && rows(lv, id).get(9).equals(LAST_OF_PAGE_1));
	}

	/** Taps a row, checks the title of the HelpActivity it opens and returns the URL that page loads. */
	static String open(Activity a, ListView lv, int row, String title) {
		// The clicked view is null, and position and id are both the row. CardsTest.follow then
		// checks that the started intent targets HelpActivity and builds that activity.
		lv.performItemClick(null, row, row);
		HelpActivity help = CardsTest.follow(next(a), HelpActivity.class);
		assertEquals(title, text(help, R.id.include_title));
		return shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl();
	}

	static NewMsgActivity valueNews() {
		// Switches to the Mine tab and calls MainTabsTest.shown on the activity. It then clicks
		// the value news entry and builds the NewMsgActivity that entry starts.
		MainActivity2 main = start(MainActivity2.class, new Intent());
		click(main, R.id.main2_tab_mine);
		MainTabsTest.shown(main);
		click(main, R.id.mine_value_news);
		return CardsTest.follow(next(main), NewMsgActivity.class);
	}

	@Test
	public void wechatArticlesOfTheUsersIndustryPageByPageAndATapOpensTheArticle() throws Exception {
		logIn("13800000001", "123456");
		WxAddFenActivity a = CardsTest.fromAddFans(R.id.wx_add_fan_bt, WxAddFenActivity.class);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.dialy_news_listview)).getRefreshableView();
		waitPage1(lv, R.id.dialy_news_title);
		// Row 0 shows the date and the read count with its 阅读 prefix. No row of page 1 may carry
		// the title 淘宝店铺引流的五个方法.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("2024-05-04", text(row, R.id.dialy_news_time));
		assertEquals("阅读 1520", text(row, R.id.dialy_news_read_num));
		assertFalse(rows(lv, R.id.dialy_news_title).contains("淘宝店铺引流的五个方法"));

		// A pull-up moves to page 2, whose second row opens article14 under the title 每日推荐详情; a
		// pull-down then brings page 1 back.
		pull(a, R.id.dialy_news_listview, false);
		waitFor(() -> rows(lv, R.id.dialy_news_title).equals(PAGE_2));
		assertEquals(server.baseUrl() + "Help?id=article14", open(a, lv, 1, "每日推荐详情"));
		pull(a, R.id.dialy_news_listview, true);
		waitPage1(lv, R.id.dialy_news_title);
	}

	@Test
	public void valueNewsShowThePublisherOrTheDefaultOnePageByPageAndATapOpensTheArticle() throws Exception {
		logIn("13800000001", "123456");
		NewMsgActivity a = valueNews();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.valuable_news_listView)).getRefreshableView();
		waitPage1(lv, R.id.valuable_news_Title);
		// Row 0 shows its publisher's nickname, industry, date and praise count, joined here with
		// slashes. Row 1 shows 助粉神器 and 综合 in their place.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("张小明/微商/2024-05-04/1520", text(row, R.id.valuable_nickName) + "/" + text(row, R.id.valuable_industry)
				+ "/" + text(row, R.id.valuable_dataTime) + "/" + text(row, R.id.valuable_praiser_Num));
		row = lv.getAdapter().getView(1, null, lv);
		assertEquals("助粉神器/综合", text(row, R.id.valuable_nickName) + "/" + text(row, R.id.valuable_industry));
		List<Map<String, String>> maps = ((ValuableNewAdapter) lv.getAdapter()).list;
		assertEquals(server.baseUrl() + "files/head1001.png", maps.get(0).get("valuable_attention_image"));
		assertEquals("drawable://" + R.drawable.default_publisher_header, maps.get(1).get("valuable_attention_image"));
		assertEquals("drawable://2130837514", maps.get(1).get("valuable_attention_image"));

		pull(a, R.id.valuable_news_listView, false);
		waitFor(() -> rows(lv, R.id.valuable_news_Title).equals(PAGE_2));
		// Here row 0 of page 2 opens article13 under the title 精选干货详情.
		assertEquals(server.baseUrl() + "Help?id=article13", open(a, lv, 0, "精选干货详情"));
		pull(a, R.id.valuable_news_listView, true);
		waitPage1(lv, R.id.valuable_news_Title);
	}

	/**
	 * Pull-down on page 1 reloads page 1, so the next pull-up shows page 2; each new page is announced to
	 * the list view once its rows are in (the last count it is told is the page shown).
	 */
	static void pageDownThenUp(Activity a, int listId, int titleId) throws Exception {
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		waitPage1(lv, titleId);
		List<Integer> told = new ArrayList<Integer>();
		// The observer records the adapter count at each notifyDataSetChanged, so the last entry
		// is the size of the most recently announced page. The pull-down must end on 10 and the
		// pull-up on 2.
		lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told.add(lv.getAdapter().getCount());
			}
		});
		pull(a, listId, true);
		// The last announced count must be 10, so the pull-down reloaded page 1 rather than moving
		// on.
		waitFor(() -> told.size() > 0 && told.get(told.size() - 1) == 10);
		waitPage1(lv, titleId);
		pull(a, listId, false);
		waitFor(() -> rows(lv, titleId).equals(PAGE_2));
		// The last announced count must match the two rows of page 2, so the list was told after
		// its rows changed.
		assertEquals(2, (int) told.get(told.size() - 1));
	}

	@Test
	public void pullDownOnTheFirstPageReloadsItAndNewRowsAreAnnounced() throws Exception {
		logIn("13800000001", "123456");
		pageDownThenUp(CardsTest.fromAddFans(R.id.wx_add_fan_bt, WxAddFenActivity.class), R.id.dialy_news_listview, R.id.dialy_news_title);
		pageDownThenUp(valueNews(), R.id.valuable_news_listView, R.id.valuable_news_Title);
	}

	/** A pull-up whose request fails ends the refresh, and the next pull-up shows page 2. */
	static void failedPullUp(Activity a, int listId, int titleId) throws Exception {
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(listId);
		ListView lv = v.getRefreshableView();
		waitPage1(lv, titleId);
		// The library's private refresh(int) and mRefreshing field are reached by reflection. They
		// start a refresh the way the view itself would and show when that refresh ends.
		Method refresh = PullToRefreshBase.class.getDeclaredMethod("refresh", int.class);
		Field refreshing = PullToRefreshBase.class.getDeclaredField("mRefreshing");
		refresh.setAccessible(true);
		refreshing.setAccessible(true);
		// While server.down is set, the request of this refresh fails. Waiting for mRefreshing to
		// clear shows that the app ends the refresh even on failure.
		server.down = true;
		refresh.invoke(v, 2);
		waitFor(() -> !refreshing.getBoolean(v));
		server.down = false;
		// With the server back, a single pull-up must still show page 2, so the failed attempt did
		// not count as a page.
		pull(a, listId, false);
		waitFor(() -> rows(lv, titleId).equals(PAGE_2));
	}

	@Test
	public void aFailedPullEndsTheRefreshAndKeepsThePageShown() throws Exception {
		logIn("13800000001", "123456");
		failedPullUp(CardsTest.fromAddFans(R.id.wx_add_fan_bt, WxAddFenActivity.class), R.id.dialy_news_listview, R.id.dialy_news_title);
		failedPullUp(valueNews(), R.id.valuable_news_listView, R.id.valuable_news_Title);
	}

	@Test
	public void aTapBelowALoadingRowOpensThatRowsArticle() throws Exception {
		logIn("13800000001", "123456");
		Activity[] screens = { CardsTest.fromAddFans(R.id.wx_add_fan_bt, WxAddFenActivity.class), valueNews() };
		int[] lists = { R.id.dialy_news_listview, R.id.valuable_news_listView };
		String[] titles = { "每日推荐详情", "精选干货详情" };
		for (int i = 0; i < 2; i++) {
			ListView lv = ((PullToRefreshListView) screens[i].findViewById(lists[i])).getRefreshableView();
			waitFor(() -> lv.getCount() == 10);
			// the loading row that the pull-to-refresh library puts above the rows
			lv.addHeaderView(new View(screens[i]), null, false);
			// With one header, position 1 is the first article, so the row below the header must
			// open article1.
			assertEquals(server.baseUrl() + "Help?id=article1", open(screens[i], lv, 1, titles[i]));
		}
	}
}
