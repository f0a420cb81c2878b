/*
 * Adds nothing to ListViewForScrollView: every constructor forwards its arguments, so measuring
 * and scrolling behave exactly as in that class.
 */
package com.evdatix.zhufenshenqi.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 弹窗中的省/市列表，与ListViewForScrollView一样按全部条目撑开高度
 */
public class MyListView extends ListViewForScrollView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
