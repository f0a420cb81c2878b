/*
 * Reads raw touch Y in dispatchTouchEvent and then passes each event on, so SwipeRefreshLayout's
 * own pull-down still works. When the finger lifts, canLoad decides whether the upward drag should
 * load more. The ListView is found lazily in onLayout. setLoading both blocks repeat loads and
 * adds or removes the footer, so a load happens only after setOnLoadListener, and each load lasts
 * until the caller calls setLoading(false).
 */
package com.evdatix.zhufenshenqi.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.evdatix.zhufenshenqi.R;

/**
 * 下拉刷新（SwipeRefreshLayout）加上拉加载更多：子ListView已到底部时再向上拉，
 * 显示“加载中”底部并回调OnLoadListener.onLoad()，调用者加载完后setLoading(false)。
 */
public class RefreshLayout extends SwipeRefreshLayout {

	private int mTouchSlop;// 滑动的最小距离
	private ListView mListView;
	private OnLoadListener mOnLoadListener;
	private View mListViewFooter;// ListView的加载中footer
	private int mYDown;// 按下时的y坐标
	/**
	 * Holds the last raw Y seen on down or move; ACTION_UP does not update it, so the drag
	 * distance comes from the last move.
	 */
	private int mLastY;// 抬起时的y坐标
	private boolean isLoading = false;// 是否在加载中

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Scaled to the screen density, so the same finger movement counts on every device.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Inflated once with no parent and reused, so each load adds and removes the same footer
		// view.
		mListViewFooter = LayoutInflater.from(context).inflate(
				R.layout.refresh_layout_footer, null, false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 初始化ListView对象
		if (mListView == null) {
			// Runs only while no ListView is known. The first ListView child is kept from then on;
			// if there is none, the search repeats on each layout. Until a list is found, isBottom
			// is false and setLoading only records the flag.
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof ListView) {
					mListView = (ListView) getChildAt(i);
					break;
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Marks the start of the drag. mLastY is reset too, so a tap with no move gives a
			// distance of zero.
			mYDown = (int) event.getRawY();
			mLastY = mYDown;
			break;
		case MotionEvent.ACTION_MOVE:
			mLastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// Checked before super handles the lift, using the last Y from ACTION_MOVE.
			if (canLoad()) {
				loadData();
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 到了底部、是上拉操作、不在加载和刷新中，才可加载更多
	 */
	private boolean canLoad() {
		// The drag must go upward by at least the touch slop. For example, down at 800, last move
		// at 760 and a slop of 16 give 40, which loads; a downward drag gives a negative distance.
		// isLoading blocks a second load until setLoading(false).
		return mOnLoadListener != null && isBottom() && !isLoading
				&& !isRefreshing() && (mYDown - mLastY) >= mTouchSlop;
	}

	private boolean isBottom() {
		// At the bottom when the last visible position equals the adapter's last index, for
		// example 19 with a 20-item adapter.
		return mListView != null && mListView.getAdapter() != null
				&& mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
	}

	private void loadData() {
		// The flag and footer are set before onLoad runs, so a listener that finishes at once and
		// calls setLoading(false) leaves the list in the right state.
		setLoading(true);
		mOnLoadListener.onLoad();
	}

	/**
	 * 显示或隐藏ListView底部的“加载中”
	 */
	public void setLoading(boolean loading) {
		isLoading = loading;
		// Before onLayout has found the list only the flag changes; no footer is added or removed.
		if (mListView == null) {
			return;
		}
		if (isLoading) {
			mListView.addFooterView(mListViewFooter);
		} else {
			mListView.removeFooterView(mListViewFooter);
			// Zeroing both points makes the drag distance 0, so a later lift without a fresh down
			// cannot start another load.
			mYDown = 0;
			mLastY = 0;
		}
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		mOnLoadListener = loadListener;
	}

	/**
	 * 加载更多的监听器
	 */
	public interface OnLoadListener {
		public void onLoad();
	}
}
