package com.evdatix.zhufenshenqi.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

/**
 * Scroll listener for a ListView inside a swipe-refresh layout: pull-down refresh is enabled only
 * while the list shows its very top, so pulling down in the middle of the list scrolls it instead.
 */
public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

	private SwipeRefreshLayout mSwipeView;

	public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
		this.mSwipeView = swipeView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mSwipeView.setEnabled(isTop(view, view.getFirstVisiblePosition()));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mSwipeView.setEnabled(isTop(view, firstVisibleItem));
	}

	/**
	 * An empty list counts as the top.
	 */
	private boolean isTop(AbsListView view, int firstVisibleItem) {
		View firstView = view.getChildAt(0);
		return firstVisibleItem == 0 && (firstView == null || firstView.getTop() >= view.getPaddingTop());
	}
}
