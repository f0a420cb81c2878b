/*
 * Three-button action popup whose buttons are fixed TextViews from popup_sns_window3. itemViews
 * and mActionItems are matched by index: update() draws item i on button i, and onClick reports
 * item i with index i. The constructor fills the three default items and calls update() once.
 * showPopupWindow places the popup beside an anchor, or closes it if it is already open.
 */
package com.evdatix.show.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动列表的操作弹窗：0 赞、1 评论、2 收藏。
 * 调用者可改动getmActionItems()中的标题和图标，再调用update()刷新到弹窗上；
 * 点击某项时关闭弹窗，并把该项和位置交给OnItemClickListener。
 */
public class SnsPopupWindow3 extends PopupWindow implements View.OnClickListener {

	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	/**
	 * Its length of three bounds the loops in update() and onClick, so mActionItems must hold at
	 * least three entries.
	 */
	private TextView[] itemViews = new TextView[3];
	private OnItemClickListener mItemClickListener;

	public SnsPopupWindow3(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.popup_sns_window3, null);
		itemViews[0] = (TextView) view.findViewById(R.id.sns_popup_zan);
		itemViews[1] = (TextView) view.findViewById(R.id.sns_popup_comment);
		itemViews[2] = (TextView) view.findViewById(R.id.sns_popup_collect);
		for (TextView itemView : itemViews) {
			itemView.setOnClickListener(this);
		}
		mActionItems.add(new ActionItem(context.getResources().getDrawable(
				R.drawable.icon_sns_zan), "赞"));
		mActionItems.add(new ActionItem(context.getResources().getDrawable(
				R.drawable.sns_popup_comment), "评论"));
		mActionItems.add(new ActionItem(context.getResources().getDrawable(
				R.drawable.sns_popup_collect), "收藏"));
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 设置背景后点击弹窗外部和返回键可关闭弹窗
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		update();
	}

	public List<ActionItem> getmActionItems() {
		return mActionItems;
	}

	public void setmItemClickListener(OnItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}

	/**
	 * 把各项的标题和图标显示到弹窗上
	 */
	@Override
	public void update() {
		for (int i = 0; i < itemViews.length; i++) {
			ActionItem item = mActionItems.get(i);
			itemViews[i].setText(item.mTitle);
			itemViews[i].setCompoundDrawablesWithIntrinsicBounds(item.mDrawable,
					null, null, null);
		}
		super.update();
	}

	/**
	 * 在anchor左侧、与anchor垂直居中弹出；已显示时再点则关闭
	 */
	public void showPopupWindow(View anchor) {
		if (isShowing()) {
			dismiss();
			return;
		}
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		View view = getContentView();
		// The popup is WRAP_CONTENT and not shown yet, so it is measured unconstrained to get its
		// natural size for placement.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// x puts the popup's right edge on the anchor's left edge, and y centres the two
		// vertically; for example, an anchor at y=500 with height 60 and a popup of height 40
		// gives 500 + (60 - 40) / 2 = 510.
		showAtLocation(anchor, Gravity.NO_GRAVITY,
				location[0] - view.getMeasuredWidth(), location[1]
						+ (anchor.getHeight() - view.getMeasuredHeight()) / 2);
	}

	@Override
	public void onClick(View v) {
		// The popup is closed before the callback runs; the loop finds the tapped button's index
		// by comparing view references.
		dismiss();
		for (int i = 0; i < itemViews.length; i++) {
			if (itemViews[i] == v) {
				mItemClickListener.onItemClick(mActionItems.get(i), i);
			}
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(ActionItem item, int position);
	}
}
