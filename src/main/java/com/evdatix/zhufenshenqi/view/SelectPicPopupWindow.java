/*
 * Builds a full-width popup from popup_select_pic. The photo and album buttons go to the caller's
 * listener, which tells them apart by id, while the cancel button dismisses the popup from an
 * inner listener. The constructor sets content, size, focus and background, ready for the caller
 * to show it.
 */
package com.evdatix.zhufenshenqi.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evdatix.zhufenshenqi.R;

/**
 * 选择图片的底部弹窗：拍照（btn_take_photo）、从相册选择（btn_pick_photo）由调用者的监听处理，取消关闭弹窗
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		// Inflated without a parent, so the root size given in the layout is not applied; setWidth
		// and setHeight below set it instead.
		View mMenuView = LayoutInflater.from(context).inflate(
				R.layout.popup_select_pic, null);
		mMenuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dismiss();
					}
				});
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus lets the popup receive key events, which the back key needs to close it.
		setFocusable(true);
		// 设置背景后点击弹窗外部和返回键可关闭弹窗
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
