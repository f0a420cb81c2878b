/*
 * Provides screen size, current timestamps, relative-time text, date-to-timestamp conversion, and
 * parsing and comparison of version names.
 */
package com.evdatix.zhufenshenqi.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class Util {
	/** 日期格式 */
	public static final String TEMP_ONE = "yyyy-MM-dd HH:mm:ss";

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 当前时间的10位时间戳（秒）
	 */
	public static String getCurrentTimeTop10() {
		return System.currentTimeMillis() / 1000 + "";
	}

	/**
	 * 按格式得到当前时间
	 */
	public static String getCurrentTime(String format) {
		// Uses a new formatter with the default locale and time zone on each call, so no instance
		// is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}

	/**
	 * 两个时间（TEMP_ONE格式）之差，如“3分钟前”
	 * @param date 较早的时间
	 * @param now 当前时间
	 */
	public static String getDatePoor(String date, String now) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(TEMP_ONE);
		// Both strings must match TEMP_ONE; otherwise ParseException goes to the caller.
		long diff = sdf.parse(now).getTime() - sdf.parse(date).getTime();
		long minute = diff / (60 * 1000);
		long hour = minute / 60;
		long day = hour / 24;
		// The largest whole unit wins, with truncation: a 90-minute gap gives hour 1 and "1小时前". A
		// gap under one minute, or one where now is earlier than date, gives "刚刚".
		if (day > 0) {
			return day + "天前";
		} else if (hour > 0) {
			return hour + "小时前";
		} else if (minute > 0) {
			return minute + "分钟前";
		}
		return "刚刚";
	}

	/**
	 * 日期转10位时间戳（秒），日期无法解析时返回""
	 */
	public static String date2TimeStamp(String date, String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// Parsed in the default time zone; the milliseconds are truncated to whole seconds.
			return sdf.parse(date).getTime() / 1000 + "";
		} catch (ParseException e) {
			Log.e("Util", "日期解析失败：" + date);
			return "";
		}
	}

	/**
	 * 当前应用的版本名，取不到时返回""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 版本号"x.y.z"转为各段数字
	 */
	public static int[] chartStr(String version) {
		String[] parts = version.split("\\.");
		int[] nums = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Drops every non-digit, so "2.1b" gives [2, 1], "1.2.10" gives [1, 2, 10], and a part
			// with no digits counts as 0.
			String digits = parts[i].replaceAll("[^0-9]", "");
			nums[i] = digits.length() > 0 ? Integer.parseInt(digits) : 0;
		}
		return nums;
	}

	/**
	 * 版本a是否高于版本b（参数由chartStr得到）
	 */
	public static boolean aVb(int[] a, int[] b) {
		int length = Math.max(a.length, b.length);
		for (int i = 0; i < length; i++) {
			// A missing part counts as 0, so [1, 2] and [1, 2, 0] are equal. Parts compare as
			// numbers, so [1, 10] is higher than [1, 9].
			int x = i < a.length ? a[i] : 0;
			int y = i < b.length ? b[i] : 0;
			if (x != y) {
				return x > y;
			}
		}
		// Equal versions return false; only a strictly higher a returns true.
		return false;
	}
}
