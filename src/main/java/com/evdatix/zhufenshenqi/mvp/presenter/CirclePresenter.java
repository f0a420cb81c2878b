/*
 * Sends the circle actions a list offers to the server and, once the server accepts one, tells the
 * view to change its rows. Each public action builds an anonymous Request. Its fill adds the
 * action's own fields and its done calls the matching view update, and the Request is then handed
 * to send. send adds the current user's Id, posts through ApiClientUtil and runs done only when
 * the response's Code is "0". Actions that take a position read mDatas, so setDatas has to be
 * called before them; deleteComment and deleteCircle need only their Id.
 */
package com.evdatix.zhufenshenqi.mvp.presenter;

import android.content.Context;
import android.util.Log;

import com.evdatix.zhufenshenqi.bean.CircleItem;
import com.evdatix.zhufenshenqi.bean.User;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.mvp.view.ICircleViewUpdateListener;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子的操作：赞、取消赞、评论、删除评论、收藏、删除圈子。
 * 以当前用户（"User"/"Id"）提交到服务器，返回Code为"0"后回调ICircleViewUpdateListener更新列表；
 * circlePosition是setDatas所给列表中的位置。
 * 没有Context时（InteractionAdapter的固定示例行，服务器上没有这些圈子）直接回调更新列表。
 */
public class CirclePresenter {
	private static final String TAG = "CirclePresenter";

	/**
	 * Null when built with the one-argument constructor; send then skips the network and calls
	 * done at once.
	 */
	private Context mContext;
	private ICircleViewUpdateListener mView;
	/**
	 * Held by reference from setDatas, so positions index into whatever that list holds when fill
	 * runs.
	 */
	private List<CircleItem> mDatas;

	public CirclePresenter(ICircleViewUpdateListener view) {
		mView = view;
	}

	public CirclePresenter(Context context, ICircleViewUpdateListener view) {
		mContext = context;
		mView = view;
	}

	/**
	 * 列表显示的圈子，circlePosition按此列表取圈子Id
	 */
	public void setDatas(List<CircleItem> datas) {
		mDatas = datas;
	}

	/**
	 * 点赞
	 */
	public void addFavort(final int circlePosition) {
		send(ServicePort.POST_ZAN, new Request() {
			@Override
			void fill(AjaxParams params) {
				// fill runs inside send before the post, so the Id is read at the moment of the
				// tap.
				params.put("MomentId", mDatas.get(circlePosition).getId());
			}

			@Override
			void done(String data) {
				mView.update2AddFavorite(circlePosition);
			}
		});
	}

	/**
	 * 取消赞
	 */
	public void deleteFavort(final int circlePosition, final String favortId) {
		send(ServicePort.CANCLE_ZAN, new Request() {
			@Override
			void fill(AjaxParams params) {
				params.put("MomentId", mDatas.get(circlePosition).getId());
			}

			@Override
			void done(String data) {
				// favortId goes only to the view; the request identifies the like by MomentId plus
				// the UserId that send adds.
				mView.update2DeleteFavort(circlePosition, favortId);
			}
		});
	}

	/**
	 * 发表评论：type 0 评论圈子（对象为圈子的发布者），1 回复replyUser
	 */
	public void addComment(final int circlePosition, final int type,
			final User replyUser, final String content) {
		send(ServicePort.POST_COMMENT, new Request() {
			@Override
			void fill(AjaxParams params) {
				CircleItem circle = mDatas.get(circlePosition);
				params.put("MomentId", circle.getId());
				// type is never sent: only a non-null replyUser changes ToUserId, and otherwise
				// the comment goes to the circle's author.
				params.put("ToUserId", replyUser != null ? replyUser.getId()
						: circle.getUser().getId());
				params.put("Content", content);
			}

			@Override
			void done(String data) {
				// Data是新评论的Id
				mView.update2AddComment(circlePosition, type, replyUser, data, content);
			}
		});
	}

	/**
	 * 删除评论
	 */
	public void deleteComment(final int circlePosition, final String commentId) {
		send(ServicePort.DELETE_COMMENT, new Request() {
			@Override
			void fill(AjaxParams params) {
				params.put("CommentId", commentId);
			}

			@Override
			void done(String data) {
				mView.update2DeleteComment(circlePosition, commentId);
			}
		});
	}

	/**
	 * 收藏圈子
	 */
	public void addCollect(final int circlePosition) {
		send(ServicePort.POST_COLLECTION, new Request() {
			@Override
			void fill(AjaxParams params) {
				params.put("MomentId", mDatas.get(circlePosition).getId());
			}

			@Override
			void done(String data) {
				// Views that do not implement CollectListener still send the request but get no
				// update.
				if (mView instanceof ICircleViewUpdateListener.CollectListener) {
					((ICircleViewUpdateListener.CollectListener) mView)
							.update2AddCollect(circlePosition);
				}
			}
		});
	}

	/**
	 * 删除圈子
	 */
	public void deleteCircle(final String circleId) {
		send(ServicePort.DELETE_CIRCLE, new Request() {
			@Override
			void fill(AjaxParams params) {
				params.put("MomentId", circleId);
			}

			@Override
			void done(String data) {
				// Passes the Id, not a position, so the view has to find the row itself.
				mView.update2DeleteCircle(circleId);
			}
		});
	}

	/**
	 * 一次操作：要提交的参数，和成功后对列表的更新
	 */
	private abstract class Request {
		/**
		 * Runs after UserId is put into params, and before posting.
		 */
		abstract void fill(AjaxParams params);

		/**
		 * Receives the response's Data as optString returns it ("" when absent), or null when
		 * there is no Context.
		 */
		abstract void done(String data);
	}

	private void send(String url, final Request request) {
		if (mContext == null) {
			request.done(null);
			return;
		}
		AjaxParams params = new AjaxParams();
		// getUserInfo returns "" when no Id is stored, and that empty value is still sent.
		params.put("UserId", DatasUtil.getUserInfo(mContext, "Id"));// 当前用户的ID
		request.fill(params);
		ApiClientUtil api = new ApiClientUtil();
		api.Post(mContext, url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On a network failure done is not called, so the list keeps its old state.
				LogUtils.showCenterToast(mContext, "网络请求失败，请检查您的网络设置！");
				Log.e(TAG, "网络请求失败。错误码：" + errorNo + ",错误信息：" + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String resp = t.toString();
				Log.v(TAG, resp);
				try {
					JSONObject object = new JSONObject(resp);
					// A response without Code makes getString throw, and the catch below handles
					// it with no toast and no update.
					if (object.getString("Code").equals("0")) {
						request.done(object.optString("Data"));
					} else {
						// Any Code other than "0" shows the server's Message and leaves the list
						// unchanged.
						LogUtils.showCenterToast(mContext, object.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
