package com.evdatix.zhufenshenqi.bean;

import android.graphics.drawable.Drawable;

/**
 * An action of a popup menu: its icon and title. Both fields are public because callers change
 * them in place and then ask the popup to update.
 */
public class ActionItem {

	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Drawable drawable, CharSequence title) {
		this.mDrawable = drawable;
		this.mTitle = title;
	}
}
