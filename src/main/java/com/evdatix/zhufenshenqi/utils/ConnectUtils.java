/*
 * Performs a blocking request on HttpURLConnection with the same AppId, ts, sign and DeviceId
 * headers that ApiClientUtil sends. It writes the JSON body when there is one and reads the whole
 * response back as a String. Both public methods simply delegate to getResponceString.
 */
package com.evdatix.zhufenshenqi.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;

/**
 * 同步的网络请求：请求体为JSON字符串，返回服务器返回的字符串。需在子线程中调用。
 */
public class ConnectUtils {

	public static String getResponceString1(Context context, String url, String method, String json)
			throws IOException {
		return getResponceString(context, url, method, json);
	}

	public static String getResponceString2(Context context, String url, String method, String json)
			throws IOException {
		return getResponceString(context, url, method, json);
	}

	private static String getResponceString(Context context, String url, String method, String json)
			throws IOException {
		String ts = System.currentTimeMillis() + "";
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setRequestProperty("AppId", "YOUR_APP_ID");
			conn.setRequestProperty("ts", ts);
			conn.setRequestProperty("sign", MD5Utils.toMd5("YOUR_APP_SECRET-" + ts));
			conn.setRequestProperty("DeviceId", SystemMsgUtil.getSingleKey(context));
			// A null json sends no body at all, as a plain GET needs.
			if (json != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			InputStream in;
			// For status codes of 400 and above getInputStream would throw, so the error stream is
			// read instead and the server's error body still reaches the caller.
			if (conn.getResponseCode() >= 400) {
				in = conn.getErrorStream();
			} else {
				in = conn.getInputStream();
			}
			// getErrorStream can return null when there is no body, and the caller then gets "".
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			// Decodes as UTF-8 whatever charset the response declares.
			return bos.toString("UTF-8");
		} finally {
			// The finally block disconnects on a normal return, on the early "" return and on an
			// exception.
			conn.disconnect();
		}
	}
}
