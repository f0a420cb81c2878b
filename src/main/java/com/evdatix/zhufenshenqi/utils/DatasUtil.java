/*
 * Reads and writes four SharedPreferences files: User, FansRankCondition, FensLoadInfo and
 * MainActivity. Every write uses commit, so the value is stored before the method returns. Login
 * state depends only on User's Id. cleanUserData empties User, clearFensLoadInfo empties the
 * fan-count and ranking files, and neither touches MainActivity.
 */
package com.evdatix.zhufenshenqi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地数据（SharedPreferences）的读写
 */
public class DatasUtil {
	/** 登录用户信息 */
	private static final String USER = "User";
	/** 微信互粉排行的筛选条件 */
	private static final String FANS_RANK_CONDITION = "FansRankCondition";
	/** 加粉记录 */
	private static final String FENS_LOAD_INFO = "FensLoadInfo";
	/** 主界面状态 */
	private static final String MAIN_ACTIVITY = "MainActivity";

	/**
	 * 读取登录用户的信息，没有时返回""
	 */
	public static String getUserInfo(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	/**
	 * 保存登录用户的信息
	 */
	public static void saveUserInfo(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	/**
	 * 是否已登录：本地存有用户Id
	 */
	public static boolean isLogin(Context context) {
		String id = getUserInfo(context, "Id");
		// Both the empty string and the literal text "null" count as not logged in.
		return id.length() > 0 && !id.equals("null");
	}

	/**
	 * 退出登录时清空用户信息
	 */
	public static void cleanUserData(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
		// Clears every key in User, including Id, so isLogin returns false afterwards.
		preferences.edit().clear().commit();
	}

	/**
	 * 已加粉丝数
	 */
	public static int getHadAddFensNum(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(FENS_LOAD_INFO, Context.MODE_PRIVATE);
		return preferences.getInt("HadAddFensNum", 0);
	}

	/**
	 * 已加粉丝数增加number
	 */
	public static void changeFensNumState(Context context, int number) {
		SharedPreferences preferences = context.getSharedPreferences(FENS_LOAD_INFO, Context.MODE_PRIVATE);
		int num = preferences.getInt("HadAddFensNum", 0);
		// Adds to the stored count: a stored 5 with number 3 saves 8. A negative number lowers it.
		preferences.edit().putInt("HadAddFensNum", num + number).commit();
	}

	/**
	 * 保存微信互粉排行的筛选条件（IndustryId、CityId）
	 */
	public static void setFansRankCondition(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(FANS_RANK_CONDITION, Context.MODE_PRIVATE);
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * 退出登录时清除加粉记录和排行筛选条件
	 */
	public static void clearFensLoadInfo(Context context) {
		context.getSharedPreferences(FENS_LOAD_INFO, Context.MODE_PRIVATE).edit().clear().commit();
		// The MainActivity file and its ExitState are left as they were.
		context.getSharedPreferences(FANS_RANK_CONDITION, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * 记录主界面的退出状态
	 */
	public static void changeMainActivityExitState(Context context, boolean state) {
		SharedPreferences preferences = context.getSharedPreferences(MAIN_ACTIVITY, Context.MODE_PRIVATE);
		preferences.edit().putBoolean("ExitState", state).commit();
	}

	/**
	 * 本地保存的设备号，随每个请求发送
	 */
	public static String getAPPIDFromShare(Context context) {
		// Returns SystemMsgUtil's device key, which is created and stored on first use.
		return SystemMsgUtil.getSingleKey(context);
	}
}
