/*
 * Tests saving a product owner's QR code image to the ZhuFenShenQi folder of external storage. One
 * test long-presses the image: cancelling the confirmation saves nothing and shows no toast, while
 * confirming saves the file under the owner's name. The other test uses the save button for an
 * owner with an empty name, whose file is named with digits only. It then replaces the folder with
 * a plain file so the next save fails and reports the failure.
 */
package com.evdatix.zhufenshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.evdatix.zhufenshenqi.activity.ProductDetailedActivity;
import com.evdatix.zhufenshenqi.activity.QrCodeLoaderActivity;
import com.evdatix.zhufenshenqi.bean.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class QrCodeLoaderTest extends AppTest {

	@Test
	public void longPressAsksThenSavesTheOwnersQrCodeUnderTheOwnersName() throws Exception {
		ProductDetailedActivity pd = start(ProductDetailedActivity.class, ProductTest.myProductDetails());
		click(pd, R.id.product_detailed_qr_code);
		QrCodeLoaderActivity ql = start(QrCodeLoaderActivity.class, next(pd));
		ImageView qr = (ImageView) ql.findViewById(R.id.qr_code_img);
		// The image loads asynchronously; saving only makes sense once it is shown.
		waitFor(() -> qr.getDrawable() != null);
		File saved = new File(Environment.getExternalStorageDirectory(), "ZhuFenShenQi/张小明.png");

		assertTrue(qr.performLongClick());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要下载该二维码图片？", text(ask.getWindow().getDecorView(), R.id.dialog_message));
		// Button 2 dismisses the dialog without saving anything and without showing a toast.
		ask.findViewById(R.id.dialog_button2).performClick();
		assertFalse(ask.isShowing());
		assertFalse(saved.exists());
		assertNull(ShadowToast.getLatestToast());

		qr.performLongClick();
		ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.dialog_button1).performClick();
		assertEquals("图片下载成功！", toast());
		assertFalse(ask.isShowing());
		assertTrue(saved.length() > 0);
	}

	/** The button saves too; a nameless owner's picture is named by the time, and a failed save says so. */
	@Test
	public void saveButtonNamesNamelessOwnersByTimeAndReportsAFailedSave() throws Exception {
		// The owner has an empty name, so the saved file cannot be named after the owner.
		Intent intent = new Intent().putExtra("User", new User("1003", "", "", server.baseUrl() + "files/qr1003.png"));
		QrCodeLoaderActivity ql = start(QrCodeLoaderActivity.class, intent);
		ImageView qr = (ImageView) ql.findViewById(R.id.qr_code_img);
		waitFor(() -> qr.getDrawable() != null);
		File dir = new File(Environment.getExternalStorageDirectory(), "ZhuFenShenQi");

		click(ql, R.id.qr_code_loder_bt);
		assertEquals("图片下载成功！", toast());
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		// With no name, the file name is made only of digits followed by ".png".
		assertTrue(saved[0].getName().matches("\\d+\\.png"));

		saved[0].delete();
		dir.delete();
		// Putting a plain file where the folder was means the next save cannot create its file
		// there.
		assertTrue(dir.createNewFile());
		click(ql, R.id.qr_code_loder_bt);
		assertEquals("图片下载失败！", ShadowToast.getTextOfLatestToast());
	}
}
