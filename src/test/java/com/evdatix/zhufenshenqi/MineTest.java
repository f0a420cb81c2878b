/*
 * Drives the Mine tab of the main screen against the server. It covers the header's user fields
 * and counters, changing the avatar from the album (bitmap or content URI) or the camera with a
 * crop, and the version badge and update dialogs. It also covers the help and feedback pages,
 * password changes and logout. openMine starts a fresh main screen on Mine and stores the activity
 * and the page's root view in fields. The helpers and later checks read those fields, together
 * with the latest popup or dialog and the intents the activity started, through Robolectric
 * shadows.
 */
package com.evdatix.zhufenshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evdatix.zhufenshenqi.activity.FeedBackActivity;
import com.evdatix.zhufenshenqi.activity.HelpActivity;
import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;
import com.evdatix.zhufenshenqi.activity.PassWordChangedActivity;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.fragment.MineFragment;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MineTest extends AppTest {
	/**
	 * Replaced on each openMine call; tests that call openMine twice read the newer screen.
	 */
	private MainActivity2 main;
	private View mine;

	private Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the main screen on the Mine tab. */
	private MineFragment openMine() {
		main = start(MainActivity2.class, new Intent());
		click(main, R.id.main2_tab_mine);
		MineFragment f = (MineFragment) MainTabsTest.shown(main);
		mine = f.getView();
		return f;
	}

	private void setLocalVersion(String name) {
		// Edits the package info Robolectric reports, so the app's own version lookup returns this
		// name.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = name;
	}

	private View popup() {
		PopupWindow p = shadowOf(app()).getLatestPopupWindow();
		// Null once the latest popup is dismissed, which is how the tests check that it closed.
		return p.isShowing() ? p.getContentView() : null;
	}

	private int drawn(int imageViewId) {
		// The shadow records the drawable resource the image was created from, so it can be
		// compared with an R.drawable id.
		return shadowOf(((ImageView) mine.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void theHeaderShowsTheLoggedInUserWithPointsCollectionsAndFollows() throws Exception {
		// Before logging in, posts one collect and one follow straight to the API as user 1001, so
		// the collection and follow counters read 1.
		for (String q : new String[] { "Moments/Collect?MomentId=3001&UserId=1001", "Moments/Follow?Follower=1001&UserId=1002" }) {
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "Api/V2.1/" + q).openConnection();
			c.setRequestMethod("POST");
			assertEquals(200, c.getResponseCode());
		}
		logIn("13800000001", "123456");
		openMine();
		// The counters fill in asynchronously, so the test waits until all three hold their
		// expected values.
		waitFor(() -> text(mine, R.id.my_remine_jifen).equals("20") && text(mine, R.id.mine_my_collecttion).equals("1篇")
				&& text(mine, R.id.mine_my_attention).equals("1人"));
		assertEquals("张小明", text(mine, R.id.mine_user_name));
		assertEquals("微商", text(mine, R.id.mine_industry));
		assertEquals("广州市", text(mine, R.id.mine_loction));
		// LoginTest shows this user is stored with Sex "1", which appears here as the male icon.
		assertEquals(R.drawable.sex_man, drawn(R.id.sex_img));
	}

	@Test
	public void anAlbumPictureBecomesTheAvatarOnTheServer() {
		LoginActivity login = logIn("13800000001", "123456");
		// Remembered so the wait below can detect when the upload has replaced it.
		String before = DatasUtil.getUserInfo(login, "HeadImageUrl");
		openMine();
		mine.findViewById(R.id.mine_user_header_img).performClick();
		popup().findViewById(R.id.getpic_from_sd).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		// The album result carries a 90×90 bitmap in the "data" extra, which the screen uploads as
		// the new avatar.
		Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
		// The upload runs asynchronously; the stored URL changes only once it succeeds.
		waitFor(() -> !DatasUtil.getUserInfo(main, "HeadImageUrl").equals(before));
		String url = DatasUtil.getUserInfo(main, "HeadImageUrl");
		assertTrue(url.startsWith(server.baseUrl() + "files/"));
		assertEquals("上传成功", toast());

		// Clearing the data and logging in again proves that the server kept the new URL, not just
		// the local store.
		DatasUtil.cleanUserData(main);
		logIn("13800000001", "123456");
		assertEquals(url, DatasUtil.getUserInfo(main, "HeadImageUrl"));
	}

	@Test
	public void aContentUriIsUploadedTooTheCameraAsksForACropAndThePopupCloses() {
		logIn("13800000001", "123456");
		openMine();
		View avatar = mine.findViewById(R.id.mine_user_header_img);
		avatar.performClick();
		popup().findViewById(R.id.getpic_from_sd).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.Images.Media.DISPLAY_NAME, "7.png");
		// Inserts a media row and then registers PNG bytes as its content, so opening the URI
		// yields a decodable picture.
		Uri uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// Only the path fragment is checked; the file name is chosen by the server.
		waitFor(() -> DatasUtil.getUserInfo(main, "HeadImageUrl").contains("/files/u"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		avatar.performClick();
		popup().findViewById(R.id.take_photos_bt).performClick();
		// Choosing an option closes the popup.
		assertEquals(null, popup());
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera answers OK with no data intent; the screen then asks for a crop of its
		// temp.jpg file.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(crop.getData().getPath().endsWith("/temp.jpg"));

		// The cancel button and the outer dismiss area each close the popup.
		for (int id : new int[] { R.id.change_head_cancle_bt, R.id.change_head_dimiss }) {
			avatar.performClick();
			popup().findViewById(id).performClick();
			assertEquals(null, popup());
		}
		DatasUtil.cleanUserData(main);
		// After the user data is cleared, tapping the avatar starts login instead of opening the
		// popup.
		avatar.performClick();
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void aNewerServerVersionShowsTheBadgeAndItsDialogDownloadsTheApk() {
		// 2.0.5 is older than the server's 2.1, which the dialog names, so the badge shows.
		setLocalVersion("2.0.5");
		openMine();
		waitFor(() -> mine.findViewById(R.id.vison_view).getVisibility() == View.VISIBLE);
		mine.findViewById(R.id.mine_version_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本：2.1", text(dialog.getWindow().getDecorView(), R.id.verson_name));
		// Confirming closes the dialog and queues exactly one download of the link checked below.
		dialog.findViewById(R.id.version_button1).performClick();
		assertFalse(dialog.isShowing());
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals("http://www.vendor.example/Download/Android?App=ZFSQ",
				shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
	}

	@Test
	public void theSameVersionHidesTheBadgeAndOneBelowTheLowestForcesTheUpdate() {
		openMine();
		// The update row stops being clickable once the check finds no newer version, so this wait
		// marks the check as done.
		waitFor(() -> !mine.findViewById(R.id.mine_version_update).isClickable());
		assertEquals(View.GONE, mine.findViewById(R.id.vison_view).getVisibility());

		// 1.9 gets the forced-update dialog, whose second button finishes the main screen.
		setLocalVersion("1.9");
		openMine();
		mine.findViewById(R.id.mine_version_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("当前版本过低，请更新后再使用！", text(dialog.getWindow().getDecorView(), R.id.dialog_message));
		dialog.findViewById(R.id.dialog_button2).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void versionsCompareByNumberPerPart() {
		// Parts are compared as numbers: 10 > 9 although "10" sorts before "9" as a string. An
		// extra .1 part makes a version newer, a trailing .0 does not, and equal versions are not
		// newer.
		assertTrue(Util.aVb(Util.chartStr("2.10"), Util.chartStr("2.9")));
		assertTrue(Util.aVb(Util.chartStr("2.1.1"), Util.chartStr("2.1")));
		assertFalse(Util.aVb(Util.chartStr("2.1.0"), Util.chartStr("2.1")));
		assertFalse(Util.aVb(Util.chartStr("2.1"), Util.chartStr("2.1")));
		assertFalse(Util.aVb(Util.chartStr("1.9"), Util.chartStr("2.0")));
	}

	@Test
	public void theHelpRowsOpenTheirPagesUnderTheirTitles() {
		openMine();
		String[][] rows = { { "操作说明", ServicePort.HELP_URL }, { "常见问题", "http://www.vendor.example/QA?f=m" } };
		int[] ids = { R.id.mine_using_state, R.id.mine_commen_question };
		for (int i = 0; i < ids.length; i++) {
			mine.findViewById(ids[i]).performClick();
			// The help screen is built by hand from the intent the main screen started.
			HelpActivity help = start(HelpActivity.class, next(main));
			assertEquals(rows[i][0], text(help, R.id.include_title));
			assertEquals(rows[i][1], shadowOf((android.webkit.WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
		}
	}

	@Test
	public void feedbackIsSentAndANewPasswordIsNeededForTheNextLogin() {
		logIn("13800000001", "123456");
		openMine();
		mine.findViewById(R.id.mine_feedback).performClick();
		FeedBackActivity feedback = start(FeedBackActivity.class, next(main));
		type(feedback, R.id.feedback_content, "希望增加夜间模式");
		click(feedback, R.id.feedback_submit_bt);
		assertEquals("提交成功", toast());
		assertTrue(feedback.isFinishing());

		mine.findViewById(R.id.mine_change_password).performClick();
		PassWordChangedActivity change = start(PassWordChangedActivity.class, next(main));
		type(change, R.id.password_old, "123456");
		type(change, R.id.password_new, "abc123");
		type(change, R.id.password_repeat, "abc123");
		click(change, R.id.password_submit_bt);
		// The change completes asynchronously and finishes the screen only on success.
		waitFor(() -> change.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		DatasUtil.cleanUserData(change);
		ShadowToast.reset();
		// The old password is now rejected, and only the new one logs in.
		typeAndLogIn("13800000001", "123456");
		assertEquals("手机号或密码错误", toast());
		logIn("13800000001", "abc123");
	}

	@Test
	public void aWrongOldPasswordEmptyFieldsOrDifferentNewOnesAreRefused() {
		logIn("13800000001", "123456");
		PassWordChangedActivity change = start(PassWordChangedActivity.class, new Intent());
		// Each case gives the old, new and repeated password and the toast expected for it.
		String[][] cases = { { "111111", "abc123", "abc123", "原密码错误" }, { "123456", "", "", "密码不能为空！" },
				{ "123456", "abc123", "abc124", "两次输入的新密码不一致！" } };
		for (String[] c : cases) {
			// Reset per case so the toast checked belongs to this attempt.
			ShadowToast.reset();
			type(change, R.id.password_old, c[0]);
			type(change, R.id.password_new, c[1]);
			type(change, R.id.password_repeat, c[2]);
			click(change, R.id.password_submit_bt);
			assertEquals(c[3], toast());
			assertFalse(change.isFinishing());
		}
	}

	@Test
	public void logOutClearsTheUserAndOpensLoginAndLoggedOutTheButtonSaysSo() {
		logIn("13800000001", "123456");
		// A nonzero added-fans count makes its reset to 0 on logout visible.
		DatasUtil.changeFensNumState(app(), 3);
		openMine();
		mine.findViewById(R.id.mine_user_exit_bt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first button confirms the logout.
		dialog.findViewById(R.id.dialog_button1).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(DatasUtil.isLogin(main));
		assertEquals("", DatasUtil.getUserInfo(main, "NickName"));
		assertEquals(0, DatasUtil.getHadAddFensNum(main));
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		assertTrue(main.isFinishing());

		// openMine starts a fresh main screen, since the previous one finished on logout.
		ShadowToast.reset();
		openMine();
		// With no user stored, the header shows built-in defaults and the default avatar.
		assertEquals("爆粉粉丝", text(mine, R.id.mine_user_name));
		assertEquals("运营  | 淘宝", text(mine, R.id.mine_industry));
		assertEquals("北京", text(mine, R.id.mine_loction));
		assertEquals(R.drawable.user, drawn(R.id.mine_user_header_img));
		mine.findViewById(R.id.mine_user_exit_bt).performClick();
		// When logged out, the exit button shows a toast and starts login instead of opening the
		// dialog.
		assertEquals("您还没有登录,请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}
}
