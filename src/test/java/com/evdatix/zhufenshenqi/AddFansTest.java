/*
 * Drives the AddFans tab of MainActivity2 against the test server. It covers the banner pager and
 * its dots, the recommended-app grid and the page it opens, the points label and the User
 * preference that keeps the points, and the spread screen with its share chooser. Each test builds
 * fresh activities through start. Asynchronous results are awaited with waitFor, which idles the
 * main looper until a condition holds.
 */
package com.evdatix.zhufenshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.evdatix.zhufenshenqi.activity.MainActivity2;
import com.evdatix.zhufenshenqi.activity.OtherPriseAppActivity;
import com.evdatix.zhufenshenqi.activity.SpreadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The AddFans tab (MainActivity2 tab 1): banner, recommended apps, points, spread. */
public class AddFansTest extends AppTest {

	/**
	 * Reads one string from a named SharedPreferences file of the test application, or null when
	 * the key is missing.
	 */
	static String pref(String file, String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	/** Waits for the next activity the given one starts. */
	static Intent started(android.app.Activity a) {
		// A one-slot array lets the lambda store the intent it found, because a lambda cannot
		// assign a local variable.
		final Intent[] got = new Intent[1];
		// Polls until next returns an intent. Each call takes the next started intent, so an
		// intent returned here is not returned again by a later next.
		waitFor(() -> (got[0] = next(a)) != null);
		return got[0];
	}

	@Test
	public void bannersFillThePagerOnePageEachAndItAdvancesByItself() {
		MainActivity2 main = start(MainActivity2.class, new Intent());
		final ViewPager pager = (ViewPager) main.findViewById(R.id.switch_viewPager);
		waitFor(() -> pager.getAdapter() != null);
		// Waits for the adapter before reading its count. Three banners mean three pages, and the
		// pager starts on the first.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// Without any input, the pager must reach page 1 within waitFor's 15-second limit.
		waitFor(() -> pager.getCurrentItem() == 1);
	}

	@Test
	public void aViewMadeAgainShowsEachBannerOnceAndALeftScreenStopsTurningThem() throws Exception {
		ActivityController<MainActivity2> c = Robolectric.buildActivity(MainActivity2.class).setup();
		MainActivity2 main = c.get();
		waitFor(() -> ((ViewPager) main.findViewById(R.id.switch_viewPager)).getAdapter() != null);
		Fragment page = MainTabsTest.shown(main);
		FragmentManager fm = main.getSupportFragmentManager();
		// Detaching and attaching the shown fragment destroys and rebuilds its view, so the
		// banners load again. The pager must still hold each banner once, and the dot row must
		// hold three dots.
		fm.beginTransaction().detach(page).commitNow();
		fm.beginTransaction().attach(page).commitNow();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.switch_viewPager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.dot_layout)).getChildCount());

		// Once the activity is destroyed, the current page is noted, 3.5 seconds pass and
		// waitFor(() -> true) idles the main looper once; the page must not have moved.
		c.pause().stop().destroy();
		int at = pager.getCurrentItem();
		Thread.sleep(3500);
		waitFor(() -> true);
		assertEquals(at, pager.getCurrentItem());
	}

	@Test
	public void anEnabledAppOpensItsLinkADisabledOneDoesNothing() {
		MainActivity2 main = start(MainActivity2.class, new Intent());
		final GridView grid = (GridView) main.findViewById(R.id.add_fans_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("快粉助手", text(cell, R.id.other_app_title));

		// Position 2 is an app the test treats as disabled, so clicking it must start nothing.
		// Position 0 starts OtherPriseAppActivity with the app's link in the Url extra.
		grid.performItemClick(cell, 2, 2);
		assertNull(next(main));
		grid.performItemClick(cell, 0, 0);
		Intent web = next(main);
		assertEquals(OtherPriseAppActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.baseUrl() + "Help?id=app1", web.getStringExtra("Url"));
		// The same intent is then fed to the real screen, whose title shows the app name and whose
		// WebView loads exactly that link.
		OtherPriseAppActivity page = start(OtherPriseAppActivity.class, web);
		assertEquals("快粉助手", text(page, R.id.include_title));
		WebView view = (WebView) page.findViewById(R.id.help_webview);
		assertEquals(server.baseUrl() + "Help?id=app1", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void thePointsLabelShowsTheUsersPointsAndThePrefsHoldThem() {
		// A seed user stored in the preferences is enough. The label then shows user 1001's
		// points, and the User file keeps them under AddFans.
		loginAs("1001", "张小明");
		MainActivity2 main = start(MainActivity2.class, new Intent());
		waitFor(() -> text(main, R.id.add_fans_points).equals("20"));
		assertEquals("20", pref("User", "AddFans"));
	}

	@Test
	public void pointsAbove9999ShowAsTenThousandsAndLoggedOutAsZero() {
		MainActivity2 main = start(MainActivity2.class, new Intent());
		// With no user stored, the label and the stored value are both 0.
		waitFor(() -> text(main, R.id.add_fans_points).equals("0"));
		assertEquals("0", pref("User", "AddFans"));

		loginAs("1005", "赵磊");
		MainActivity2 rich = start(MainActivity2.class, new Intent());
		// User 1005 has 123456 points; the label shortens that to 12w+, while the preference keeps
		// the full number.
		waitFor(() -> text(rich, R.id.add_fans_points).equals("12w+"));
		assertEquals("123456", pref("User", "AddFans"));
	}

	@Test
	public void spreadShowsTheInviteCodeAndLinkAndSharesThem() {
		loginAs("1001", "张小明");
		MainActivity2 main = start(MainActivity2.class, new Intent());
		click(main, R.id.spread_forwarding_bt);
		Intent i = next(main);
		assertEquals(SpreadActivity.class.getName(), i.getComponent().getClassName());
		SpreadActivity spread = start(SpreadActivity.class, i);
		// The link is the server base URL plus Share/ and the invite code, which for user 1001 is
		// ZF1001.
		String link = server.baseUrl() + "Share/ZF1001";
		waitFor(() -> text(spread, R.id.spread_url).equals(link));
		assertEquals("ZF1001", text(spread, R.id.spread_invite_code));

		click(spread, R.id.spread_share_bt);
		// Sharing goes through a chooser, and the ACTION_SEND intent inside it must carry both the
		// invite code and the link in its text.
		Intent chooser = next(spread);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("ZF1001") && shared.contains(link));
	}
}
