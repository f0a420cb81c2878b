/*
 * Feedback form. The submit button trims the text and rejects an empty result with a toast;
 * otherwise it posts UserId and Content to FEEDBACK, and SubmitCallBack handles the server's
 * reply.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.SubmitCallBack;

import net.tsz.afinal.http.AjaxParams;


/**
 * 意见反馈: sends the typed text with the user's id; the screen closes once the server accepts it.
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

	private ImageButton include_title_lb;
	private TextView include_title;
	private EditText feedback_content;
	private Button feedback_submit_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		include_title_lb = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		include_title.setText("意见反馈");
		feedback_content = (EditText) findViewById(R.id.feedback_content);
		feedback_submit_bt = (Button) findViewById(R.id.feedback_submit_bt);
		include_title_lb.setOnClickListener(this);
		feedback_submit_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_lb:
			finish();
			break;
		case R.id.feedback_submit_bt:
			// Trimming first means input of only spaces or line breaks counts as empty and is
			// never sent.
			String content = feedback_content.getText().toString().trim();
			if (content.equals("")) {
				LogUtils.showCenterToast(FeedBackActivity.this, "反馈内容不能为空！");
			} else {
				submit(content);
			}
			break;
		}
	}

	private void submit(String content) {
		AjaxParams params = new AjaxParams();
		// The user id is read from the stored user info under "Id" each time the form is
		// submitted, and both values are sent as form parameters.
		params.put("UserId", DatasUtil.getUserInfo(this, "Id"));
		params.put("Content", content);
		ApiClientUtil api = new ApiClientUtil();
		// The callback is given this activity to work with.
		api.Post(this, ServicePort.FEEDBACK, params, new SubmitCallBack(this));
	}
}
