// A small stand-in for Handmark's com.handmark.pulltorefresh.library.PullToRefreshScrollView (the
// library cannot be had): a PullToRefreshBase around a ScrollView; the child written inside it in a
// layout becomes the ScrollView's child.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs);
	}
}
