/*
 * Inflates dialog_my, fills in the message and sends clicks of both buttons to the one listener,
 * which has to tell them apart by view id. The six-argument constructor runs the four-argument one
 * first, so the button fields are found before it relabels them.
 */
package com.evdatix.zhufenshenqi.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.connect.MyDialogListener;

/**
 * 确认对话框：一条提示和两个按钮（dialog_button1 确定，dialog_button2 取消）。
 * 按钮的点击交给listener处理，对话框不自行关闭。
 */
public class MyDialog extends Dialog {

	private TextView dialog_message;
	private Button dialog_button1;
	private Button dialog_button2;

	public MyDialog(Context context, String message, int theme,
			MyDialogListener listener) {
		super(context, theme);
		// The layout must be set before the findViewById lookups below; without it they find
		// nothing and setText fails.
		setContentView(R.layout.dialog_my);
		dialog_message = (TextView) findViewById(R.id.dialog_message);
		dialog_button1 = (Button) findViewById(R.id.dialog_button1);
		dialog_button2 = (Button) findViewById(R.id.dialog_button2);
		dialog_message.setText(message);
		dialog_button1.setOnClickListener(listener);
		dialog_button2.setOnClickListener(listener);
	}

	/**
	 * 按钮文字由调用者指定（如版本过低时的“立即更新”、“取消”）
	 */
	public MyDialog(Context context, int theme, MyDialogListener listener,
			String message, String button1Text, String button2Text) {
		this(context, message, theme, listener);
		dialog_button1.setText(button1Text);
		dialog_button2.setText(button2Text);
	}
}
