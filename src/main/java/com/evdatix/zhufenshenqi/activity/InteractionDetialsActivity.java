/*
 * Shows one moment, with its pictures, likes and comments, fetched by the id passed in the Intent.
 * onCreate reads "momentId" and, when it is present, getCircleData sends a GET that carries the
 * moment id and the stored user "Id". On a "0" Code, the first entry of Data.Items goes through
 * getCircleItem and then showData, which fills the header and adds one image row per picture and
 * one text row per comment. getCircleItem and getUser are static parsers that the list screens in
 * this package also call.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.PersonalPostAdapter;
import com.evdatix.zhufenshenqi.bean.CircleItem;
import com.evdatix.zhufenshenqi.bean.FavortItem;
import com.evdatix.zhufenshenqi.bean.CommentItem;
import com.evdatix.zhufenshenqi.bean.User;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.StringUtil;
import com.evdatix.zhufenshenqi.utils.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 互动详情：one moment (extra "momentId") with its pictures, likes and comments. A picture opens
 * ImagePagerActivity at that picture; the report button opens InformActivity.
 */
public class InteractionDetialsActivity extends Activity implements View.OnClickListener {

	/**
	 * Log tag for the request URL, the raw response and network errors.
	 */
	private String TAG = "InteractionDetials";
	private String momentId;
	private TextView include_title, detials_name, detials_content, detials_time, detials_likes;
	private ImageView detials_header_img;
	private LinearLayout detials_photos, detials_comments;
	/**
	 * Held as a field so the anonymous callbacks and click listeners can reach the activity, where
	 * "this" would mean the inner class.
	 */
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interaction_detials);
		// Views are looked up before any request starts, because the response callback writes into
		// them through showData.
		initView();
		momentId = getIntent().getStringExtra("momentId");
		// A missing or empty id only shows a toast and sends no request. The report button stays
		// active and sends whatever momentId holds.
		if (momentId == null || momentId.equals("")) {
			LogUtils.showCenterToast(context, "暂无数据！");
		} else {
			getCircleData();
		}
	}

	private void initView() {
		include_title = (TextView) findViewById(R.id.include_title);
		include_title.setText("互动详情");
		detials_header_img = (ImageView) findViewById(R.id.detials_header_img);
		detials_name = (TextView) findViewById(R.id.detials_name);
		detials_content = (TextView) findViewById(R.id.detials_content);
		detials_time = (TextView) findViewById(R.id.detials_time);
		detials_likes = (TextView) findViewById(R.id.detials_likes);
		detials_photos = (LinearLayout) findViewById(R.id.detials_photos);
		detials_comments = (LinearLayout) findViewById(R.id.detials_comments);
		findViewById(R.id.include_title_lb).setOnClickListener(this);
		findViewById(R.id.detials_jubao_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_lb:
			finish();
			break;
		case R.id.detials_jubao_bt:
			// source "1" marks a moment, as "2" marks a product in ProductDetailedActivity.
			Intent intent = new Intent(this, InformActivity.class);
			intent.putExtra("source", "1");
			intent.putExtra("objectId", momentId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取单个圈子数据
	 */
	private void getCircleData() {
		// Both values are appended as they are, so GET_SINGLE_CIRCLES must already end where a
		// query parameter can follow. For example, momentId "15" and user Id "7" give
		// GET_SINGLE_CIRCLES + "momentId=15&currentUserId=7".
		String url = ServicePort.GET_SINGLE_CIRCLES + "momentId=" + momentId
				+ "&currentUserId=" + DatasUtil.getUserInfo(context, "Id");
		Log.i(TAG, "--请求url：" + url);
		ApiClientUtil api = new ApiClientUtil();
		api.Get(context, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On a network failure the layout keeps its static contents; nothing is retried.
				LogUtils.showCenterToast(context, "数据加载失败，请检查网络！");
				Log.e(TAG, "网络请求失败。错误码:" + errorNo + ",错误信息：" + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String response = t.toString();
				Log.i(TAG, "请求返回结果：" + response);
				try {
					JSONObject object = new JSONObject(response);
					String code = object.getString("Code");
					// Code is compared as the string "0". Any other code shows the server Message
					// followed by the code.
					if (code.equals("0")) {
						JSONArray items = object.getJSONObject("Data").getJSONArray("Items");
						// Only the first item is used. An empty array, or a first item that is an
						// empty object {}, counts as no data.
						if (items.length() > 0 && items.getJSONObject(0).length() > 0) {
							showData(getCircleItem(items.getJSONObject(0)));
						} else {
							LogUtils.showCenterToast(context, "暂无数据！");
						}
					} else {
						LogUtils.showCenterToast(context, object.getString("Message") + ",错误码：" + code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 将圈子显示在界面上
	 */
	private void showData(CircleItem circle) {
		User user = circle.getUser();
		// getUser returns null for an empty User object; the avatar and name then keep their
		// layout defaults.
		if (user != null) {
			ImageLoader.getInstance().displayImage(user.getHeadUrl(), detials_header_img);
			detials_name.setText(user.getName());
		}
		detials_content.setText(circle.getContent());
		detials_time.setText(circle.getCreateTime());

		// Final so the click listeners below can capture it; every listener shares this one list.
		final List<String> photos = circle.getPhotos();
		// Cleared first so that a repeated call does not add the pictures a second time.
		detials_photos.removeAllViews();
		if (photos != null) {
			for (int i = 0; i < photos.size(); i++) {
				ImageView img = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, Util.getScreenWidth(this) / 2);
				// LayoutParams margins are in pixels, so this gap is 6 px on every density.
				params.topMargin = 6;
				img.setLayoutParams(params);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(photos.get(i), img);
				// Each listener keeps its own copy of i, so tapping the third picture opens the
				// pager at index 2 with all the URLs.
				final int index = i;
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ImagePagerActivity.class);
						intent.putExtra("image_urls", photos.toArray(new String[photos.size()]));
						intent.putExtra("image_index", index);
						startActivity(intent);
					}
				});
				detials_photos.addView(img);
			}
		}

		// 点赞列表
		String likes = PersonalPostAdapter.getFavortNames(circle.getFavorters());
		// An empty name string clears the likes line. Otherwise the names are placed into the
		// circle_favort string resource.
		detials_likes.setText(likes.length() > 0 ? getString(R.string.circle_favort, likes) : "");

		// 评论列表
		detials_comments.removeAllViews();
		for (CommentItem comment : circle.getComments()) {
			TextView text = new TextView(context);
			// The moment's author, which may be null, is passed along with each comment. The text
			// layout is built in PersonalPostAdapter.getCommentText.
			text.setText(PersonalPostAdapter.getCommentText(context, comment, user));
			text.setTextColor(getResources().getColor(R.color.black));
			detials_comments.addView(text);
		}
	}

	/**
	 * 解析一条圈子数据（Moments/Get 返回的 Items 项），键名与 MyHuDongActivity 相同
	 */
	static CircleItem getCircleItem(JSONObject item) throws JSONException {
		CircleItem circle = new CircleItem();
		// Turns a "yyyy-MM-ddTHH:mm:ss" timestamp into "yyyy-MM-dd HH:mm:ss", the same pattern
		// used for the current time handed to getDatePoor.
		String createTime = item.getString("PublishDate").replace("T", " ");
		circle.setId(item.getString("Id"));
		circle.setContent(item.getString("Content"));
		try {
			// The result of getDatePoor is stored as the create time. If parsing fails, the create
			// time stays unset and parsing continues.
			circle.setCreateTime(Util.getDatePoor(createTime, Util.getCurrentTime("yyyy-MM-dd HH:mm:ss")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Every moment parsed here gets type "2".
		circle.setType("2");
		// getBoolean throws if any of these three flags is missing or not a boolean.
		circle.setCare(item.getBoolean("Follows"));
		circle.setStore(item.getBoolean("Collects"));
		circle.setZan(item.getBoolean("Likes"));
		circle.setPhotos(StringUtil.getListString(StringUtil.getPhoto(item.getString("PhotoList"))));

		List<FavortItem> favorters = new ArrayList<FavortItem>();
		JSONArray favortList = item.getJSONArray("LikeList");
		for (int j = 0; j < favortList.length(); j++) {
			JSONObject favort = favortList.getJSONObject(j);
			// Empty objects inside LikeList are skipped, so the likes list can be shorter than the
			// array.
			if (favort.length() > 0) {
				FavortItem favortItem = new FavortItem();
				favortItem.setUser(getUser(favort.getJSONObject("User")));
				// The like's id is taken from its MomentId field, not from an id of its own.
				favortItem.setId(favort.getString("MomentId"));
				favortItem.setDate(favort.getString("Date"));
				favortItem.setType(favort.getInt("Type"));
				favorters.add(favortItem);
			}
		}
		circle.setFavorters(favorters);

		// FromUser 回复用户存为 toReplyUser，ToUser 被回复用户存为 user
		List<CommentItem> comments = new ArrayList<CommentItem>();
		JSONArray commentList = item.getJSONArray("CommentList");
		for (int k = 0; k < commentList.length(); k++) {
			JSONObject comment = commentList.getJSONObject(k);
			// Empty comment objects are skipped in the same way as empty likes.
			if (comment.length() > 0) {
				CommentItem commentItem = new CommentItem();
				commentItem.setToReplyUser(getUser(comment.getJSONObject("FromUser")));
				commentItem.setUser(getUser(comment.getJSONObject("ToUser")));
				commentItem.setContent(comment.getString("Content"));
				commentItem.setDate(comment.getString("PublishDate"));
				commentItem.setId(comment.getString("Id"));
				commentItem.setMomentId(comment.getString("MomentId"));
				comments.add(commentItem);
			}
		}
		circle.setComments(comments);
		// The author is parsed last and may be null when the User object is empty.
		circle.setUser(getUser(item.getJSONObject("User")));
		return circle;
	}

	/**
	 * 解析用户对象 {Id, NickName, HeadImageUrl, QRCodeImageUrl}，空对象返回 null
	 */
	static User getUser(JSONObject userObject) throws JSONException {
		// An empty object gives null, and callers test for it. A non-empty object missing any of
		// the four keys throws JSONException.
		if (userObject.length() > 0) {
			return new User(userObject.getString("Id"), userObject.getString("NickName"),
					userObject.getString("HeadImageUrl"), userObject.getString("QRCodeImageUrl"));
		}
		return null;
	}
}
