// A small stand-in for Handmark's com.handmark.pulltorefresh.library.PullToRefreshBase (the library
// cannot be had): a FrameLayout around one scrolling view. Dragging down while the view is at its
// top, or up while it is at its bottom, moves the view with the finger; letting go past a threshold
// calls the OnRefreshListener2. No header or footer row is added to the wrapped view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<V extends View> extends FrameLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The view follows the finger at half its speed, as in the original. */
	private static final float FRICTION = 2.0f;
	/** How far (dp) the view must have moved when the finger lifts to start a refresh. */
	private static final int REFRESH_DISTANCE_DP = 48;

	private static final int PULL_NONE = 0;
	private static final int PULL_START = 1;
	private static final int PULL_END = 2;

	private final V mRefreshableView;
	private final int mTouchSlop;
	private final float mRefreshDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<V> mOnRefreshListener2;
	private boolean mRefreshing;
	private int mPull = PULL_NONE;
	private float mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
		mRefreshableView = createRefreshableView(context, attrs);
		// The attributes (dividers, fillViewport ...) go to the wrapped view too, but not the id:
		// findViewById must keep finding this wrapper.
		mRefreshableView.setId(View.NO_ID);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract V createRefreshableView(Context context, AttributeSet attrs);

	public final V getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<V> listener) {
		mOnRefreshListener2 = listener;
	}

	/** Ends the refresh started by a pull; a new pull can start another one. */
	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	/** Views written inside this element in a layout go into the wrapped view (e.g. the ScrollView's child). */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (!(mRefreshableView instanceof ViewGroup)) {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mPull = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(event.getY() - mInitialY);
		}
		return false;
	}

	/** Gets the touches the wrapped view leaves (e.g. an empty list) and those after a pull started. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mPull = PULL_NONE;
			return mMode != Mode.DISABLED && !mRefreshing;
		case MotionEvent.ACTION_MOVE:
			float diff = event.getY() - mInitialY;
			if (mPull == PULL_NONE && !startPull(diff)) {
				return true;
			}
			float offset = diff / FRICTION;
			mRefreshableView.setTranslationY(mPull == PULL_START ? Math.max(0, offset) : Math.min(0, offset));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPull == PULL_NONE) {
				return false;
			}
			int pull = mPull;
			mPull = PULL_NONE;
			float moved = Math.abs(mRefreshableView.getTranslationY());
			mRefreshableView.setTranslationY(0);
			if (event.getActionMasked() == MotionEvent.ACTION_UP && moved >= mRefreshDistance) {
				refresh(pull);
			}
			return true;
		}
		return false;
	}

	/** Starts a pull when the finger moved past the touch slop toward an edge the view has reached. */
	private boolean startPull(float diff) {
		if (mRefreshing || mPull != PULL_NONE) {
			return mPull != PULL_NONE;
		}
		if (diff > mTouchSlop && mMode.permitsPullFromStart() && !mRefreshableView.canScrollVertically(-1)) {
			mPull = PULL_START;
		} else if (diff < -mTouchSlop && mMode.permitsPullFromEnd() && !mRefreshableView.canScrollVertically(1)) {
			mPull = PULL_END;
		}
		return mPull != PULL_NONE;
	}

	private void refresh(int pull) {
		if (mOnRefreshListener2 == null) {
			return;
		}
		mRefreshing = true;
		if (pull == PULL_START) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		} else {
			mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}
}
