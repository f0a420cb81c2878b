/*
 * Tests the QR card screens reached from the AddFans tab. These are the personal and group lists,
 * search, and the details screen with its previous/next walk, guide toggle, report and issue
 * buttons. They also include the recommended-card screen and saving a QR image on long press.
 * Shared helpers open each screen by following the intent the previous one started. They read list
 * rows while skipping header and footer positions, and they tap rows with the header offset added.
 * Login state comes from writing an Id through DatasUtil.saveUserInfo.
 */
package com.evdatix.zhufenshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.activity.InformActivity;
import com.evdatix.zhufenshenqi.activity.IssueMassCardActivity;
import com.evdatix.zhufenshenqi.activity.IssuePersonalCardActivity;
import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;
import com.evdatix.zhufenshenqi.activity.MassCardActivity;
import com.evdatix.zhufenshenqi.activity.PersonalCardActivity;
import com.evdatix.zhufenshenqi.activity.QrCodeDetailsActivity;
import com.evdatix.zhufenshenqi.activity.RecommendActivity;
import com.evdatix.zhufenshenqi.activity.SearchActivity;
import com.evdatix.zhufenshenqi.bean.QrCode;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

public class CardsTest extends AppTest {

	/** Taps a button of the AddFans tab (MainActivity2 tab 1) and opens the screen it starts. */
	static <T extends Activity> T fromAddFans(int button, Class<T> cls) {
		MainActivity2 main = start(MainActivity2.class, new Intent());
		click(main, button);
		return follow(next(main), cls);
	}

	static <T extends Activity> T follow(Intent intent, Class<T> cls) {
		// Fails when the intent targets another class. Otherwise the activity is built from that
		// same intent and run through setup, so it sees every extra the previous screen put in.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The texts of one view of each row, as the list shows them. */
	static List<String> rows(ListView lv, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = lv.getAdapter();
		// Skips header positions at the start and footer positions at the end. For example, one
		// header, two cards and one footer give a count of 4, and the loop reads positions 1 and
		// 2.
		for (int i = lv.getHeaderViewsCount(); i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
			texts.add(text(adapter.getView(i, null, lv), id));
		}
		return texts;
	}

	static void tap(ListView lv, int row) {
		// The position counts headers but the id passed is the bare row, so with one header,
		// tapping row 0 clicks position 1 with id 0.
		lv.performItemClick(null, row + lv.getHeaderViewsCount(), row);
	}

	static ListView cardList(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.card_listview)).getRefreshableView();
	}

	@SuppressWarnings("unchecked")
	static List<QrCode> cards(Intent details) {
		// The details intent carries the whole card list under listobj, not only the tapped card.
		return (List<QrCode>) details.getSerializableExtra("listobj");
	}

	/** QrCodeDetailsActivity over the personal cards, opened from the list at the given row. */
	static QrCodeDetailsActivity details(int row) {
		final PersonalCardActivity list = fromAddFans(R.id.personal_card_bt, PersonalCardActivity.class);
		// The list fills asynchronously, so the tap waits for the first rows. The details screen
		// is returned only after its recommended list has an adapter.
		waitFor(() -> cardList(list).getAdapter().getCount() > 0);
		tap(cardList(list), row);
		QrCodeDetailsActivity d = follow(next(list), QrCodeDetailsActivity.class);
		waitFor(() -> ((ListView) d.findViewById(R.id.qrcode_recommend_card_ltv)).getAdapter() != null);
		return d;
	}

	@Test
	public void personalAndGroupListsShowTheirTypeAndATapOpensTheDetails() {
		final PersonalCardActivity personal = fromAddFans(R.id.personal_card_bt, PersonalCardActivity.class);
		waitFor(() -> cardList(personal).getAdapter().getCount() > 0);
		// The personal list holds two cards. Tapping row 1 must pass both cards, position 1 and
		// qrTitleType 1, while the group list passes qrTitleType 2.
		assertEquals(List.of("李丽美妆", "张小明的微店"), rows(cardList(personal), R.id.recommend_qrcode_title));
		tap(cardList(personal), 1);
		Intent details = next(personal);
		assertEquals(QrCodeDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(2, cards(details).size());
		assertEquals(1, details.getIntExtra("position", -1));
		assertEquals(1, details.getIntExtra("qrTitleType", -1));

		final MassCardActivity mass = fromAddFans(R.id.mass_card_bt, MassCardActivity.class);
		waitFor(() -> cardList(mass).getAdapter().getCount() > 0);
		assertEquals(List.of("深圳淘宝卖家群", "北京车友群"), rows(cardList(mass), R.id.recommend_qrcode_title));
		tap(cardList(mass), 0);
		details = next(mass);
		assertEquals("cj_tb", cards(details).get(0).getWx());
		assertEquals(2, details.getIntExtra("qrTitleType", -1));
	}

	@Test
	public void searchListsTheMatchingCardsAndAnEmptyKeywordIsRefused() {
		final SearchActivity search = fromAddFans(R.id.main_searchbar_bt, SearchActivity.class);
		click(search, R.id.search_bt);
		// An empty keyword is refused with a toast. The keyword 车友 then matches only 北京车友群.
		assertEquals("请输入关键字！", toast());

		((EditText) search.findViewById(R.id.search_edit)).setText("车友");
		click(search, R.id.search_bt);
		final ListView lv = (ListView) search.findViewById(R.id.search_listview);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		assertEquals(List.of("北京车友群"), rows(lv, R.id.recommend_qrcode_title));
		tap(lv, 0);
		Intent details = next(search);
		assertEquals(QrCodeDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("wq_car", cards(details).get(0).getWx());
		assertEquals(2, details.getIntExtra("qrTitleType", -1));
	}

	@Test
	public void detailsShowTheCardWalkTheListAndToggleTheGuide() {
		QrCodeDetailsActivity d = details(0);
		assertEquals(d.getString(R.string.personal_ercode_details), text(d, R.id.qrcode_title_text));
		assertEquals("李丽美妆", text(d, R.id.qrcode_details_titles));
		assertEquals("lili_mz", text(d, R.id.qrcode_details_per_wx));
		assertEquals("浙江省 杭州市", text(d, R.id.qrcode_details_regional));
		assertEquals("正品美妆，欢迎互粉", text(d, R.id.qrcode_details_introduction));

		click(d, R.id.look_last_one_bt);
		assertEquals("当前已是第一条数据！", toast());
		// toast() returns the latest toast as soon as one exists, so the old toast is cleared
		// first; otherwise the previous text would be read again.
		ShadowToast.reset();
		click(d, R.id.look_next_one_bt);
		waitFor(() -> text(d, R.id.qrcode_details_titles).equals("张小明的微店"));
		assertEquals("广东省 广州市", text(d, R.id.qrcode_details_regional));
		assertEquals(null, ShadowToast.getLatestToast());
		click(d, R.id.look_next_one_bt);
		assertEquals("当前已是最后一条！", toast());
		ShadowToast.reset();
		click(d, R.id.look_last_one_bt);
		waitFor(() -> text(d, R.id.qrcode_details_titles).equals("李丽美妆"));

		View guide = d.findViewById(R.id.qrcode_details_user_guide);
		// The guide starts hidden, and each click on the guide button flips its visibility.
		assertEquals(View.GONE, guide.getVisibility());
		click(d, R.id.qrcode_details_look_guide_bt);
		assertEquals(View.VISIBLE, guide.getVisibility());
		click(d, R.id.qrcode_details_look_guide_bt);
		assertEquals(View.GONE, guide.getVisibility());
	}

	@Test
	public void issueMyCardAsksForLoginFirstThenOpensTheIssueScreenOfTheType() {
		QrCodeDetailsActivity d = details(0);
		click(d, R.id.qrcode_details_bt);
		// With no Id stored, issuing leads to the login screen and the details screen finishes.
		// Once Id 1001 is stored, a personal card opens the personal issue screen.
		assertEquals(LoginActivity.class.getName(), next(d).getComponent().getClassName());
		assertTrue(d.isFinishing());

		DatasUtil.saveUserInfo(d, "Id", "1001");
		d = details(0);
		click(d, R.id.qrcode_details_bt);
		assertEquals(IssuePersonalCardActivity.class.getName(), next(d).getComponent().getClassName());
	}

	@Test
	public void aReportNeedsAReasonAndIsStoredOnTheServer() throws Exception {
		DatasUtil.saveUserInfo(RuntimeEnvironment.getApplication(), "Id", "1002");
		QrCodeDetailsActivity d = details(0);
		click(d, R.id.qrcode_details_jubao_bt);
		final InformActivity inform = follow(next(d), InformActivity.class);
		// An empty reason is refused, and the server keeps no report.
		click(inform, R.id.inform_bt);
		assertEquals("举报原因不能为空！", toast());
		assertEquals(0, reports().size());

		((EditText) inform.findViewById(R.id.inform_content)).setText("虚假广告");
		click(inform, R.id.inform_bt);
		// After a valid reason the screen finishes. The server then holds one report with the text
		// and the UserId stored before the screen opened.
		waitFor(() -> inform.isFinishing());
		assertEquals("举报成功", toast());
		assertEquals(1, reports().size());
		assertEquals("虚假广告", reports().get(0).get("Content"));
		assertEquals("1002", reports().get(0).get("UserId"));
	}

	/** The reports the server stand-in keeps (no screen of the app lists them). */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> reports() throws Exception {
		// Reads the server's private reports list through reflection; the list object itself is
		// returned, so later reads see new reports.
		Field f = StubServer.class.getDeclaredField("reports");
		f.setAccessible(true);
		return (List<Map<String, Object>>) f.get(server);
	}

	@Test
	public void aRecommendedCardOpensRecommendActivityWithItsGuideAndIssueButton() {
		QrCodeDetailsActivity d = details(0);
		ListView recommended = (ListView) d.findViewById(R.id.qrcode_recommend_card_ltv);
		// The recommended list on the details screen shows the same two cards, and row 1 opens
		// RecommendActivity for the second.
		assertEquals(List.of("李丽美妆", "张小明的微店"), rows(recommended, R.id.recommend_qrcode_title));
		tap(recommended, 1);
		RecommendActivity r = follow(next(d), RecommendActivity.class);
		assertEquals("张小明的微店", text(r, R.id.recommend_qrcode_titles));
		assertEquals("zxm_wx", text(r, R.id.recommend_qrcode_per_wx));
		assertEquals("广东省 广州市", text(r, R.id.recommend_qrcode_regional));
		// Unlike the other fields, the title is polled with waitFor until it shows the personal
		// details text.
		waitFor(() -> text(r, R.id.recommend_qrcode_title_text).equals(r.getString(R.string.personal_ercode_details)));

		View guide = r.findViewById(R.id.recommend_qrcode_user_guide);
		assertEquals(View.GONE, guide.getVisibility());
		click(r, R.id.recommend_qrcode_look_guide_bt);
		assertEquals(View.VISIBLE, guide.getVisibility());

		click(r, R.id.recommend_qrcode_bt);
		// No user is stored in this test, so the issue button leads to the login screen.
		assertEquals(LoginActivity.class.getName(), next(r).getComponent().getClassName());
	}

	@Test
	public void aGroupCardsIssueButtonOpensTheGroupIssueScreen() {
		DatasUtil.saveUserInfo(RuntimeEnvironment.getApplication(), "Id", "1001");
		final MassCardActivity mass = fromAddFans(R.id.mass_card_bt, MassCardActivity.class);
		waitFor(() -> cardList(mass).getAdapter().getCount() > 0);
		tap(cardList(mass), 0);
		QrCodeDetailsActivity d = follow(next(mass), QrCodeDetailsActivity.class);
		// With a user stored, a group card's issue button opens the group issue screen.
		click(d, R.id.qrcode_details_bt);
		assertEquals(IssueMassCardActivity.class.getName(), next(d).getComponent().getClassName());
	}

	@Test
	public void aCardOfAnotherTypeOpensThePersonalIssueScreen() {
		DatasUtil.saveUserInfo(RuntimeEnvironment.getApplication(), "Id", "1001");
		final PersonalCardActivity list = fromAddFans(R.id.personal_card_bt, PersonalCardActivity.class);
		waitFor(() -> cardList(list).getAdapter().getCount() > 0);
		tap(cardList(list), 0);
		Intent details = next(list);
		// A copy of the intent with qrTitleType 0 gives the details screen a type that is neither
		// 1 nor 2; issuing still opens the personal issue screen.
		QrCodeDetailsActivity d = follow(new Intent(details).putExtra("qrTitleType", 0), QrCodeDetailsActivity.class);
		click(d, R.id.qrcode_details_bt);
		assertEquals(IssuePersonalCardActivity.class.getName(), next(d).getComponent().getClassName());

		QrCode card = cards(details).get(0);
		// The same card with type 3, sent straight to RecommendActivity, also issues as personal.
		card.setType("3");
		RecommendActivity r = start(RecommendActivity.class, new Intent().putExtra("QrCode", card));
		click(r, R.id.recommend_qrcode_bt);
		assertEquals(IssuePersonalCardActivity.class.getName(), next(r).getComponent().getClassName());
	}

	// saving a QR image

	static File saved(String name) {
		// The expected file is named after the given name with .png, inside a ZhuFenShenQi folder
		// in external storage.
		return new File(new File(Environment.getExternalStorageDirectory(), "ZhuFenShenQi"), name + ".png");
	}

	static void longPressAndConfirm(View image) {
		image.performLongClick();
		// A long press must open a confirm dialog with this message, and button1 of that dialog
		// confirms the download.
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
		assertEquals("确定要下载该二维码图片？", ((TextView) dialog).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick();
	}

	@Test
	public void aLongPressOnTheQrImageSavesItUnderTheWeChatNumberOrTheNickName() {
		QrCodeDetailsActivity d = details(1);
		click(d, R.id.look_next_one_bt);
		longPressAndConfirm(d.findViewById(R.id.qrcode_details_img));
		assertEquals("图片下载成功！", toast());
		// The second card's image is saved under its WeChat number zxm_wx, and the dialog is
		// closed afterwards.
		assertTrue(saved("zxm_wx").isFile());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ShadowToast.reset();
		ListView recommended = (ListView) d.findViewById(R.id.qrcode_recommend_card_ltv);
		tap(recommended, 0);
		RecommendActivity r = follow(next(d), RecommendActivity.class);
		longPressAndConfirm(r.findViewById(R.id.recommend_qrcode_img));
		assertEquals("图片下载成功！", toast());
		// The image saved from RecommendActivity for row 0 is expected under 李丽.
		assertTrue(saved("李丽").isFile());
	}

	@Test
	public void aSaveThatFailsSaysSo() throws Exception {
		// a file where the picture folder should be: the folder can't be made
		assertTrue(saved("x").getParentFile().createNewFile());
		QrCodeDetailsActivity d = details(0);
		longPressAndConfirm(d.findViewById(R.id.qrcode_details_img));
		// Both the details screen and RecommendActivity report the failed save with the same
		// toast.
		assertEquals("图片下载失败！", toast());

		ShadowToast.reset();
		ListView recommended = (ListView) d.findViewById(R.id.qrcode_recommend_card_ltv);
		tap(recommended, 0);
		RecommendActivity r = follow(next(d), RecommendActivity.class);
		longPressAndConfirm(r.findViewById(R.id.recommend_qrcode_img));
		assertEquals("图片下载失败！", toast());
	}
}
