/*
 * Decodes an image scaled down for about 480x800 in two passes. The first pass reads only the
 * size, calculateInSampleSize picks the factor, and the second pass decodes the pixels.
 */
package com.evdatix.zhufenshenqi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtil {

	/**
	 * 按480x800缩小后读取图片
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 计算缩小的倍数
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// Images already within both limits keep a factor of 1.
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			// Takes the smaller ratio so that neither side ends far below the target. A 3000-wide,
			// 4000-high image gives a height ratio of 5 and a width ratio of round(6.25) = 6, so 5
			// is used, giving about 600x800.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
}
