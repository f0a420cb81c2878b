/*
 * Redeclares View.OnClickListener's single method under its own type and adds nothing more.
 */
package com.evdatix.zhufenshenqi.connect;

import android.view.View;

/**
 * 版本更新对话框按钮的点击监听
 */
public interface MyVersionListener extends View.OnClickListener {

	@Override
	void onClick(View v);
}
