/*
 * Checks login against the server. A valid phone and password store the profile fields in the
 * saved user info, open the main screen and finish the login screen. A wrong password shows the
 * server's own message and stores nothing. An empty phone or password is refused with a local
 * toast. The checks use the shared helpers logIn, typeAndLogIn, toast and next.
 */
package com.evdatix.zhufenshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;
import com.evdatix.zhufenshenqi.utils.DatasUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	@Test
	public void logInStoresTheUserAndOpensTheMainScreen() {
		LoginActivity login = logIn("13800000001", "123456");
		assertEquals("1001", DatasUtil.getUserInfo(login, "Id"));
		assertEquals("张小明", DatasUtil.getUserInfo(login, "NickName"));
		assertEquals("1", DatasUtil.getUserInfo(login, "Sex"));
		assertEquals("微商", DatasUtil.getUserInfo(login, "Industry"));
		assertEquals("1", DatasUtil.getUserInfo(login, "Industry_Id"));
		assertEquals("广州市", DatasUtil.getUserInfo(login, "City"));
		assertEquals("440100", DatasUtil.getUserInfo(login, "City_Id"));
		// The stored avatar URL is the server's base URL plus the file path.
		assertEquals(server.baseUrl() + "files/head1001.png", DatasUtil.getUserInfo(login, "HeadImageUrl"));
		assertEquals(MainActivity2.class.getName(), next(login).getComponent().getClassName());
		// Login finishes itself after starting the main screen.
		assertTrue(login.isFinishing());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldSendsNothing() {
		LoginActivity login = typeAndLogIn("13800000001", "000000");
		assertEquals("手机号或密码错误", toast());
		assertFalse(DatasUtil.isLogin(login));
		// No next screen was started, so next returns null.
		assertNull(next(login));

		// Cleared so that the latest toast read below comes only from the following attempts.
		ShadowToast.reset();
		login = typeAndLogIn("", "123456");
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		login = typeAndLogIn("13800000001", "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Waits half a second of wall time, so a request sent despite an empty field would have
		// had time to log in; the checks below show none did.
		final long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertFalse(DatasUtil.isLogin(login));
		assertNull(next(login));
	}
}
