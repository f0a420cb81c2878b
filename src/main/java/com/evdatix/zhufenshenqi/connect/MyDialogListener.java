/*
 * Default click handling for dialog buttons that only logs the clicked view's id and does nothing
 * else.
 */
package com.evdatix.zhufenshenqi.connect;

import android.util.Log;
import android.view.View;

/**
 * 对话框按钮的点击监听，子类重写onClick处理各按钮
 */
public class MyDialogListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		Log.i("MyDialogListener", "点击了对话框按钮：" + v.getId());
	}
}
