/*
 * Publishes personal and group QR cards from the Issue tab and checks them in their list screens,
 * along with input checks, failure handling and the help links. A publishing flow uses
 * fromIssueTab to log user 1001 in and open the form, then supplies a QR picture through the
 * popup, with deliver answering the camera, crop or gallery request. publish confirms and waits
 * for the save toast and the form closing, and firstCard then opens the list screen and reads its
 * first QrCode. Setting server.down makes the following requests fail, as the failure toasts show,
 * and confirm collects the dialogs a confirmation opened so a test can check that none is left
 * showing. image writes PNG files, and mediaStore serves them through a content provider for the
 * album picker.
 */
package com.evdatix.zhufenshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.evdatix.zhufenshenqi.activity.GetQrCodeHelp;
import com.evdatix.zhufenshenqi.activity.IssueMassCardActivity;
import com.evdatix.zhufenshenqi.activity.IssuePersonalCardActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;
import com.evdatix.zhufenshenqi.activity.MassCardActivity;
import com.evdatix.zhufenshenqi.activity.PersonalCardActivity;
import com.evdatix.zhufenshenqi.activity.PhotoAlbumActivity;
import com.evdatix.zhufenshenqi.bean.QrCode;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Publishing personal and group cards; and the helpers the publishing tests share. */
public class IssueCardTest extends AppTest {

	@Test
	public void personalCardIsPrefilledGetsCameraQrAndPublishedIntoThePersonalList() {
		IssuePersonalCardActivity pc = fromIssueTab(R.id.issue_personal_card, IssuePersonalCardActivity.class);
		// The title is filled from the user's data, so it is awaited before anything else.
		waitFor(() -> text(pc, R.id.personal_card_title).equals("张小明的微店"));
		// Kept so the test can check below that the upload leaves the title bar's back button
		// untouched.
		Drawable back = ((ImageButton) pc.findViewById(R.id.include_title_lb)).getDrawable();
		click(pc, R.id.personal_card_add_qrcode);
		popup(R.id.take_photos_bt).performClick();
		deliver(pc, new Intent()); // camera, then the crop screen answers
		// The crop answers with the cropped bitmap under "data"; each deliver consumes the next
		// pending request, so the order matters.
		deliver(pc, new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
		waitToast("上传成功");
		long end = System.currentTimeMillis() + 700; // room for a card post the upload must not start
		waitFor(() -> System.currentTimeMillis() > end);
		// After the upload alone the screen is still open.
		assertFalse(pc.isFinishing());
		assertSame(back, ((ImageButton) pc.findViewById(R.id.include_title_lb)).getDrawable());
		pickPlace(pc, R.id.issue_person_card_province_xial, R.id.issue_person_card__city_xial, R.id.issue_person_card_industry_xial);
		// The three popups fill the province, city and industry labels.
		assertEquals("广东省 广州市 美妆", text(pc, R.id.issue_person_card_province) + " "
				+ text(pc, R.id.issue_person_card__city) + " " + text(pc, R.id.issue_person_card_industry));
		setText(pc, R.id.personal_card_title, "小明的新名片");
		publish(pc, R.id.issue_personal_card_bt);

		QrCode card = firstCard(PersonalCardActivity.class);
		assertEquals("小明的新名片", card.getTitle_name());
		assertEquals("广州市", card.getCity().getCity());
		assertEquals("美妆", card.getIndustry().getIuty_Name());
		// The uploaded QR is kept on the server under its files path.
		assertTrue(card.getQrCodeUrl().startsWith(server.baseUrl() + "files/"));
	}

	@Test
	public void groupCardNeedsPictureAndTitleThenPublishesIntoTheGroupList() throws Exception {
		IssueMassCardActivity mc = fromIssueTab(R.id.issue_mass_card, IssueMassCardActivity.class);
		// Without a picture the form refuses before asking to confirm.
		click(mc, R.id.issue_mass_card_bt);
		assertEquals("请选择上传的二维码图片！", toast());
		click(mc, R.id.mass_card_add_qrcode);
		popup(R.id.getpic_from_sd).performClick();
		// The gallery answers with a file Uri to a PNG written on external storage.
		deliver(mc, new Intent().setData(Uri.fromFile(image("qr.png"))));
		waitToast("上传成功");
		click(mc, R.id.issue_mass_card_bt);
		assertEquals("标题不能为空！", toast());
		setText(mc, R.id.mass_card_title, "互粉交流群");
		publish(mc, R.id.issue_mass_card_bt);

		QrCode card = firstCard(MassCardActivity.class);
		assertEquals("互粉交流群", card.getTitle_name());
		// Group cards are saved with type "2" and the publisher's nickname.
		assertEquals("2", card.getType());
		assertEquals("张小明", card.getNickName());
	}

	@Test
	public void aCardPostOrQrUploadThatFailsSaysSoAndStopsTheSpinner() throws Exception {
		IssuePersonalCardActivity pc = fromIssueTab(R.id.issue_personal_card, IssuePersonalCardActivity.class);
		waitFor(() -> text(pc, R.id.personal_card_title).equals("张小明的微店"));
		// Requests fail from here until the flag is cleared.
		server.down = true;
		List<Dialog> opened = confirm(pc, R.id.issue_personal_card_bt); // the card post fails
		waitToast("网络请求失败，请检查您的网络设置！");
		// The dialogs the confirmation opened are closed after the failure.
		assertFalse(showing(opened));
		server.down = false;
		click(pc, R.id.personal_card_add_qrcode);
		popup(R.id.take_photos_bt).performClick();
		deliver(pc, new Intent());
		deliver(pc, new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
		waitToast("上传成功");
		server.down = true;
		opened = confirm(pc, R.id.issue_personal_card_bt); // now the QR upload before it fails
		// The upload failure has its own toast, not the network message.
		waitToast("上传失败");
		assertFalse(showing(opened));

		server.down = false;
		IssueMassCardActivity mc = fromIssueTab(R.id.issue_mass_card, IssueMassCardActivity.class);
		click(mc, R.id.mass_card_add_qrcode);
		popup(R.id.getpic_from_sd).performClick();
		deliver(mc, new Intent().setData(Uri.fromFile(image("qr.png"))));
		waitToast("上传成功");
		setText(mc, R.id.mass_card_title, "互粉交流群");
		server.down = true;
		opened = confirm(mc, R.id.issue_mass_card_bt);
		waitToast("网络请求失败，请检查您的网络设置！");
		// The group form stays open after a failed post, with no dialog left showing.
		assertFalse(showing(opened) || mc.isFinishing());
	}

	@Test
	public void helpLinksOpenPersonalAndGroupHelpAndCityNeedsAProvince() {
		Activity pc = fromIssueTab(R.id.issue_personal_card, IssuePersonalCardActivity.class);
		Activity mc = fromIssueTab(R.id.issue_mass_card, IssueMassCardActivity.class);
		assertEquals(pc.getString(R.string.qrcode_help_personal), helpText(pc, R.id.get_qrCode_help_tbt));
		assertEquals(pc.getString(R.string.qrcode_help_mass), helpText(mc, R.id.get_qrCode_help_tbt2));
		click(pc, R.id.issue_person_card__city_xial);
		// A city cannot be chosen before a province.
		assertEquals("请先选择省份！", toast());
	}

	private static String helpText(Activity a, int link) {
		// The link reacts to a touch release, so a bare ACTION_UP is dispatched instead of a
		// click.
		a.findViewById(link).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent help = next(a);
		assertEquals(GetQrCodeHelp.class.getName(), help.getComponent().getClassName());
		// The help screen is started with the intent from the link, and its text is returned for
		// comparison.
		return text(start(GetQrCodeHelp.class, help), R.id.qrcode_help_text);
	}

	/** Province 广东省, city 广州市 and industry 美妆 through the card screen's popups. */
	private static void pickPlace(Activity a, int province, int city, int industry) {
		click(a, province);
		// Each popup is answered before the next row is tapped, because item reads the latest
		// popup.
		item(R.id.popup_province_listview, 3);
		click(a, city);
		item(R.id.popup_city_listview, 1);
		click(a, industry);
		item(R.id.industry_issue_gridView, 4);
	}

	private static void publish(Activity a, int button) {
		click(a, button);
		// dialog_button1 accepts the publish prompt.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick();
		waitToast("保存成功");
		// Publishing ends with the form closing.
		waitFor(a::isFinishing);
	}

	/** Taps publish and confirms; returns the dialogs that the confirmation opened. */
	private static List<Dialog> confirm(Activity a, int button) {
		click(a, button);
		// The dialogs shown so far are counted first, so the sublist taken after confirming holds
		// only the ones it opened; it is copied so dialogs opened later do not alter it.
		int n = ShadowDialog.getShownDialogs().size();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick();
		return new ArrayList<Dialog>(ShadowDialog.getShownDialogs().subList(n, ShadowDialog.getShownDialogs().size()));
	}

	private static boolean showing(List<Dialog> dialogs) {
		for (Dialog d : dialogs) {
			if (d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static QrCode firstCard(Class<? extends Activity> list) {
		// The list sits inside a pull-to-refresh wrapper, and its inner ListView holds the
		// adapter.
		ListView lv = ((PullToRefreshListView) start(list, new Intent()).findViewById(R.id.card_listview)).getRefreshableView();
		// Waits for a first item past the header views.
		waitFor(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount());
		return (QrCode) lv.getAdapter().getItem(lv.getHeaderViewsCount());
	}

	// ---- shared by the publishing tests

	/** Logs user 1001 in (the "User" prefs), opens the Issue tab of the main screen and taps a tile. */
	static <T extends Activity> T fromIssueTab(int tile, Class<T> cls) {
		// Id and NickName are written to the user prefs directly, so no login screen is involved.
		DatasUtil.saveUserInfo(RuntimeEnvironment.getApplication(), "Id", "1001");
		DatasUtil.saveUserInfo(RuntimeEnvironment.getApplication(), "NickName", "张小明");
		// External storage is reported as mounted before the form starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity2 main = start(MainActivity2.class, new Intent());
		click(main, R.id.main2_tab_issue);
		// The tab's tiles appear only once its content is in place.
		waitFor(() -> main.findViewById(tile) != null);
		click(main, tile);
		Intent intent = next(main);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The form is built from the exact intent the tile started, and setup takes it through to
		// resumed.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Answers the last activity the screen started for a result. */
	static void deliver(Activity a, Intent data) {
		// getNextStartedActivityForResult removes the request it returns, so consecutive calls
		// answer successive requests.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
	}

	/** Ticks these MediaStore pictures in the album screen the activity started and hands them back. */
	static void pickFromAlbum(Activity a, int... positions) {
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		// The album is started on a copy of the request, so the request's extras reach it.
		PhotoAlbumActivity album = start(PhotoAlbumActivity.class, new Intent(request));
		GridView grid = (GridView) album.findViewById(R.id.photo_album_gv);
		for (int p : positions) {
			grid.performItemClick(null, p, p);
		}
		click(album, R.id.photo_album_bt);
		// The album's own result code and data are passed back to the caller, as the system would
		// deliver them.
		shadowOf(a).receiveResult(request, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
	}

	static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	static void item(int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) popup(listId);
		// The position doubles as the id.
		list.performItemClick(null, position, position);
	}

	static void setText(Activity a, int id, String s) {
		((android.widget.TextView) a.findViewById(id)).setText(s);
	}

	static void waitToast(String text) {
		// Only the most recent toast is compared, so an earlier match no longer counts once a
		// later toast appears.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A picture file on the device's storage. */
	static File image(String name) throws Exception {
		return image(new File(Environment.getExternalStorageDirectory(), name));
	}

	static File image(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes a blank 40 by 40 PNG at quality 100, replacing any existing file.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** The device's picture library: MediaStore answers with these files (_id 1, 2, ...). */
	static void mediaStore(File... files) {
		// The files sit in a static field, so each call replaces the set an earlier test served.
		Media.files = files;
		// Registered under the authority "media", so MediaStore queries reach this provider.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	public static class Media extends ContentProvider {
		static File[] files;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns all files whatever the Uri, projection or selection, with _id
			// counting from 1 and _data holding the absolute path; two files give rows (1, first
			// path) and (2, second path).
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
			for (int i = 0; i < files.length; i++) {
				c.addRow(new Object[] { i + 1, files[i].getAbsolutePath() });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri reports a PNG type.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static List<String> paths(List<? extends com.evdatix.zhufenshenqi.bean.Item> items) {
		List<String> l = new ArrayList<String>();
		for (com.evdatix.zhufenshenqi.bean.Item i : items) {
			// Only the file name is kept, so a photo in any directory compares as e.g. "qr.png".
			l.add(new File(i.getPhotoPath()).getName());
		}
		return l;
	}
}
