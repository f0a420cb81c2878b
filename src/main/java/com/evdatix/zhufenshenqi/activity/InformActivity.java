/*
 * Report form. onCreate reads the optional source and objectId extras once. The submit button
 * trims the reason and rejects empty input with a toast, or else posts it. UserId and Content are
 * always sent, Source and ObjectId only when given, and SubmitCallBack handles the reply.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.SubmitCallBack;

import net.tsz.afinal.http.AjaxParams;


/**
 * 举报：a reason text posted to POST_INFORM. The String extras "source" and "objectId" tell what
 * is reported; callers may leave both out.
 */
public class InformActivity extends Activity implements View.OnClickListener {

	private String source, objectId;
	private EditText inform_content;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inform);
		source = getIntent().getStringExtra("source");
		objectId = getIntent().getStringExtra("objectId");
		((TextView) findViewById(R.id.include_title)).setText("举报");
		inform_content = (EditText) findViewById(R.id.inform_content);
		findViewById(R.id.include_title_lb).setOnClickListener(this);
		findViewById(R.id.inform_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_lb:
			finish();
			break;
		case R.id.inform_bt:
			// Whitespace-only input trims to "" and is refused, so at least one visible character
			// is needed.
			String content = inform_content.getText().toString().trim();
			if (content.equals("")) {
				LogUtils.showCenterToast(context, "举报原因不能为空！");
			} else {
				postInform(content);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交举报
	 */
	private void postInform(String content) {
		AjaxParams params = new AjaxParams();
		params.put("UserId", DatasUtil.getUserInfo(context, "Id"));
		// A missing extra is left out of the form rather than sent, so a report with no context
		// carries only UserId and Content.
		if (source != null) {
			params.put("Source", source);
		}
		if (objectId != null) {
			params.put("ObjectId", objectId);
		}
		params.put("Content", content);
		ApiClientUtil api = new ApiClientUtil();
		api.Post(context, ServicePort.POST_INFORM, params, new SubmitCallBack(this));
	}
}
