/*
 * Hosts WxHuFenFragment under a title bar whose back button finishes the screen. insertContacts is
 * public and writes a new phone contact made of one name row and one mobile-number row. The
 * fragment is added only on a fresh start, so a recreated activity keeps the restored one.
 */
package com.evdatix.zhufenshenqi.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.fragment.WxHuFenFragment;

/**
 * 微信互粉: hosts WxHuFenFragment (add fans, ranking, pin to top). Fans added from the ranking are
 * written into the phone's contacts through insertContacts.
 */
public class WxHuFenActivity extends FragmentActivity {

	private ImageButton include_title_lb;
	private TextView include_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_hu_fen);
		include_title_lb = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		include_title.setText("微信互粉");
		include_title_lb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.wx_hufen_content, new WxHuFenFragment()).commit();
		}
	}

	/**
	 * Adds a phone contact with one display name and one mobile number.
	 */
	public void insertContacts(String name, String phone) {
		ContentValues values = new ContentValues();
		// An empty raw contact is inserted first to get its id. Both data rows below point to it
		// through RAW_CONTACT_ID, so this step must come first. Writing contacts needs the
		// contacts write permission.
		Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
		long rawContactId = ContentUris.parseId(rawContactUri);

		// The same ContentValues is reused, so it is cleared before each row to keep the previous
		// row's keys out.
		values.clear();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
		getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

		values.clear();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
		// The number is stored as given, with no formatting or check. Calling again with the same
		// name and number adds a second, duplicate contact.
		values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		Log.i("WxHuFen", "已添加联系人：" + name + "--" + phone);
	}
}
