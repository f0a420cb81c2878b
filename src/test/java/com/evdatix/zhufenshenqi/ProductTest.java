/*
 * Tests the product screens. publish uploads a product with one picture as a hand-built multipart
 * request, the same way the app sends it. myProductDetails publishes one product for user 1001 and
 * one for 1002, logs in, and walks Mine → 我的产品 → the first row, returning the details intent. The
 * tests use that intent to check the list filter, the details fields, the QR-code link, and
 * reporting. For reporting, the viewer id is switched so the product belongs to someone else, and
 * the preferences are then cleared to act as a logged-out user.
 */
package com.evdatix.zhufenshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evdatix.zhufenshenqi.activity.InformActivity;
import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.activity.MyProductShowActivity;
import com.evdatix.zhufenshenqi.activity.ProductDetailedActivity;
import com.evdatix.zhufenshenqi.activity.QrCodeLoaderActivity;
import com.evdatix.zhufenshenqi.bean.Product;
import com.evdatix.zhufenshenqi.bean.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ProductTest extends AppTest {

	/** Publishes a product with one picture straight to the server stand-in (multipart, as the app sends it). */
	static void publish(String userId, String title) throws Exception {
		byte[] png;
		// The picture bytes are fetched from the server's own files path, so the upload carries a
		// real PNG.
		try (InputStream in = new URL(server.baseUrl() + "files/qr1001.png").openStream()) {
			png = in.readAllBytes();
		}
		// A multipart boundary must not occur inside any part; the time suffix makes a clash very
		// unlikely.
		String b = "----b" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String[][] fields = { { "UserId", userId }, { "Title", title }, { "Description", title + "简介" },
				{ "Content", title + "详情" }, { "Category", "3" } };
		for (String[] f : fields) {
			// Each text field is one part: a delimiter line, a Content-Disposition header naming
			// the field, a blank line, the value, then a CRLF.
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"img\"; filename=\"p.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(png);
		// The body closes with the boundary followed by "--". The leading CRLF ends the file
		// part's data.
		body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "Api/V2.1/Products?UserId=" + userId).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toByteArray());
		}
		// Reading the response sends the request. Success is recognised by the JSON field "Code"
		// equal to "0".
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"Code\":\"0\""));
	}

	/** 张小明 publishes "羊毛衫", logs in and goes Mine → 我的产品 → the row; returns the details screen's intent. */
	static Intent myProductDetails() throws Exception {
		publish("1001", "羊毛衫");
		// The second product belongs to another user and must not appear in the list, which checks
		// the owner filter.
		publish("1002", "别人的产品");
		logIn("13800000001", "123456");
		Intent intent = PersonalInfoTest.openRow(PersonalInfoTest.mineTab().get(), R.id.mine_product_show);
		assertEquals(MyProductShowActivity.class.getName(), intent.getComponent().getClassName());
		MyProductShowActivity show = start(MyProductShowActivity.class, intent);
		ListView list = (ListView) show.findViewById(R.id.my_product_listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		// The list adapter's items are product titles.
		assertEquals("羊毛衫", list.getAdapter().getItem(0));
		PersonalInfoTest.pick(list, 0);
		return next(show);
	}

	@Test
	public void myProductsListsOnlyMineAndOpensTheTappedOne() throws Exception {
		Intent details = myProductDetails();
		assertEquals(ProductDetailedActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("羊毛衫", ((Product) details.getSerializableExtra("product")).getTitle());
	}

	@Test
	public void detailsShowOwnerTextsPicturesAndOpenTheOwnersQrCode() throws Exception {
		ProductDetailedActivity pd = start(ProductDetailedActivity.class, myProductDetails());
		assertEquals("张小明", text(pd, R.id.product_user_name));
		assertEquals("羊毛衫", text(pd, R.id.product_detailed_title));
		assertEquals("羊毛衫简介", text(pd, R.id.product_detailed_introduction));
		assertEquals("羊毛衫详情", text(pd, R.id.product_detailed_discrible));
		assertEquals(1, ((ListView) pd.findViewById(R.id.product_detailed_listview)).getAdapter().getCount());
		// The report button is hidden when the viewer owns the product.
		assertEquals(View.GONE, pd.findViewById(R.id.product_detailed_jubao).getVisibility());

		click(pd, R.id.product_detailed_qr_code);
		Intent qr = next(pd);
		assertEquals(QrCodeLoaderActivity.class.getName(), qr.getComponent().getClassName());
		User owner = (User) qr.getSerializableExtra("User");
		assertEquals("张小明", owner.getName());
		assertTrue(owner.getQrCodeUrl().endsWith("qr1001.png"));
	}

	@Test
	public void othersReportTheProductAndLoggedOutUsersAreSentToLogin() throws Exception {
		Intent details = myProductDetails();
		String productId = ((Product) details.getSerializableExtra("product")).getId();
		android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE);
		// Changing only the saved Id makes the viewer user 1002 before the screen starts, so the
		// product is someone else's.
		prefs.edit().putString("Id", "1002").commit();
		ProductDetailedActivity pd = start(ProductDetailedActivity.class, details);
		assertEquals(View.VISIBLE, pd.findViewById(R.id.product_detailed_jubao).getVisibility());
		click(pd, R.id.product_detailed_jubao);
		Intent inform = next(pd);
		assertEquals(InformActivity.class.getName(), inform.getComponent().getClassName());
		assertEquals("2", inform.getStringExtra("source"));
		assertEquals(productId, inform.getStringExtra("objectId"));

		// With the preferences cleared, the same report tap opens the login screen instead of the
		// report screen.
		prefs.edit().clear().commit();
		click(pd, R.id.product_detailed_jubao);
		assertEquals(LoginActivity.class.getName(), next(pd).getComponent().getClassName());
	}
}
