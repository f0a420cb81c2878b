/*
 * Signs a user in with phone number and password. onClick checks that neither field is empty
 * before calling login, which posts Phone and Password as form fields to ServicePort.LOGIN. On a
 * "0" Code, saveUser writes the returned Data into the stored user info through DatasUtil, and
 * then ToolsUtil.activitySkip moves to MainActivity2. Otherwise the server Message, a network
 * string resource or a retry toast is shown.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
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
import com.evdatix.zhufenshenqi.utils.ToolsUtil;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone and password login. On success the returned user is stored in the "User" preferences and
 * the main screen opens.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private ImageButton include_title_lb;
	private TextView include_title;
	private EditText login_phone;
	private EditText login_password;
	private Button login_bt;
	/**
	 * Log tag for the raw login response.
	 */
	private String tag = "Login";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		include_title_lb = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		include_title.setText("登录");
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_password = (EditText) findViewById(R.id.login_password);
		login_bt = (Button) findViewById(R.id.login_bt);
		include_title_lb.setOnClickListener(this);
		login_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_lb:
			finish();
			break;
		case R.id.login_bt:
			String phone = login_phone.getText().toString().trim();
			// The password is not trimmed, so spaces count as part of it and only a truly empty
			// field is refused.
			String password = login_password.getText().toString();
			if (phone.equals("")) {
				LogUtils.showCenterToast(LoginActivity.this, "手机号不能为空！");
			} else if (password.equals("")) {
				LogUtils.showCenterToast(LoginActivity.this, "密码不能为空！");
			} else {
				login(phone, password);
			}
			// No other view registers this listener, so no default case is needed.
			break;
		}
	}

	private void login(String phone, String password) {
		AjaxParams params = new AjaxParams();
		params.put("Phone", phone);
		params.put("Password", password);
		ApiClientUtil api = new ApiClientUtil();
		api.Post(LoginActivity.this, ServicePort.LOGIN, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.showCenterToast(LoginActivity.this, getResources().getString(R.string.network_condition));
			}

			@Override
			public void onSuccess(Object t) {
				Log.i(tag, "登录返回信息：" + t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					if (jsonObject.getString("Code").equals("0")) {
						// The user is saved before the switch, so the screens that read "Id"
						// through DatasUtil.getUserInfo find it.
						saveUser(jsonObject.getJSONObject("Data"));
						ToolsUtil.activitySkip(LoginActivity.this, MainActivity2.class, true);
					} else {
						LogUtils.showCenterToast(LoginActivity.this, jsonObject.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.showCenterToast(LoginActivity.this, "登录失败，请稍后重试");
				}
			}
		});
	}

	/**
	 * Industry, Province and City arrive as objects with Id and Name; the name goes under the plain
	 * key and the id under the key with "_Id".
	 */
	private void saveUser(JSONObject user) throws JSONException {
		// Id uses getString, so a response without it throws. The fields read with optString are
		// saved as "" when absent.
		DatasUtil.saveUserInfo(this, "Id", user.getString("Id"));
		DatasUtil.saveUserInfo(this, "NickName", user.optString("NickName"));
		DatasUtil.saveUserInfo(this, "HeadImageUrl", user.optString("HeadImageUrl"));
		DatasUtil.saveUserInfo(this, "Sex", user.optString("Sex"));
		DatasUtil.saveUserInfo(this, "CompanyName", user.optString("CompanyName"));
		String[] keys = { "Industry", "Province", "City" };
		for (String key : keys) {
			// getJSONObject throws when one of the three keys is missing or is not an object, and
			// that is reported as a failed login.
			JSONObject item = user.getJSONObject(key);
			DatasUtil.saveUserInfo(this, key, item.optString("Name"));
			DatasUtil.saveUserInfo(this, key + "_Id", item.optString("Id"));
		}
	}
}
