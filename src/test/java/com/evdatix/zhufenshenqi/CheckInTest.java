/*
 * Drives the main screen's daily check-in button through its cases. Logged out, the tap asks the
 * user to log in. The first check-in of a day opens the dialog with days and points, and it raises
 * the shown and stored points. A second tap on the same day opens the record screen with its rule.
 * A reply that arrives after the screen is destroyed starts nothing.
 */
package com.evdatix.zhufenshenqi;

import static com.evdatix.zhufenshenqi.AddFansTest.pref;
import static com.evdatix.zhufenshenqi.AddFansTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.evdatix.zhufenshenqi.activity.CheckInDialogActivity;
import com.evdatix.zhufenshenqi.activity.CheckInRecordActivity;
import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Daily check-in from the AddFans tab. */
public class CheckInTest extends AppTest {

	@Test
	public void loggedOutTheCheckInAsksToLogIn() {
		MainActivity2 main = start(MainActivity2.class, new Intent());
		click(main, R.id.sign_in);
		assertEquals("您还没有登录，请登录", toast());
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void theFirstCheckInShowsDaysAndPointsThenTheRecordWithTheRule() {
		loginAs("1001", "张小明");
		MainActivity2 main = start(MainActivity2.class, new Intent());
		// Waits for the user's starting 20 points to load, so the check-in's gain can be read
		// below as 20 + 1 = 21.
		waitFor(() -> text(main, R.id.add_fans_points).equals("20"));
		click(main, R.id.sign_in);
		Intent result = started(main);
		assertEquals(CheckInDialogActivity.class.getName(), result.getComponent().getClassName());
		// Day 1 of a run earns 1 point, as the rule checked at the end states, so both extras are
		// "1".
		assertEquals("1", result.getStringExtra("SeveralDays"));
		assertEquals("1", result.getStringExtra("CheckInPoints"));
		assertEquals("21", text(main, R.id.add_fans_points));
		assertEquals("21", pref("User", "AddFans"));
		CheckInDialogActivity dialog = start(CheckInDialogActivity.class, result);
		assertEquals(dialog.getString(R.string.checkin_several_days, "1"), text(dialog, R.id.checkin_several_days));
		assertEquals(dialog.getString(R.string.checkin_points, "1"), text(dialog, R.id.checkin_points));

		// On the same day a second tap no longer checks in; it opens the record instead.
		click(main, R.id.sign_in);
		Intent record = next(main);
		assertEquals(CheckInRecordActivity.class.getName(), record.getComponent().getClassName());
		CheckInRecordActivity page = start(CheckInRecordActivity.class, record);
		final ListView list = (ListView) page.findViewById(R.id.checkin_record_listview);
		// The record holds the one check-in just made, and the rule text fills separately, so both
		// are awaited.
		waitFor(() -> list.getAdapter().getCount() == 1 && text(page, R.id.checkin_rule).length() > 0);
		assertEquals("每天可签到一次。连续签到第1天得1积分，之后每天多得1积分，最多每天5积分；中断后重新从1积分计算。",
				text(page, R.id.checkin_rule));
	}

	@Test
	public void checkedInEarlierTodayTheTapOpensTheRecord() throws Exception {
		loginAs("1001", "张小明");
		MainActivity2 first = start(MainActivity2.class, new Intent());
		waitFor(() -> text(first, R.id.add_fans_points).equals("20"));
		click(first, R.id.sign_in);
		started(first);

		// A fresh main screen has to learn from the server that today is done, which the points
		// reading 21 shows.
		MainActivity2 later = start(MainActivity2.class, new Intent());
		waitFor(() -> text(later, R.id.add_fans_points).equals("21"));
		// Gives the rest of the startup replies time to land before the tap.
		Thread.sleep(500);
		waitFor(() -> true);
		click(later, R.id.sign_in);
		assertEquals(CheckInRecordActivity.class.getName(), next(later).getComponent().getClassName());
	}

	@Test
	public void repliesThatLandAfterTheScreenIsLeftAreDropped() throws Exception {
		loginAs("1001", "张小明");
		ActivityController<MainActivity2> c;
		synchronized (server) { // the stand-in answers once the screen is gone
			c = Robolectric.buildActivity(MainActivity2.class).setup();
			click(c.get(), R.id.sign_in);
			c.pause().stop().destroy();
		}
		// After the reply has had time to arrive, no screen may have been started from the
		// destroyed activity.
		Thread.sleep(1000);
		waitFor(() -> true);
		assertNull(next(c.get()));
	}
}
