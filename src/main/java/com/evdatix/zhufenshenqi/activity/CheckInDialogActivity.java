/*
 * Shows a check-in result: both intent extras are formatted into the checkin_several_days and
 * checkin_points string resources, and the OK button closes the screen.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;

/**
 * Check-in result shown as a dialog. It expects the String extras "SeveralDays" (days in a row) and
 * "CheckInPoints" (points earned).
 */
public class CheckInDialogActivity extends Activity {

	private TextView checkin_several_days;
	private TextView checkin_points;
	private Button checkin_ok_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in_dialog);
		checkin_several_days = (TextView) findViewById(R.id.checkin_several_days);
		checkin_points = (TextView) findViewById(R.id.checkin_points);
		checkin_ok_bt = (Button) findViewById(R.id.checkin_ok_bt);
		// Both extras are read as Strings, so callers must put them as Strings; an int put under
		// the same key reads back as null here.
		checkin_several_days.setText(getString(R.string.checkin_several_days,
				getIntent().getStringExtra("SeveralDays")));
		checkin_points.setText(getString(R.string.checkin_points,
				getIntent().getStringExtra("CheckInPoints")));
		checkin_ok_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
