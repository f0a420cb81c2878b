/*
 * CirclePresenter calls these methods only after the server accepts an action (or at once when it
 * has no Context), one call per accepted request, passing the position or Id that the request
 * carried.
 */
package com.evdatix.zhufenshenqi.mvp.view;

import com.evdatix.zhufenshenqi.bean.User;

/**
 * CirclePresenter的操作成功后，由列表（适配器）更新显示
 */
public interface ICircleViewUpdateListener {

	public void update2DeleteCircle(String circleId);

	public void update2AddFavorite(int circlePosition);

	/**
	 * favortId is the value the caller gave to deleteFavort, returned unchanged.
	 */
	public void update2DeleteFavort(int circlePosition, String favortId);

	/**
	 * @param type 0 评论圈子，1 回复replyUser的评论
	 * @param commentId 服务器返回的新评论Id
	 * @param content 发送的评论内容
	 */
	public void update2AddComment(int circlePosition, int type,
			User replyUser, String commentId, String content);

	public void update2DeleteComment(int circlePosition, String commentId);

	/**
	 * 需要显示收藏状态的列表另外实现此接口，收藏成功后回调
	 */
	public interface CollectListener {
		/**
		 * Kept separate from the outer interface, so CirclePresenter checks for it with instanceof
		 * before calling.
		 */
		public void update2AddCollect(int circlePosition);
	}
}
