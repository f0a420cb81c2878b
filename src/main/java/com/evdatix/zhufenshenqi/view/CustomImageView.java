/*
 * Gives list-row avatars the circle clip of RoundImageView and adds no behaviour of its own; each
 * constructor only forwards its arguments.
 */
package com.evdatix.zhufenshenqi.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 列表中的圆形头像（粉丝排行、有价值资讯、名片详情）
 */
public class CustomImageView extends RoundImageView {

	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
