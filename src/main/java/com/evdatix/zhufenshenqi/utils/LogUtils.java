/*
 * Shows a short toast centred on the screen, and writes an error log line with a request's error
 * code and message.
 */
package com.evdatix.zhufenshenqi.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public class LogUtils {

	/**
	 * 屏幕中间显示的Toast
	 */
	public static void showCenterToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Zero offsets keep the toast exactly centred.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 打印网络请求失败的错误码和错误信息
	 */
	public static void showLogE(String tag, int errorNo, String msg) {
		Log.e(tag, "网络请求失败。错误码：" + errorNo + "，错误信息：" + msg);
	}
}
