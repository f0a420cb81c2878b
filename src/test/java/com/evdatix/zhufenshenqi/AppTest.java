package com.evdatix.zhufenshenqi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the app's tests: one server stand-in per test run, started before any app class reads
 * ServicePort.API, and helpers that let the main looper deliver the app's HTTP callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static StubServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("zhufenshenqi.api", server.baseUrl());
		} else {
			server.reset();
		}
	}

	@After
	public void releaseImageLoader() {
		ImageLoader.getInstance().destroy();
	}

	/** Fills in the login screen and taps the button; returns the screen. */
	public static LoginActivity typeAndLogIn(String phone, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		click(login, R.id.login_bt);
		return login;
	}

	/** Logs in through the real screen and waits until the user is stored. */
	public static LoginActivity logIn(String phone, String password) {
		final LoginActivity login = typeAndLogIn(phone, password);
		waitFor(() -> DatasUtil.isLogin(login));
		return login;
	}

	/** Stores a seed user in the "User" preferences as LoginActivity does, for tests not about logging in. */
	public static void loginAs(String id, String name) {
		DatasUtil.saveUserInfo(RuntimeEnvironment.getApplication(), "Id", id);
		DatasUtil.saveUserInfo(RuntimeEnvironment.getApplication(), "NickName", name);
	}

	/** Idles the main looper until the condition holds (the app's requests answer on other threads). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for a toast and returns its text. */
	public static String toast() {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity the given one started, or null. */
	public static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}
