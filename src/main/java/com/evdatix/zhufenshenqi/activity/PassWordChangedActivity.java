/*
 * Collects the old password and the new one twice, checks them in onClick and posts them in
 * changePassword. The checks run in a fixed order: login first, then empty fields, then the
 * mismatch. A logged-out user is therefore sent to LoginActivity before any field is looked at.
 * The reply is handled by the SubmitCallBack built around this activity.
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
import com.evdatix.zhufenshenqi.utils.ToolsUtil;

import net.tsz.afinal.http.AjaxParams;


/**
 * 修改密码: old password, new password and the new one again. Nothing is sent while a field is
 * empty or the two new ones differ.
 */
public class PassWordChangedActivity extends Activity implements View.OnClickListener {

	private ImageButton include_title_lb;
	private TextView include_title;
	private EditText password_old;
	private EditText password_new;
	private EditText password_repeat;
	private Button password_submit_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_word_changed);
		include_title_lb = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		include_title.setText("修改密码");
		password_old = (EditText) findViewById(R.id.password_old);
		password_new = (EditText) findViewById(R.id.password_new);
		password_repeat = (EditText) findViewById(R.id.password_repeat);
		password_submit_bt = (Button) findViewById(R.id.password_submit_bt);
		include_title_lb.setOnClickListener(this);
		password_submit_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_lb:
			finish();
			break;
		case R.id.password_submit_bt:
			// The texts are read before the login check but only used once it passes. They are not
			// trimmed, so a password made only of spaces does not count as empty and is sent as
			// typed.
			String oldPassword = password_old.getText().toString();
			String newPassword = password_new.getText().toString();
			String repeatPassword = password_repeat.getText().toString();
			if (!DatasUtil.isLogin(this)) {
				LogUtils.showCenterToast(PassWordChangedActivity.this, "您还没有登录，请登录");
				ToolsUtil.activitySkip(this, LoginActivity.class, true);
			} else if (oldPassword.equals("") || newPassword.equals("") || repeatPassword.equals("")) {
				LogUtils.showCenterToast(PassWordChangedActivity.this, "密码不能为空！");
			} else if (!newPassword.equals(repeatPassword)) {
				LogUtils.showCenterToast(PassWordChangedActivity.this, "两次输入的新密码不一致！");
			} else {
				changePassword(oldPassword, newPassword);
			}
			break;
		}
	}

	private void changePassword(String oldPassword, String newPassword) {
		AjaxParams params = new AjaxParams();
		// The user id is the stored login value under "Id". onClick calls this only after
		// DatasUtil.isLogin has passed, so the value is read for a logged-in user.
		params.put("UserId", DatasUtil.getUserInfo(this, "Id"));
		params.put("OldPassword", oldPassword);
		params.put("NewPassword", newPassword);
		ApiClientUtil api = new ApiClientUtil();
		// The activity is both the request context and the target of SubmitCallBack. Clearing the
		// fields or closing the screen after the post is left to that callback.
		api.Post(this, ServicePort.CHANGE_PASSWORD, params, new SubmitCallBack(this));
	}
}
