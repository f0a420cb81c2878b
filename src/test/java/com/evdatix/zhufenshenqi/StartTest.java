/*
 * Tests the guide screen's two buttons. With a network, "use now" opens the main screen and
 * finishes the guide, and "log in now" opens the login screen. With no active network, "use now"
 * starts nothing and shows the network message.
 */
package com.evdatix.zhufenshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evdatix.zhufenshenqi.activity.GuideActivity;
import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void useNowOpensTheMainScreenAndLogInNowTheLoginScreen() {
		GuideActivity guide = start(GuideActivity.class, new Intent());
		click(guide, R.id.user_now_button);
		Intent main = next(guide);
		assertEquals(MainActivity2.class.getName(), main.getComponent().getClassName());
		// Only the path to the main screen is checked to finish the guide; the login path checks
		// just the target.
		assertTrue(guide.isFinishing());

		guide = start(GuideActivity.class, new Intent());
		click(guide, R.id.login_now_bt);
		assertEquals(LoginActivity.class.getName(), next(guide).getComponent().getClassName());
	}

	@Test
	public void withoutNetworkTheGuideStaysAndSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info stands for no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		GuideActivity guide = start(GuideActivity.class, new Intent());
		click(guide, R.id.user_now_button);
		assertNull(next(guide));
		assertEquals(guide.getString(R.string.network_condition), toast());
	}
}
