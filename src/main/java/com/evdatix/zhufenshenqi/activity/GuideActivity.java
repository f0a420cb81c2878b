package com.evdatix.zhufenshenqi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.fragment.GuideFragment3;

/**
 * Launcher: shows the guide page, whose buttons go on to login or to the main screen and finish
 * this activity.
 */
public class GuideActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// After a restart the fragment manager puts the guide page back itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.guide_container, new GuideFragment3()).commit();
		}
	}
}
