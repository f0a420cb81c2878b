/*
 * Wraps the dialog_my_progress layout in a Dialog. Callers get one from creatDialog, which applies
 * the MyProgressDialog style and keeps a touch outside from closing it. They can set the text
 * through setMessage.
 */
package com.evdatix.zhufenshenqi.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;

/**
 * 等待对话框：转圈和一行提示文字
 */
public class MyProgressDialog extends Dialog {

	private TextView progress_message;

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_my_progress);
		progress_message = (TextView) findViewById(R.id.progress_message);
	}

	public static MyProgressDialog creatDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context,
				R.style.MyProgressDialog);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Returns this so that creating the dialog, setting its text and showing it can be chained in
	 * one expression.
	 */
	public MyProgressDialog setMessage(String message) {
		progress_message.setText(message);
		return this;
	}
}
