/*
 * Returns a device key that stays the same once stored. It is read from the Device preferences
 * and, on first use, taken from ANDROID_ID or a new UUID and saved there.
 */
package com.evdatix.zhufenshenqi.utils;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class SystemMsgUtil {

	/**
	 * 获取设备唯一标识：第一次取ANDROID_ID（取不到时生成一个UUID），存入本地后一直使用同一个值
	 */
	public static String getSingleKey(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("Device", Context.MODE_PRIVATE);
		String key = preferences.getString("DeviceId", "");
		// A stored key always wins, so a later change of ANDROID_ID has no effect.
		if (key.length() > 0) {
			return key;
		}
		key = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (key == null || key.length() <= 0) {
			// A random UUID without dashes, 32 hex characters.
			key = UUID.randomUUID().toString().replace("-", "");
		}
		preferences.edit().putString("DeviceId", key).commit();
		return key;
	}
}
