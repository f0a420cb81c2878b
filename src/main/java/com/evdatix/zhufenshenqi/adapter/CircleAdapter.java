/*
 * Binds a feed of moments to list rows and writes the results of like, comment, collect and delete
 * requests back into the same list. The adapter and its CirclePresenter hold one shared datas
 * list. It is handed over in the constructor and again in setDatas, so the positions the presenter
 * reports back index the rows shown here. Each getView builds fresh click listeners, an image-grid
 * adapter and a popup for its row. Popup actions and comment taps go to the presenter or to the
 * comment bar. The presenter answers through the update2 callbacks, which edit datas and call
 * notifyDataSetChanged to rebind. setmParentListView must be called before a comment result
 * arrives; while the comment controller is null, the comment bar is simply not opened.
 */
package com.evdatix.zhufenshenqi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.show.popupwindow.SnsPopupWindow3;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.activity.ImagePagerActivity;
import com.evdatix.zhufenshenqi.activity.InformActivity;
import com.evdatix.zhufenshenqi.activity.InteractionDetialsActivity;
import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.activity.PersonalPostActivity;
import com.evdatix.zhufenshenqi.bean.ActionItem;
import com.evdatix.zhufenshenqi.bean.CircleItem;
import com.evdatix.zhufenshenqi.bean.CommentItem;
import com.evdatix.zhufenshenqi.bean.FavortItem;
import com.evdatix.zhufenshenqi.bean.User;
import com.evdatix.zhufenshenqi.connect.MyDialogListener;
import com.evdatix.zhufenshenqi.contral.CirclePublicCommentContral;
import com.evdatix.zhufenshenqi.mvp.presenter.CirclePresenter;
import com.evdatix.zhufenshenqi.mvp.view.ICircleViewUpdateListener;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.ToolsUtil;
import com.evdatix.zhufenshenqi.view.MyDialog;
import com.evdatix.zhufenshenqi.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CircleAdapter
 * @Description: 互动圈子列表。Rows are drawn from datas, the caller's own list, which it fills in
 *               place before calling notifyDataSetChanged. Comments follow the feed's pairing:
 *               getUser() is the author and getToReplyUser() the user replied to. Like, comment,
 *               collect and delete go through CirclePresenter, whose callbacks update datas.
 */
public class CircleAdapter extends BaseAdapter implements
		ICircleViewUpdateListener, ICircleViewUpdateListener.CollectListener {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts as an empty list, so getCount is 0 before any data arrives; setDatas replaces this
	 * reference rather than copying into it.
	 */
	private List<CircleItem> datas = new ArrayList<CircleItem>();
	private CirclePresenter mPresenter;
	private CirclePublicCommentContral mCirclePublicCommentContral;
	private ListView mParentListView;

	public CircleAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPresenter = new CirclePresenter(context, this);
		// The presenter gets this same list object, so the positions in its callbacks match rows
		// here.
		mPresenter.setDatas(datas);
	}

	public List<CircleItem> getDatas() {
		return datas;
	}

	/**
	 * The adapter and the presenter are switched together, so both keep working on one list.
	 */
	public void setDatas(List<CircleItem> datas) {
		this.datas = datas;
		mPresenter.setDatas(datas);
	}

	public void setmCirclePublicCommentContral(
			CirclePublicCommentContral mCirclePublicCommentContral) {
		this.mCirclePublicCommentContral = mCirclePublicCommentContral;
	}

	public void setmParentListView(ListView mParentListView) {
		this.mParentListView = mParentListView;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they shift when a moment before them is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_circle, null);
			holder.circle_header_img = (ImageView) convertView
					.findViewById(R.id.circle_header_img);
			holder.circle_name = (TextView) convertView
					.findViewById(R.id.circle_name);
			holder.circle_content = (TextView) convertView
					.findViewById(R.id.circle_content);
			holder.circle_img_gv = (MyGridView) convertView
					.findViewById(R.id.circle_img_gv);
			holder.circle_time = (TextView) convertView
					.findViewById(R.id.circle_time);
			holder.circle_delete_bt = (TextView) convertView
					.findViewById(R.id.circle_delete_bt);
			holder.circle_jubao_bt = (ImageButton) convertView
					.findViewById(R.id.circle_jubao_bt);
			holder.circle_more_bt = (TextView) convertView
					.findViewById(R.id.circle_more_bt);
			holder.circle_digcomment_body = (LinearLayout) convertView
					.findViewById(R.id.circle_digcomment_body);
			holder.circle_favort_tv = (TextView) convertView
					.findViewById(R.id.circle_favort_tv);
			holder.circle_comment_list = (LinearLayout) convertView
					.findViewById(R.id.circle_comment_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CircleItem circle = datas.get(position);
		final User user = circle.getUser();
		// Read on every bind, so a login or logout between binds changes which delete buttons show
		// and which comments count as mine.
		final String myId = DatasUtil.getUserInfo(context, "Id");

		// Both branches set the avatar and the name, so a recycled row never keeps the previous
		// moment's author.
		if (user != null) {
			ImageLoader.getInstance().displayImage(user.getHeadUrl(),
					holder.circle_header_img);
			holder.circle_name.setText(user.getName());
		} else {
			holder.circle_header_img.setImageResource(R.drawable.user);
			holder.circle_name.setText("");
		}
		holder.circle_header_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// PersonalPostActivity needs the author; a moment without one has no page.
				if (user == null) {
					return;
				}
				Intent intent = new Intent(context, PersonalPostActivity.class);
				intent.putExtra("user", user);
				context.startActivity(intent);
			}
		});

		holder.circle_content.setText(circle.getContent());

		final List<String> photos = circle.getPhotos();
		// A fresh image adapter on each bind makes a recycled grid show this item's images.
		holder.circle_img_gv.setAdapter(new ItemImageAdapter(context, photos));
		holder.circle_img_gv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						imageBrower(index, photos);
					}
				});

		holder.circle_time.setText(circle.getCreateTime());

		// Only the author may delete a moment.
		if (user != null && user.getId().equals(myId)) {
			holder.circle_delete_bt.setVisibility(View.VISIBLE);
		} else {
			holder.circle_delete_bt.setVisibility(View.GONE);
		}
		// The listener is set even when the button is hidden; a GONE view receives no taps.
		holder.circle_delete_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteCircleDialog(circle.getId());
			}
		});

		holder.circle_jubao_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkLogin()) {
					return;
				}
				// source "1" marks a moment, as "2" marks a product.
				Intent intent = new Intent(context, InformActivity.class);
				intent.putExtra("source", "1");
				intent.putExtra("objectId", circle.getId());
				context.startActivity(intent);
			}
		});

		// A tap elsewhere on the row opens the moment's detail page by its id.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						InteractionDetialsActivity.class);
				intent.putExtra("momentId", circle.getId());
				context.startActivity(intent);
			}
		});

		// 赞和评论
		List<CommentItem> comments = PersonalPostAdapter.showFavorts(context, circle,
				holder.circle_digcomment_body, holder.circle_favort_tv, holder.circle_comment_list);
		// showFavorts has already cleared the comment list, so views from a recycled row are
		// dropped before this moment's comments are added; an empty list adds none.
		for (int i = 0; i < comments.size(); i++) {
			holder.circle_comment_list.addView(getCommentView(position,
					circle, comments.get(i), myId));
		}

		// A new popup is built on every bind, with titles following the moment's state.
		final SnsPopupWindow3 snsPopupWindow = new SnsPopupWindow3(context);
		// The popup listener reads this title back: a title of 赞 triggers addFavort, and any other
		// title (取消) triggers deleteFavort, so both places must change together.
		if (circle.isZan()) {
			snsPopupWindow.getmActionItems().get(0).mTitle = "取消";
			snsPopupWindow.getmActionItems().get(0).mDrawable = context
					.getResources().getDrawable(R.drawable.icon_sns_qxz);
		} else {
			snsPopupWindow.getmActionItems().get(0).mTitle = "赞";
			snsPopupWindow.getmActionItems().get(0).mDrawable = context
					.getResources().getDrawable(R.drawable.icon_sns_zan);
		}
		// Index 2 is the collect action; its title only shows the state, because the listener
		// checks isStore itself.
		if (circle.isStore()) {
			snsPopupWindow.getmActionItems().get(2).mTitle = "已收藏";
		} else {
			snsPopupWindow.getmActionItems().get(2).mTitle = "收藏";
		}
		snsPopupWindow.update();
		// The listener captures this bind's position and item; after notifyDataSetChanged the row
		// is bound again with a fresh listener.
		snsPopupWindow.setmItemClickListener(new PopupItemClickListener(
				position, circle));
		holder.circle_more_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				snsPopupWindow.showPopupWindow(v);
			}
		});

		return convertView;
	}

	/**
	 * One comment line: "author：content", or "author 回复 user：content" when it answers someone
	 * other than the moment's author. A tap on one's own comment offers to delete it; a tap on
	 * another's comment opens the comment bar to reply to its author.
	 */
	private View getCommentView(final int position, CircleItem circle,
			final CommentItem comment, String myId) {
		TextView commentView = (TextView) inflater.inflate(
				R.layout.item_circle_comment, null);
		User from = comment.getUser();
		User to = comment.getToReplyUser();
		User author = circle.getUser();
		StringBuilder text = new StringBuilder();
		text.append(from != null ? from.getName() : "");
		// Example with author X: a comment from A to X reads "A：hi", while one from A to B reads
		// "A 回复 B：hi" via circle_comment_reply. With no author, every non-null target gets the
		// reply text.
		if (to != null && (author == null || !to.getId().equals(author.getId()))) {
			text.append(" ")
					.append(context.getResources().getString(
							R.string.circle_comment_reply)).append(" ")
					.append(to.getName());
		}
		text.append("：").append(comment.getContent());
		commentView.setText(text.toString());

		// Compared with the logged-in id read at bind time; a comment with no commenter never
		// counts as mine.
		final boolean isMine = from != null && from.getId().equals(myId);
		commentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkLogin()) {
					return;
				}
				if (isMine) {
					deleteCommentDialog(position, comment.getId());
				} else if (mCirclePublicCommentContral != null) {
					// Type 1 targets the tapped comment's author. The popup's comment action
					// passes 0 and null, which update2AddComment stores as a reply to the moment's
					// author.
					mCirclePublicCommentContral.editTextBodyVisible(
							View.VISIBLE, mPresenter, position, 1,
							comment.getUser(), 0);
				}
			}
		});
		return commentView;
	}

	private void deleteCommentDialog(final int position, final String commentId) {
		// A one-slot array lets the listener reach the dialog, which does not exist yet when the
		// listener is created.
		final MyDialog[] dialog = new MyDialog[1];
		dialog[0] = new MyDialog(context, "确定删除该评论吗？", R.style.Mydialog,
				new MyDialogListener() {
					@Override
					public void onClick(View v) {
						super.onClick(v);
						// Only dialog_button1 deletes; any button closes the dialog.
						if (v.getId() == R.id.dialog_button1) {
							mPresenter.deleteComment(position, commentId);
						}
						dialog[0].dismiss();
					}
				});
		dialog[0].show();
	}

	private void deleteCircleDialog(final String circleId) {
		final MyDialog[] dialog = new MyDialog[1];
		dialog[0] = new MyDialog(context, "确定删除这条互动吗？", R.style.Mydialog,
				new MyDialogListener() {
					@Override
					public void onClick(View v) {
						super.onClick(v);
						if (v.getId() == R.id.dialog_button1) {
							// Only the id is sent; the row disappears once update2DeleteCircle
							// finds that id in datas.
							mPresenter.deleteCircle(circleId);
						}
						dialog[0].dismiss();
					}
				});
		dialog[0].show();
	}

	/**
	 * Likes, comments, collects and reports are made as the logged-in user; without one the
	 * login screen opens instead.
	 */
	private boolean checkLogin() {
		if (DatasUtil.isLogin(context)) {
			return true;
		}
		// Returning false makes every caller stop before the action.
		ToolsUtil.activitySkip(context, LoginActivity.class, false);
		return false;
	}

	/**
	 * The browser gets all image urls of the moment plus the tapped index.
	 */
	private void imageBrower(int position, List<String> photos) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		// The grid has cells only when photos is non-null, so a tap never reaches here with a null
		// list.
		intent.putExtra("image_urls", photos.toArray(new String[photos.size()]));
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * The logged-in user as a liker or commenter.
	 */
	private User getCurrentUser() {
		// Built fresh from the stored login fields on each call; the fourth argument is left null.
		return new User(DatasUtil.getUserInfo(context, "Id"),
				DatasUtil.getUserInfo(context, "NickName"),
				DatasUtil.getUserInfo(context, "HeadImageUrl"), null);
	}

	@Override
	public void update2DeleteCircle(String circleId) {
		// Matched by id, not position, so it works wherever the moment now sits. Only the first
		// match is removed, and an unknown id changes nothing and triggers no redraw.
		for (int i = 0; i < datas.size(); i++) {
			if (circleId.equals(datas.get(i).getId())) {
				datas.remove(i);
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public void update2AddFavorite(int circlePosition) {
		CircleItem circle = datas.get(circlePosition);
		// The feed gives each like the moment's id, so a new like does the same.
		FavortItem item = new FavortItem();
		item.setId(circle.getId());
		item.setUser(getCurrentUser());
		// The like is added locally and isZan is set, so the next bind shows 取消 in the popup.
		circle.getFavorters().add(item);
		circle.setZan(true);
		notifyDataSetChanged();
	}

	@Override
	public void update2DeleteFavort(int circlePosition, String favortId) {
		// Only the current user's like is removed: the feed gives every like of a moment the
		// same id, so the id alone does not tell whose it is.
		CircleItem circle = datas.get(circlePosition);
		String myId = DatasUtil.getUserInfo(context, "Id");
		List<FavortItem> items = circle.getFavorters();
		// Example: likes [(m1, A), (m1, me)] with favortId m1 remove only (m1, me), because A's
		// like fails the user check.
		for (int i = 0; i < items.size(); i++) {
			User user = items.get(i).getUser();
			if (favortId.equals(items.get(i).getId()) && user != null
					&& myId.equals(user.getId())) {
				items.remove(i);
				break;
			}
		}
		// isZan is cleared even if no like matched, so the popup shows 赞 again on the next bind.
		circle.setZan(false);
		notifyDataSetChanged();
	}

	@Override
	public void update2AddComment(int circlePosition, int type,
			User replyUser, String commentId, String content) {
		// mParentListView must already be set, because the scroll below uses it.
		CircleItem circle = datas.get(circlePosition);
		CommentItem newItem = new CommentItem();
		newItem.setId(commentId);
		newItem.setMomentId(circle.getId());
		newItem.setContent(content);
		newItem.setUser(getCurrentUser());
		// A null replyUser (a comment on the moment itself) is stored as a reply to the author,
		// which getCommentView shows without the reply word.
		newItem.setToReplyUser(replyUser != null ? replyUser : circle.getUser());
		circle.getComments().add(newItem);
		notifyDataSetChanged();
		// Keep the commented moment in sight; the list has header views before the data rows.
		mParentListView.smoothScrollToPosition(circlePosition
				+ mParentListView.getHeaderViewsCount());
	}

	@Override
	public void update2DeleteComment(int circlePosition, String commentId) {
		// Removes the first comment with the given id and redraws; an unknown id changes nothing.
		List<CommentItem> items = datas.get(circlePosition).getComments();
		for (int i = 0; i < items.size(); i++) {
			if (commentId.equals(items.get(i).getId())) {
				items.remove(i);
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public void update2AddCollect(int circlePosition) {
		// With isStore true, the popup's collect action only toasts 已收藏 instead of calling the
		// presenter again.
		datas.get(circlePosition).setStore(true);
		LogUtils.showCenterToast(context, "收藏成功");
		notifyDataSetChanged();
	}

	private class PopupItemClickListener implements
			SnsPopupWindow3.OnItemClickListener {
		private int mCirclePosition;
		private CircleItem mCircle;
		/**
		 * Kept per listener, and every bind makes a new listener, so the first like click after a
		 * rebind always passes.
		 */
		private long mLasttime = 0;

		public PopupItemClickListener(int position, CircleItem circle) {
			mCirclePosition = position;
			mCircle = circle;
		}

		@Override
		public void onItemClick(ActionItem actionitem, int position) {
			if (!checkLogin()) {
				return;
			}
			// Cases 0, 1 and 2 follow the order of the popup's action items.
			switch (position) {
			case 0:// 赞
				// Clicks within 700 ms of the last one are dropped.
				if (System.currentTimeMillis() - mLasttime < 700)
					return;
				// Stamped only for accepted clicks. Clicks at 0, 500 and 800 ms go through at 0
				// and 800; the click at 500 is dropped because 500 < 700.
				mLasttime = System.currentTimeMillis();
				if ("赞".equals(actionitem.mTitle.toString())) {
					mPresenter.addFavort(mCirclePosition);
				} else {
					// The moment's id is sent as the like id, matching the id update2AddFavorite
					// gives a new like.
					mPresenter.deleteFavort(mCirclePosition, mCircle.getId());
				}
				break;
			case 1:// 评论
				if (mCirclePublicCommentContral != null) {
					mCirclePublicCommentContral.editTextBodyVisible(
							View.VISIBLE, mPresenter, mCirclePosition, 0, null,
							0);
				}
				break;
			case 2: // 收藏
				// update2AddCollect sets this flag, so a second collect after a success only shows
				// the toast.
				if (mCircle.isStore()) {
					LogUtils.showCenterToast(context, "已收藏");
				} else {
					mPresenter.addCollect(mCirclePosition);
				}
				break;
			default:
				break;
			}
		}
	}

	private static class ViewHolder {
		public ImageView circle_header_img;
		public TextView circle_name;
		public TextView circle_content;
		public MyGridView circle_img_gv;
		public TextView circle_time;
		public TextView circle_delete_bt;
		public ImageButton circle_jubao_bt;
		public TextView circle_more_bt;
		public LinearLayout circle_digcomment_body;
		public TextView circle_favort_tv;
		public LinearLayout circle_comment_list;
	}
}
