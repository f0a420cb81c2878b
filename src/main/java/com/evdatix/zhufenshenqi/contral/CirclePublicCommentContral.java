/*
 * Holds the comment target between showing the input bar and sending. editTextBodyVisible records
 * the presenter, position, comment type and reply user, and the send click reads them back. So
 * setmListView must run before editTextBodyVisible, which reads the list's children, and a VISIBLE
 * call must come before any send, or the presenter is still null. handleListViewScroll relies on
 * the row height captured in that call.
 */
package com.evdatix.zhufenshenqi.contral;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.bean.User;
import com.evdatix.zhufenshenqi.mvp.presenter.CirclePresenter;
import com.evdatix.zhufenshenqi.utils.CommonUtils;
import com.evdatix.zhufenshenqi.utils.LogUtils;

/**
 * 底部评论框：显示/隐藏评论框和输入法，发送评论（CirclePresenter.addComment），
 * 并滚动列表使被评论的圈子停在评论框上方。
 * 发送时清空输入框；发送的内容随评论成功的回调交给列表。
 */
public class CirclePublicCommentContral {

	private Context mContext;
	private LinearLayout mEditTextBody;
	private EditText mEditText;
	private TextView mSendTv;
	private ListView mListView;

	private CirclePresenter mCirclePresenter;
	private int mCirclePosition;// 被评论的圈子在列表数据中的位置
	private int mCommentType;// 0 评论圈子，1 回复评论
	private User mReplyUser;// 被回复的用户
	/**
	 * Measured when the bar is shown, while the row is still on screen; the later scroll uses it
	 * to put the row's bottom edge at the bar's top.
	 */
	private int mSelectCircleItemH;// 被评论的圈子条目的高度

	public CirclePublicCommentContral(Context context, LinearLayout editTextBody,
			EditText editText, TextView sendTv) {
		mContext = context;
		mEditTextBody = editTextBody;
		mEditText = editText;
		mSendTv = sendTv;
		mSendTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// trim makes a comment of only spaces count as empty, so it is rejected.
				String content = getEditTextString().trim();
				if (TextUtils.isEmpty(content)) {
					LogUtils.showCenterToast(mContext, "评论内容不能为空...");
					return;
				}
				mCirclePresenter.addComment(mCirclePosition, mCommentType,
						mReplyUser, content);
				clearEditText();
				// Hiding passes the current target back in, so the stored fields stay the same
				// while the bar and keyboard close.
				editTextBodyVisible(View.GONE, mCirclePresenter,
						mCirclePosition, mCommentType, mReplyUser, 0);
			}
		});
	}

	public void setmListView(ListView listView) {
		mListView = listView;
	}

	/**
	 * 显示或隐藏评论框，并记下要评论的圈子
	 */
	public void editTextBodyVisible(int visibility, CirclePresenter presenter,
			int circlePosition, int commentType, User replyUser,
			int commentPosition) {
		mCirclePresenter = presenter;
		mCirclePosition = circlePosition;
		mCommentType = commentType;
		mReplyUser = replyUser;
		// Converts the data position to a child index. For example, position 5 with one header and
		// first visible position 3 gives child 3. A row that is off screen gives null, and then
		// the previous height is kept.
		View selectCircleItem = mListView.getChildAt(circlePosition
				+ mListView.getHeaderViewsCount()
				- mListView.getFirstVisiblePosition());
		if (selectCircleItem != null) {
			mSelectCircleItemH = selectCircleItem.getHeight();
		}
		mEditTextBody.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			mEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			CommonUtils.hideSoftInput(mContext, mEditText);
		}
	}

	/**
	 * 输入法高度变化后，把被评论的圈子滚动到评论框上方
	 */
	public void handleListViewScroll() {
		if (mEditTextBody.getVisibility() != View.VISIBLE) {
			return;
		}
		Rect r = new Rect();
		mListView.getWindowVisibleDisplayFrame(r);// 输入法之上的可见区域
		int[] location = new int[2];
		mListView.getLocationOnScreen(location);
		// 列表中可见部分的底部（评论框之上）
		int visibleBottom = r.bottom - location[1] - mEditTextBody.getHeight();
		mListView.setSelectionFromTop(
				mCirclePosition + mListView.getHeaderViewsCount(),
				visibleBottom - mSelectCircleItemH);
	}

	public String getEditTextString() {
		return mEditText.getText().toString();
	}

	public void clearEditText() {
		mEditText.setText("");
	}
}
