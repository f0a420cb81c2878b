/*
 * Builds the update dialog. The constructor binds it to the given activity, inflates
 * dialog_my_verson and writes the version line and the update log. Clicks of both buttons go to
 * the listener, which tells them apart by id.
 */
package com.evdatix.zhufenshenqi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.connect.MyVersionListener;

/**
 * 版本更新对话框：显示新版本号和更新说明；version_button1 更新，version_button2 取消，
 * 点击交给listener处理（由调用者开始下载并关闭对话框）。
 */
public class MyVersonDialog extends Dialog {

	public MyVersonDialog(Context context, String versionName,
			String updateLog, MyVersionListener listener,
			Activity activity) {
		super(context, R.style.Mydialog);
		// setOwnerActivity lets code holding the dialog reach this activity through
		// getOwnerActivity, separately from the context passed to super.
		setOwnerActivity(activity);
		setContentView(R.layout.dialog_my_verson);
		((TextView) findViewById(R.id.verson_name)).setText("发现新版本："
				+ versionName);
		((TextView) findViewById(R.id.verson_log)).setText(updateLog);
		findViewById(R.id.version_button1).setOnClickListener(listener);
		findViewById(R.id.version_button2).setOnClickListener(listener);
	}
}
