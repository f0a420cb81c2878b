/*
 * Each call builds a fresh FinalHttp carrying four headers. ts is the current time in
 * milliseconds, and sign is the MD5 of a fixed prefix joined with that same ts, so the two always
 * belong together. The Context overloads only turn the Context into the device key from
 * SystemMsgUtil before the request is issued.
 */
package com.evdatix.zhufenshenqi.utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import android.content.Context;

/**
 * 网络请求（FinalHttp），每个请求都带上签名请求头：AppId、ts、sign、DeviceId。
 * 回调在主线程执行，onSuccess得到返回的字符串。
 */
public class ApiClientUtil {

	public ApiClientUtil() {
	}

	public void Get(Context context, String url, AjaxCallBack<Object> callBack) {
		Get(SystemMsgUtil.getSingleKey(context), url, callBack);
	}

	/**
	 * @param deviceId 设备号，作为请求头DeviceId发送
	 */
	public void Get(String deviceId, String url, AjaxCallBack<Object> callBack) {
		FinalHttp fh = getFinalHttp(deviceId);
		fh.get(url, callBack);
	}

	public void Post(Context context, String url, AjaxParams params, AjaxCallBack<Object> callBack) {
		FinalHttp fh = getFinalHttp(SystemMsgUtil.getSingleKey(context));
		fh.post(url, params, callBack);
	}

	/**
	 * 没有参数的POST请求
	 */
	public void Post(Context context, String url, AjaxCallBack<Object> callBack) {
		// Passes an empty AjaxParams rather than null, so the main Post always has a params
		// object.
		Post(context, url, new AjaxParams(), callBack);
	}

	private FinalHttp getFinalHttp(String deviceId) {
		// ts is computed per request, and a new FinalHttp per call means each request carries only
		// its own ts and sign.
		String ts = System.currentTimeMillis() + "";
		String sign = MD5Utils.toMd5("YOUR_APP_SECRET-" + ts);
		FinalHttp fh = new FinalHttp();
		fh.addHeader("AppId", "YOUR_APP_ID");
		fh.addHeader("ts", ts);
		fh.addHeader("sign", sign);
		fh.addHeader("DeviceId", deviceId);
		return fh;
	}
}
