/*
 * Lists one user's posts with time, text, image grid, likes and comments. On the owner's page,
 * each post can be deleted through a confirm dialog and a server request. The static helpers build
 * the like and comment area; CircleAdapter also calls showFavorts. Deletion runs from the dialog
 * to deleteCircle, which POSTs UserId and MomentId; only a reply with Code "0" removes the post
 * from list and redraws.
 */
package com.evdatix.zhufenshenqi.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.activity.ImagePagerActivity;
import com.evdatix.zhufenshenqi.bean.CircleItem;
import com.evdatix.zhufenshenqi.bean.CommentItem;
import com.evdatix.zhufenshenqi.bean.FavortItem;
import com.evdatix.zhufenshenqi.bean.User;
import com.evdatix.zhufenshenqi.connect.MyDialogListener;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.view.MyDialog;
import com.evdatix.zhufenshenqi.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: PersonalPostAdapter
 * @Description: 个人帖子列表。list is the caller's own list, which it changes before calling
 *               notifyDataSetChanged. Comments follow the posts page's pairing: getToReplyUser()
 *               is the author and getUser() the user replied to. With isMine (the logged-in
 *               user's own posts) each row can be deleted.
 */
public class PersonalPostAdapter extends BaseAdapter {

	private static final String TAG = "PersonalPostAdapter";
	public List<CircleItem> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Fixed at construction; it decides for every row whether the delete button shows.
	 */
	private boolean isMine;

	public PersonalPostAdapter(Context context, List<CircleItem> list,
			boolean isMine) {
		this.context = context;
		this.list = list;
		this.isMine = isMine;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = inflater.inflate(R.layout.item_personal_post, null);
			holder.post_time = (TextView) convertView
					.findViewById(R.id.post_time);
			holder.post_delete_bt = (TextView) convertView
					.findViewById(R.id.post_delete_bt);
			holder.post_content = (TextView) convertView
					.findViewById(R.id.post_content);
			holder.post_img_gv = (MyGridView) convertView
					.findViewById(R.id.post_img_gv);
			holder.post_digcomment_body = (LinearLayout) convertView
					.findViewById(R.id.post_digcomment_body);
			holder.post_favort_tv = (TextView) convertView
					.findViewById(R.id.post_favort_tv);
			holder.post_comment_list = (LinearLayout) convertView
					.findViewById(R.id.post_comment_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CircleItem circle = list.get(position);

		holder.post_time.setText(circle.getCreateTime());
		holder.post_content.setText(circle.getContent());

		// The listener is only attached when the button is visible; a GONE view receives no taps.
		if (isMine) {
			holder.post_delete_bt.setVisibility(View.VISIBLE);
			holder.post_delete_bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteDialog(circle);
				}
			});
		} else {
			holder.post_delete_bt.setVisibility(View.GONE);
		}

		final List<String> photos = circle.getPhotos();
		// A fresh image adapter on each bind makes a recycled grid show this item's images.
		holder.post_img_gv.setAdapter(new ItemImageAdapter(context, photos));
		holder.post_img_gv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						Intent intent = new Intent(context,
								ImagePagerActivity.class);
						intent.putExtra("image_urls",
								photos.toArray(new String[photos.size()]));
						intent.putExtra("image_index", index);
						context.startActivity(intent);
					}
				});

		// 赞和评论
		List<CommentItem> comments = showFavorts(context, circle,
				holder.post_digcomment_body, holder.post_favort_tv, holder.post_comment_list);
		// showFavorts has already emptied post_comment_list, so a recycled row loses its old
		// comments before these are added.
		for (int i = 0; i < comments.size(); i++) {
			// The post's author is passed in, so replies addressed to the author show without the
			// reply word.
			String text = getCommentText(context, comments.get(i), circle.getUser());
			TextView commentView = (TextView) inflater.inflate(
					R.layout.item_circle_comment, null);
			commentView.setText(text);
			holder.post_comment_list.addView(commentView);
		}
		return convertView;
	}

	/**
	 * 赞和评论区：有赞或评论时显示，赞的昵称写入favortTv，清空评论列表，返回要列出的评论（可能为空）
	 */
	public static List<CommentItem> showFavorts(Context context, CircleItem circle, View body,
			TextView favortTv, ViewGroup commentList) {
		List<FavortItem> favorters = circle.getFavorters();
		List<CommentItem> comments = circle.getComments();
		// A null list and an empty list both count as none.
		boolean hasFavort = favorters != null && favorters.size() > 0;
		boolean hasComment = comments != null && comments.size() > 0;
		// The whole area hides only when there are neither likes nor comments.
		body.setVisibility(hasFavort || hasComment ? View.VISIBLE : View.GONE);
		if (hasFavort) {
			favortTv.setVisibility(View.VISIBLE);
			favortTv.setText(context.getResources().getString(
					R.string.circle_favort, getFavortNames(favorters)));
		} else {
			favortTv.setVisibility(View.GONE);
		}
		// Cleared on every call, because a recycled row still holds the previous item's comment
		// views.
		commentList.removeAllViews();
		// Returns an empty list rather than null, so callers' loops simply run zero times.
		return hasComment ? comments : new ArrayList<CommentItem>();
	}

	/** 点赞人的昵称，以"，"隔开 */
	public static String getFavortNames(List<FavortItem> favorters) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < favorters.size(); i++) {
			User user = favorters.get(i).getUser();
			// Likes without a user are skipped without leaving an empty slot.
			if (user == null) {
				continue;
			}
			// Example: users A, null, B give "A，B"; the separator goes only between names.
			if (names.length() > 0) {
				names.append("，");
			}
			names.append(user.getName());
		}
		return names.toString();
	}

	/**
	 * 一条评论："评论人：内容"；"回复"只用于回复圈子作者以外的人。getToReplyUser()是评论人，getUser()是被回复人。
	 */
	public static String getCommentText(Context context, CommentItem comment, User author) {
		User from = comment.getToReplyUser();
		User to = comment.getUser();
		StringBuilder text = new StringBuilder();
		text.append(from != null ? from.getName() : "");
		// With a null author, any non-null target gets the reply text.
		if (to != null && (author == null || !to.getId().equals(author.getId()))) {
			text.append(" ")
					.append(context.getResources().getString(
							R.string.circle_comment_reply)).append(" ")
					.append(to.getName());
		}
		text.append("：").append(comment.getContent());
		return text.toString();
	}

	private void deleteDialog(final CircleItem circle) {
		final MyDialog[] dialog = new MyDialog[1];
		dialog[0] = new MyDialog(context, "确定删除这条互动吗？", R.style.Mydialog,
				new MyDialogListener() {
					@Override
					public void onClick(View v) {
						super.onClick(v);
						if (v.getId() == R.id.dialog_button1) {
							deleteCircle(circle);
						}
						dialog[0].dismiss();
					}
				});
		dialog[0].show();
	}

	/**
	 * 删除圈子：on Code "0" the post leaves the list; otherwise the server's Message is shown.
	 */
	private void deleteCircle(final CircleItem circle) {
		AjaxParams params = new AjaxParams();
		// The user id comes from the stored login info, not from the post.
		params.put("UserId", DatasUtil.getUserInfo(context, "Id"));
		params.put("MomentId", circle.getId());
		ApiClientUtil api = new ApiClientUtil();
		api.Post(context, ServicePort.DELETE_CIRCLE, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LogUtils.showCenterToast(context, "网络请求失败，请检查您的网络设置！");
						Log.e(TAG, "网络请求失败。错误码：" + errorNo + ",错误信息："
								+ strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							// The reply body is parsed as a JSON object holding Code and Message.
							JSONObject object = new JSONObject(t.toString());
							if (object.getString("Code").equals("0")) {
								// Removes by item rather than by index, so the right post goes
								// even if positions shifted while the request was running.
								list.remove(circle);
								notifyDataSetChanged();
								LogUtils.showCenterToast(context, "删除成功");
							} else {
								LogUtils.showCenterToast(context,
										object.getString("Message"));
							}
						} catch (JSONException e) {
							// A reply that does not parse is only printed; the list stays as it
							// was and no toast is shown.
							e.printStackTrace();
						}
					}
				});
	}

	private static class ViewHolder {
		public TextView post_time;
		public TextView post_delete_bt;
		public TextView post_content;
		public MyGridView post_img_gv;
		public LinearLayout post_digcomment_body;
		public TextView post_favort_tv;
		public LinearLayout post_comment_list;
	}
}
