/*
 * A shared callback for form submissions. On success it shows the server's Message and closes the
 * activity only when Code is "0"; on a network failure it shows the network_condition string.
 */
package com.evdatix.zhufenshenqi.utils;

import android.app.Activity;
import android.util.Log;

import com.evdatix.zhufenshenqi.R;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交类请求的回调：显示服务器返回的Message，Code为"0"时关闭页面；网络失败时提示检查网络。
 */
public class SubmitCallBack extends AjaxCallBack<Object> {
	private static final String TAG = "SubmitCallBack";
	private Activity activity;

	public SubmitCallBack(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		LogUtils.showCenterToast(activity, activity.getString(R.string.network_condition));
		Log.e(TAG, "网络请求失败。错误码:" + errorNo + ",错误信息：" + strMsg);
	}

	@Override
	public void onSuccess(Object t) {
		super.onSuccess(t);
		Log.i(TAG, "请求返回结果：" + t.toString());
		try {
			JSONObject object = new JSONObject(t.toString());
			// The Message is shown before Code is checked, so the user sees the server's text on
			// both acceptance and rejection. A missing Message throws here, and the activity then
			// stays open.
			LogUtils.showCenterToast(activity, object.getString("Message"));
			if (object.getString("Code").equals("0")) {
				activity.finish();
			}
		} catch (JSONException e) {
			// A response that cannot be parsed shows nothing and leaves the activity open.
			e.printStackTrace();
		}
	}
}
