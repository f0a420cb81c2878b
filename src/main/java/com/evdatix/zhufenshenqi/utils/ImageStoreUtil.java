/*
 * Stores bitmaps as PNG files on external storage and tells whether a name is already stored. Both
 * methods build the path through getImageFile, so they always agree on where a name lives. After a
 * write, a media-scanner broadcast makes the new file visible to gallery apps.
 */
package com.evdatix.zhufenshenqi.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

/**
 * 图片保存到手机存储：<外部存储>/ZhuFenShenQi/<name>.png
 */
public class ImageStoreUtil {
	private static final String DIR = "ZhuFenShenQi";

	private static File getImageFile(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), DIR);
		return new File(dir, name + ".png");
	}

	/**
	 * 保存图片，并通知图库
	 */
	public static void saveMyBitmap(Context context, Bitmap bitmap, String name) throws IOException {
		File file = getImageFile(name);
		File dir = file.getParentFile();
		// Creates the folder only when it is missing; if that fails, an IOException is thrown
		// before any file is opened.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建文件夹：" + dir);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			// The stream is closed even when compress throws.
			out.close();
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/**
	 * 图片是否已保存
	 */
	public static boolean isImageExits(String name) {
		// Checks by name only; saving under an existing name overwrites that file.
		return getImageFile(name).exists();
	}
}
