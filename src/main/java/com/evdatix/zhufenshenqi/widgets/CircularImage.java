/*
 * Gives the publisher avatar the circle clip of RoundImageView and adds no behaviour of its own;
 * each constructor only forwards its arguments.
 */
package com.evdatix.zhufenshenqi.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.evdatix.zhufenshenqi.view.RoundImageView;

/**
 * 产品详情中发布者的圆形头像
 */
public class CircularImage extends RoundImageView {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
