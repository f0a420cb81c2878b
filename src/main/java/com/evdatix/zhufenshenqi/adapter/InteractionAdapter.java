/*
 * Shows Interaction posts as rows with an avatar, follow, favourite and report buttons, an image
 * grid, and a popup of like and comment actions. Tapping the row, the avatar, the report button or
 * an image starts another activity; the follow button only shows a toast. The popup choices call a
 * CirclePresenter that was built with this adapter as its ICircleViewUpdateListener, and the
 * presenter's update2 callbacks edit the separate datas list of CircleItem and then redraw. Rows
 * are drawn from list, while those callbacks edit datas. Comment input goes through an optional
 * CirclePublicCommentContral.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatix.show.popupwindow.SnsPopupWindow3;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.activity.ImagePagerActivity;
import com.evdatix.zhufenshenqi.activity.InformActivity;
import com.evdatix.zhufenshenqi.activity.InteractionDetialsActivity;
import com.evdatix.zhufenshenqi.activity.PersonalPostActivity;
import com.evdatix.zhufenshenqi.bean.ActionItem;
import com.evdatix.zhufenshenqi.bean.CircleItem;
import com.evdatix.zhufenshenqi.bean.CommentItem;
import com.evdatix.zhufenshenqi.bean.FavortItem;
import com.evdatix.zhufenshenqi.bean.ImageViewId;
import com.evdatix.zhufenshenqi.bean.Interaction;
import com.evdatix.zhufenshenqi.bean.User;
import com.evdatix.zhufenshenqi.contral.CirclePublicCommentContral;
import com.evdatix.zhufenshenqi.mvp.presenter.CirclePresenter;
import com.evdatix.zhufenshenqi.mvp.view.ICircleViewUpdateListener;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.ToolsUtil;
import com.evdatix.zhufenshenqi.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class InteractionAdapter extends BaseAdapter implements
		ICircleViewUpdateListener {

	private CirclePresenter mPresenter;
	private List<Interaction> list;
	/**
	 * Starts empty, and setDatas ignores null, so datas is never null and the callbacks can
	 * iterate it directly.
	 */
	private List<CircleItem> datas = new ArrayList<CircleItem>();
	private LayoutInflater inflater;
	private Context context;
	private CirclePublicCommentContral mCirclePublicCommentContral;

	public List<CircleItem> getDatas() {
		return datas;
	}

	public void setDatas(List<CircleItem> datas) {
		if (datas != null)
			this.datas = datas;
	}

	public void setmCirclePublicCommentContral(
			CirclePublicCommentContral mCirclePublicCommentContral) {
		this.mCirclePublicCommentContral = mCirclePublicCommentContral;
	}

	public InteractionAdapter(Context context, List<Interaction> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this makes the presenter report its results back through the update2 methods
		// below.
		mPresenter = new CirclePresenter(this);
	}

	@Override
	public int getCount() {
		// list must be non-null; it is stored unchecked.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_interaction, null);

			holder.hudong_header_img = (ImageView) convertView
					.findViewById(R.id.hudong_header_img);
			holder.hudong_guanzhu = (ImageButton) convertView
					.findViewById(R.id.hudong_guanzhu);
			holder.item_hudong_title = (TextView) convertView
					.findViewById(R.id.item_hudong_title);
			holder.hudong_shoucang_bt = (ImageButton) convertView
					.findViewById(R.id.hudong_shoucang_bt);
			holder.hudong_jubao_bt = (ImageButton) convertView
					.findViewById(R.id.hudong_jubao_bt);
			holder.hudong_miaoshu = (TextView) convertView
					.findViewById(R.id.hudong_miaoshu);
			holder.hudong_item_img_gv = (MyGridView) convertView
					.findViewById(R.id.hudong_item_img_gv);
			holder.hudong_item_uploader_time = (TextView) convertView
					.findViewById(R.id.hudong_item_uploader_time);
			holder.hudong_item_pinglun = (ImageButton) convertView
					.findViewById(R.id.hudong_item_pinglun);
			holder.item_interaciton_lot = (RelativeLayout) convertView
					.findViewById(R.id.item_interaciton_lot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Interaction huDong = list.get(position);

		holder.hudong_header_img.setImageResource(huDong.getHeaderId());
		if (huDong.isCare) {
			holder.hudong_guanzhu.setImageResource(R.drawable.ygz);
		} else {
			holder.hudong_guanzhu.setImageResource(R.drawable.gz);
		}

		holder.item_hudong_title.setText(huDong.getTitle());

		if (huDong.isStore) {
			holder.hudong_shoucang_bt.setImageResource(R.drawable.ysc);
			holder.hudong_shoucang_bt.setVisibility(View.VISIBLE);
		} else {
			holder.hudong_shoucang_bt.setVisibility(View.GONE);
		}

		if (huDong.isJubao) {
			holder.hudong_jubao_bt.setImageResource(R.drawable.jb);
		} else {
			holder.hudong_jubao_bt.setImageResource(R.drawable.jb1);
		}

		holder.hudong_miaoshu.setText(huDong.getDiscrible());
		final List<ImageViewId> imgList = huDong.getList();
		// A new grid adapter is built on every bind, so a recycled row always shows the images of
		// the post it now holds.
		ItemImageAdapter imageAdapter = new ItemImageAdapter(context,
				ToolsUtil.getImageList(imgList));
		holder.hudong_item_img_gv.setAdapter(imageAdapter);
		holder.hudong_item_img_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A post without images does nothing when tapped.
				if (imgList == null || imgList.size() <= 0) {

				} else {
					// This position is the index of the tapped image within the grid, not the row.
					// It becomes the starting page in the image viewer, over the URLs in their
					// list order.
					imageBrower(position, getImgUrl(imgList));
				}
			}
		});

		holder.hudong_item_uploader_time.setText(huDong.getUp_date());

		holder.item_interaciton_lot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						InteractionDetialsActivity.class);
				context.startActivity(intent);
			}
		});

		holder.hudong_header_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						PersonalPostActivity.class);
				context.startActivity(intent);
			}
		});

		holder.hudong_guanzhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (huDong.isCare) {
					LogUtils.showCenterToast(context, "已取消关注");
				} else {
					LogUtils.showCenterToast(context, "已关注");
				}

			}
		});
		holder.hudong_jubao_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, InformActivity.class);
				context.startActivity(intent);
			}
		});

		// A new popup is created per bind. Its first action is labelled from isStore, and that
		// label later decides between adding and removing a like.
		final SnsPopupWindow3 snsPopupWindow = new SnsPopupWindow3(context);

		final boolean isClick = huDong.isStore;
		// The like id is the row position plus one as text, for example "2" for row 1.
		final String curUserFavortId = (position + 1) + "";
		if (isClick) {
			snsPopupWindow.getmActionItems().get(0).mTitle = "取消";
			snsPopupWindow.getmActionItems().get(0).mDrawable = context
					.getResources().getDrawable(R.drawable.icon_sns_qxz);
		} else {
			snsPopupWindow.getmActionItems().get(0).mTitle = "赞";
			snsPopupWindow.getmActionItems().get(0).mDrawable = context
					.getResources().getDrawable(R.drawable.icon_sns_zan);
		}
		snsPopupWindow.update();
		snsPopupWindow
				.setmItemClickListener(new PopupItemClickListener(position,
						curUserFavortId, huDong));
		holder.hudong_item_pinglun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				snsPopupWindow.showPopupWindow(v);
			}
		});

		return convertView;
	}

	/**
	 * Opens ImagePagerActivity with the URL array under "image_urls" and the start index under
	 * "image_index".
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	private String[] getImgUrl(List<ImageViewId> list) {
		String[] url = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			url[i] = list.get(i).getImageUrl();
		}
		return url;
	}

	/**
	 * This callback does nothing here, so adding a like changes no data in this adapter.
	 */
	@Override
	public void update2AddFavorite(int circlePosition) {
	}

	@Override
	public void update2DeleteCircle(String circleId) {
		// Removes only the first CircleItem whose id matches and then redraws. circleId must be
		// non-null.
		for (int i = 0; i < datas.size(); i++) {
			if (circleId.equals(datas.get(i).getId())) {
				getDatas().remove(i);
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public void update2DeleteFavort(int circlePosition, String favortId) {
		// circlePosition must be a valid index into datas; only the first liker with a matching id
		// is removed.
		List<FavortItem> items = getDatas().get(circlePosition).getFavorters();
		for (int i = 0; i < items.size(); i++) {
			if (favortId.equals(items.get(i).getId())) {
				getDatas().get(circlePosition).getFavorters().remove(i);
				notifyDataSetChanged();
				return;
			}
		}

	}

	/**
	 * 增加评论回调接口
	 */
	@Override
	public void update2AddComment(int circlePosition, int type,
			User replyUser, String commentId, String content) {
		if (mCirclePublicCommentContral != null) {
			mCirclePublicCommentContral.getEditTextString();
		}
		CommentItem newItem = new CommentItem();
		newItem.setId(commentId);
		newItem.setMomentId(getDatas().get(circlePosition).getId());
		newItem.setContent(content);
		newItem.setToReplyUser(replyUser);

		// The comment is appended to the CircleItem at circlePosition with its moment id copied
		// from that item. The input is cleared only after the item is added and the list redrawn.
		getDatas().get(circlePosition).getComments().add(newItem);
		notifyDataSetChanged();
		if (mCirclePublicCommentContral != null) {
			mCirclePublicCommentContral.clearEditText();
		}
	}

	@Override
	public void update2DeleteComment(int circlePosition, String commentId) {
		// Removes the first comment whose id matches. commentId must be non-null.
		List<CommentItem> items = getDatas().get(circlePosition).getComments();
		for (int i = 0; i < items.size(); i++) {
			if (commentId.equals(items.get(i).getId())) {
				getDatas().get(circlePosition).getComments().remove(i);
				notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * Refreshes just the favourite button of a row that is already on screen from list at
	 * itemIndex, without a full redraw. view must be a row created by this adapter so that its tag
	 * is a ViewHolder.
	 */
	public void updateView(View view, int itemIndex) {
		if (view == null)
			return;
		ViewHolder holder = (ViewHolder) view.getTag();
		Interaction huDong = list.get(itemIndex);
		if (huDong.isStore) {
			holder.hudong_shoucang_bt.setImageResource(R.drawable.ysc);
			holder.hudong_shoucang_bt.setVisibility(View.VISIBLE);
		} else {
			holder.hudong_shoucang_bt.setVisibility(View.GONE);
		}
	}

	public interface CallBack {
		public void click(View v);
	}

	private class PopupItemClickListener implements
			SnsPopupWindow3.OnItemClickListener {
		private String mFavorId;
		private int mCirclePosition;
		/**
		 * Per-listener time of the last accepted like tap. A new listener is made on each bind, so
		 * this resets whenever the row is rebound.
		 */
		private long mLasttime = 0;
		private Interaction mInteraction;

		public PopupItemClickListener(int position, String favorId,
				Interaction interaction) {
			mFavorId = favorId;
			mCirclePosition = position;
			mInteraction = interaction;
		}

		@Override
		public void onItemClick(ActionItem actionitem, int position) {
			switch (position) {
			case 0:// 赞
				// Ignores a second tap within 700 ms. For example, a tap at 1000 ms is handled,
				// one at 1500 ms is ignored, and one at 1800 ms is handled.
				if (System.currentTimeMillis() - mLasttime < 700)
					return;
				mLasttime = System.currentTimeMillis();
				// The title was set from isStore when the row was bound: "赞" sends a like, and any
				// other title deletes the like with the id built from the row position.
				if ("赞".equals(actionitem.mTitle.toString())) {
					Toast.makeText(context, "已点赞", Toast.LENGTH_LONG).show();
					// 发送赞
					mPresenter.addFavort(mCirclePosition);
				} else {

					mPresenter.deleteFavort(mCirclePosition, mFavorId);
					Toast.makeText(context, "已取消赞", Toast.LENGTH_LONG).show();
				}
				break;
			case 1:// 评论
				if (mCirclePublicCommentContral != null) {
					// Shows the comment input bound to this row's position through the presenter;
					// nothing happens if no controller has been set.
					mCirclePublicCommentContral.editTextBodyVisible(
							View.VISIBLE, mPresenter, mCirclePosition, 0, null,
							0);
				}
				break;
			case 2: // 收藏
				Toast.makeText(context, "收藏", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holds one row's views in the convertView tag, so getView and updateView can reach them
	 * without repeating findViewById.
	 */
	private static class ViewHolder {
		public ImageView hudong_header_img;
		public ImageButton hudong_guanzhu;
		public TextView item_hudong_title;
		public ImageButton hudong_shoucang_bt;
		public ImageButton hudong_jubao_bt;
		public TextView hudong_miaoshu;
		public MyGridView hudong_item_img_gv;
		public TextView hudong_item_uploader_time;
		public ImageButton hudong_item_pinglun;
		private RelativeLayout item_interaciton_lot;
	}
}
