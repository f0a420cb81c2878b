/*
 * Clips ImageView's drawing to a circle. Each onDraw rebuilds the one reused Path for the current
 * size, clips the canvas to it, lets ImageView draw and then restores the canvas.
 */
package com.evdatix.zhufenshenqi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片只画在以控件中心为圆心、短边为直径的圆内
 */
public class RoundImageView extends ImageView {

	private Path clipPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		clipPath.reset();
		// For a 120 by 80 view the circle is centred at (60, 40) with radius 40, so 20 pixels are
		// cut off on the left and on the right.
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Saving and restoring confines the clip to the image; without it, anything drawn later on
		// this canvas would be clipped too.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
