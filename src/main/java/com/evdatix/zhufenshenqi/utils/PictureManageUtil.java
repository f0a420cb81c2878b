/*
 * Decodes a small thumbnail, reads a photo's EXIF orientation and rotates a bitmap. Together they
 * can decode a file, take its degree from the same path and rotate the result upright.
 */
package com.evdatix.zhufenshenqi.utils;

import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

public class PictureManageUtil {

	/**
	 * 读取压缩后的图片（缩略图大小）
	 */
	public static Bitmap getCompressBm(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Targets about 100x100: a 1200x1600 photo gives ratios 12 and 16, and the smaller, 12, is
		// used.
		options.inSampleSize = PictureUtil.calculateInSampleSize(options, 100, 100);
		options.inJustDecodeBounds = false;
		// decodeFile returns null when the file cannot be decoded.
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 从EXIF读取照片的旋转角度（0、90、180、270）
	 */
	public static int getCameraPhotoOrientation(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Normal, flipped and transposed orientations all leave the degree at 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			// Unreadable EXIF data is treated as no rotation.
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片，bitmap为null时返回null
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (bitmap == null || degree == 0) {
			// For degree 0 the same instance is returned, with no copy made.
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Filtering smooths the result; for 90 and 270 the width and height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
