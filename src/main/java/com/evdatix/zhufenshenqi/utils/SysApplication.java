/*
 * A lazily created singleton that keeps a list of activities. Screens register with addActivity,
 * and exit finishes each one not already finishing, then empties the list.
 */
package com.evdatix.zhufenshenqi.utils;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * 记录打开的Activity，exit()时全部关闭以退出应用
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private SysApplication() {
	}

	/**
	 * The method is synchronized, so concurrent first calls cannot create two instances.
	 */
	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// exit is the only place that removes entries, so without this clear the list would keep
		// finished activities.
		activityList.clear();
	}
}
