/*
 * Queues an APK download with the system DownloadManager, which runs it in the background and
 * shows a notification while it runs and when it completes.
 */
package com.evdatix.zhufenshenqi.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownLoadUtil {

	/**
	 * 后台下载新版本的安装包
	 */
	public static void downloadVersionApk(Context context, String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// Uses the app's own label as the notification title.
		request.setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
		request.setDescription("正在下载新版本");
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// Saved as zhufenshenqi.apk in the public Downloads folder.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "zhufenshenqi.apk");
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download Id that enqueue returns is not kept, so this method offers no way to track
		// or cancel the download.
		manager.enqueue(request);
	}
}
