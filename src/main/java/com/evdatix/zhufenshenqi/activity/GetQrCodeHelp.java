/*
 * Help screen with two text variants: the int extra picks a matching pair of title and body
 * strings, and the back button closes the screen.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;

/**
 * How to get a WeChat QR code. The int extra "qrcode_help" picks the text: 0 for a personal card,
 * 1 for a group card.
 */
public class GetQrCodeHelp extends Activity {

	private ImageButton include_title_lb;
	private TextView include_title;
	private TextView qrcode_help_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_qr_code_help);
		include_title_lb = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		qrcode_help_text = (TextView) findViewById(R.id.qrcode_help_text);
		include_title_lb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the value 1 picks the group texts. A missing extra defaults to 0, and 0 or any
		// other number falls to the personal texts.
		if (getIntent().getIntExtra("qrcode_help", 0) == 1) {
			include_title.setText(R.string.qrcode_help_mass_title);
			qrcode_help_text.setText(R.string.qrcode_help_mass);
		} else {
			include_title.setText(R.string.qrcode_help_personal_title);
			qrcode_help_text.setText(R.string.qrcode_help_personal);
		}
	}
}
