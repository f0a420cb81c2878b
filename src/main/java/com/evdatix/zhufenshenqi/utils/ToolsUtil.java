/*
 * Starts activities by class and optionally finishes the current one. activitySkip2 sends users
 * who are not logged in to LoginActivity instead of the requested screen. getImageList turns
 * ImageViewId items into their URL strings.
 */
package com.evdatix.zhufenshenqi.utils;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.bean.ImageViewId;

public class ToolsUtil {

	/**
	 * 界面跳转
	 * @param isFinish 是否关闭当前界面
	 */
	public static void activitySkip(Context context, Class<?> cls, boolean isFinish) {
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
		// Finishing happens only when the context is an Activity; any other context just starts
		// the new screen.
		if (isFinish && context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * 跳转到用户自己的界面，未登录时跳转到登录界面
	 * @param isFinish 是否关闭当前界面
	 */
	public static void activitySkip2(Context context, Class<?> cls, boolean isFinish) {
		if (DatasUtil.isLogin(context)) {
			activitySkip(context, cls, isFinish);
		} else {
			LogUtils.showCenterToast(context, "您还没有登录,请登录");
			// isFinish still applies when redirecting to the login screen.
			activitySkip(context, LoginActivity.class, isFinish);
		}
	}

	/**
	 * 界面跳转（增值消息），与activitySkip相同
	 * @param isFinish 是否关闭当前界面
	 */
	public static void activitySkip3(Context context, Class<?> cls, boolean isFinish) {
		activitySkip(context, cls, isFinish);
	}

	/**
	 * 取出图片的链接
	 */
	public static List<String> getImageList(List<ImageViewId> list) {
		List<String> urls = new ArrayList<String>();
		if (list == null) {
			// A null list gives an empty list instead of throwing.
			return urls;
		}
		for (int i = 0; i < list.size(); i++) {
			urls.add(list.get(i).getImageUrl());
		}
		return urls;
	}
}
