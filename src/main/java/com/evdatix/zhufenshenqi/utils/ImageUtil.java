/*
 * Each size comes from the screen width or height by integer division. On a 1080-pixel-wide screen
 * the banner is 1080*2/5 = 432, the square image 540 and the circle background 720.
 */
package com.evdatix.zhufenshenqi.utils;

import android.content.Context;

/**
 * 按屏幕大小计算图片、控件的宽高（px）
 */
public class ImageUtil {

	/**
	 * 屏幕宽度
	 */
	public static int setScreenWidth(Context context) {
		return Util.getScreenWidth(context);
	}

	/**
	 * 轮播图（标题背景）高度：屏幕宽度的2/5
	 */
	public static int setBannerHeight(Context context) {
		return Util.getScreenWidth(context) * 2 / 5;
	}

	/**
	 * 正方形图片的边长：屏幕宽度的一半
	 */
	public static int setImageHeight(Context context) {
		return Util.getScreenWidth(context) / 2;
	}

	/**
	 * 屏幕高度的1/n
	 */
	public static int setImageHeight2(Context context, int n) {
		// n must not be 0; a 1920-pixel height with n = 4 gives 480.
		return Util.getScreenHeight(context) / n;
	}

	/**
	 * 个人动态页背景图高度：屏幕宽度的2/3
	 */
	public static int setCircleBgHeiht(Context context) {
		return Util.getScreenWidth(context) * 2 / 3;
	}
}
