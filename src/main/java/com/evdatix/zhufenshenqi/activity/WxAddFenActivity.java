/*
 * Sets the title and a back button, then places DialyRecommendFragment in wx_add_fen_content.
 */
package com.evdatix.zhufenshenqi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.fragment.DialyRecommendFragment;

/**
 * 微信吸粉: hosts DialyRecommendFragment, the recommended WeChat articles.
 */
public class WxAddFenActivity extends FragmentActivity {

	private ImageButton include_title_lb;
	private TextView include_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_add_fen);
		include_title_lb = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		include_title.setText("微信吸粉");
		include_title_lb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// After a recreation the fragment manager restores the existing fragment. Adding only on a
		// fresh start keeps a second copy out of the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.wx_add_fen_content, new DialyRecommendFragment()).commit();
		}
	}
}
