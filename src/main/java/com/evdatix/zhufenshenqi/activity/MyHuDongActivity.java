/*
 * Shows the signed-in user's own posted moments in a pull-to-refresh scroll view, with likes,
 * comments and author for each. onCreate builds the views and reads the user id and device id,
 * then every onResume reloads the first page. Pull-down reloads from the current time, and pull-up
 * asks for the next page using the timestamp of the last item received. All three paths end in
 * getPersonalData, which parses the JSON reply into CircleItem objects and either replaces or
 * extends the shared list that PersonalPostAdapter displays.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.PersonalPostAdapter;
import com.evdatix.zhufenshenqi.bean.CircleItem;
import com.evdatix.zhufenshenqi.bean.CommentItem;
import com.evdatix.zhufenshenqi.bean.FavortItem;
import com.evdatix.zhufenshenqi.bean.User;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.StringUtil;
import com.evdatix.zhufenshenqi.utils.ToolsUtil;
import com.evdatix.zhufenshenqi.utils.Util;
import com.evdatix.zhufenshenqi.view.ListViewForScrollView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHuDongActivity extends Activity implements View.OnClickListener {
	
	/**
	 * User id read from stored user info; sent as both userId and currentUserId, so the server
	 * returns this user's own moments as seen by this user.
	 */
	private String id;
	private String deviceId;
	private String TAG = "MyHuDong";
	private TextView include_title;
	
	private List<CircleItem> list = new ArrayList<CircleItem>();
	private ImageButton include_title_lbt;
	/**
	 * Paging cursor: the last item's publish time converted by Util.date2TimeStamp, sent as ts on
	 * the next pull-up.
	 */
	private String lastOneStemp;
	private ListViewForScrollView my_hudong_listview;
	private PullToRefreshScrollView my_hudong_scrollview;
	private PersonalPostAdapter postAdapter;
	private RelativeLayout my_hudong_null;
	private Button myhudong_result_back_bt;
	
	/**
	 * Held as a field so the anonymous listeners and callbacks below can reach the activity as a
	 * Context.
	 */
	private Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_hudong);
		initView();
		// The ids are read after initView, but the listeners only use them when a refresh fires,
		// and onResume runs after onCreate, so they are set before the first request.
		id = DatasUtil.getUserInfo(context, "Id");
		deviceId = DatasUtil.getAPPIDFromShare(context);
	}
	private void initView() {
		
		include_title_lbt = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		include_title.setText("我的互动");
		my_hudong_scrollview = (PullToRefreshScrollView) findViewById(R.id.my_hudong_scrollview);
		// BOTH enables pull-down for a fresh reload and pull-up for the next page.
		my_hudong_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		my_hudong_scrollview.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// fresh and isFisrt are true, so a non-empty reply replaces the list and the
				// empty-state view is updated.
				getPersonalData(id, id, Util.getCurrentTimeTop10(), true, true);
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// fresh and isFisrt are false, so the reply is appended after the current items
				// and the empty-state view is left as it is.
				getPersonalData(id, id, lastOneStemp, false, false);
			}
		});
		my_hudong_listview = (ListViewForScrollView) findViewById(R.id.my_hudong_listview);
		// The adapter keeps a reference to the same list, so it must see every change to the list
		// and be notified after each one.
		postAdapter = new PersonalPostAdapter(context, list, true);
		my_hudong_listview.setAdapter(postAdapter);
		my_hudong_null = (RelativeLayout) findViewById(R.id.my_hudong_null);
		myhudong_result_back_bt = (Button) findViewById(R.id.myhudong_result_back_bt);
		include_title_lbt.setOnClickListener(this);
		myhudong_result_back_bt.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.myhudong_result_back_bt:
				// The button on the empty-state layout opens IssueHuDongActivity.
				ToolsUtil.activitySkip(this, IssueHuDongActivity.class, true);
				break;
				
			case R.id.include_title_lb:
				finish();
				break;
			default:
				break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first display, which makes it the first load after
		// onCreate. It replaces the list, so returning to the screen does not list moments twice.
		getPersonalData(id, id, Util.getCurrentTimeTop10(), true, true);
	}

	/**
	 * 用户发布的圈子
	 */
	private void getPersonalData(String userId, String currentUserId, final String stemp, final boolean fresh , final boolean isFisrt) {
		// Items are first collected here and merged into list only after the whole page has
		// parsed. If a JSONException stops the parse partway, list is left unchanged.
		final List<CircleItem> listTemp = new ArrayList<CircleItem>();
		StringBuilder sb = new StringBuilder();
		sb.append(ServicePort.GET_PERSONAL_CIRCLES);
		sb.append("userId=");
		sb.append(userId);
		sb.append("&currentUserId=");
		sb.append(currentUserId);
		sb.append("&ts=");
		sb.append(stemp);
		String url = sb.toString();
		Log.i(TAG, "--请求url：" + url);
		ApiClientUtil api = new ApiClientUtil();
		// Requests are asynchronous. The callbacks below update list and the views when the reply
		// arrives.
		api.Get(deviceId, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(TAG,"网络请求失败。错误码:"+errorNo+",错误信息："+strMsg);
				LogUtils.showCenterToast(context, "网络请求失败，请检查您的网络设置！");
				// On failure the list is left as it was; only the refresh indicator is cleared.
				my_hudong_scrollview.onRefreshComplete();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String response = t.toString();
				Log.e(TAG,"请求返回结果："+response);
				try {
					JSONObject object = new JSONObject(response);
					if (object != null && !object.equals("")
							&& object.length() > 0) {
						String code = object.getString("Code");
						// Code "0" marks success. Any other code shows the server's Message
						// together with the code.
						if (code.equals("0")) {
							JSONObject data = object.getJSONObject("Data");
							// data :{Count:1,Items:[]}
							if (data != null && !data.equals("")
									&& data.length() > 0) {
								int dataCount = data.getInt("Count");
								// A Count of 0 only logs. The list is not cleared and the adapter
								// is not notified, so the screen keeps what it had.
								if (dataCount > 0) {
									JSONArray items = data.getJSONArray("Items");
									if (items != null && !items.equals("")
											&& items.length() > 0) {
										for (int i = 0; i < items.length(); i++) {
											JSONObject item = items.getJSONObject(i);
											if (item != null && !item.equals("")
													&& item.length() > 0) {
												CircleItem circle = new CircleItem();
												// 发布的id，内容，发布时间，类型，关注，收藏，点赞
												String id = item.getString("Id");
												String content = item	.getString("Content");
												// PublishDate arrives with a "T" between date and
												// time, for example "yyyy-MM-ddTHH:mm:ss". Replacing
												// it gives the space-separated form that the
												// timestamp conversion and getDatePoor are given.
												String createTime = item.getString("PublishDate").replace("T", " ");
												// Every moment in this screen gets type "2".
												String type = "2";
												boolean isCare = item.getBoolean("Follows");
												boolean isStore = item.getBoolean("Collects");
												boolean isZan = item.getBoolean("Likes");
												// Only the last item of the page sets the cursor, so
												// the next pull-up continues from the oldest item
												// received. Items are assumed to arrive newest
												// first.
												if(i == items.length()-1){
													lastOneStemp = Util.date2TimeStamp(createTime, Util.TEMP_ONE);
													Log.v(TAG, "最后一条数据时间："+createTime+"，对应的时间戳是："+lastOneStemp);
												}
												circle.setId(id);
												circle.setContent(content);
												try {
													// The displayed time is whatever getDatePoor returns
													// for the publish time against the current time. On
													// a ParseException it stays unset, and the item is
													// still added.
													circle.setCreateTime(Util	.getDatePoor(	createTime,Util.getCurrentTime(	"yyyy-MM-dd HH:mm:ss")));
												} catch (ParseException e) {
													e.printStackTrace();
												}
												circle.setType(type);
												circle.setCare(isCare);
												circle.setStore(isStore);
												circle.setZan(isZan);

												// 图片列表
												String photosList = item.getString("PhotoList");
												Log.i(TAG, "--photosList is :"+ photosList);
												// PhotoList is passed as a string through
												// StringUtil.getPhoto and then split into a list by
												// getListString.
												List<String> photos = StringUtil.getListString(StringUtil.getPhoto(photosList));
												circle.setPhotos(photos);

												// 点赞列表
												List<FavortItem> favorters = new ArrayList<FavortItem>();
												JSONArray favortList = item	.getJSONArray("LikeList");
												if (favortList != null&& !favortList.equals("")&& favortList.length() > 0) {
													for (int j = 0; j < favortList 	.length(); j++) {
														JSONObject favort = favortList.getJSONObject(j);
														// A FavortItem is created before the entry is
														// checked, and it is added even when the entry is
														// empty. As a result the likes list always has one
														// element per LikeList entry.
														FavortItem favortItem = new FavortItem();
														if (favort != null	&& !favort.equals("")&& favort.length() > 0) {
															String momentId = favort.getString("MomentId");
															int favortType = favort.getInt("Type");
															String date = favort.getString("Date");
															JSONObject userObject = favort.getJSONObject("User");
															if (userObject != null&& !userObject.equals("")&& userObject.length() > 0) {
																String userId = userObject.getString("Id");
																String nickName = userObject.getString("NickName");
																String imgUrl = userObject.getString("HeadImageUrl");
																Log.i("ImageUrl", "favorters headerImageUrl is "+ imgUrl);
																String qrCodeUrl = userObject.getString("QRCodeImageUrl");
																Log.i("ImageUrl", "favorters QRCodeImageUrl is "+ qrCodeUrl);
																User user = new User(userId, nickName, imgUrl,qrCodeUrl);
																favortItem.setUser(user);
															}
															favortItem.setId(momentId);
															favortItem.setDate(date);
															favortItem.setType(favortType);
														}
														favorters.add(favortItem);
													}
												}
												circle.setFavorters(favorters);
												// 评论列表，FromUser 回复用户，ToUser 被回复用户
												List<CommentItem> comments = new ArrayList<CommentItem>();
												JSONArray commentList = item.getJSONArray("CommentList");
												if (commentList != null&& !commentList.equals("")&& commentList.length() > 0) {
													for (int k = 0; k <commentList.length(); k++) {
														JSONObject comment = commentList.getJSONObject(k);
														CommentItem commentItem = new CommentItem();
														if (comment != null&& !comment.equals("")&& comment.length() > 0) {
															String _id = comment.getString("Id");
															String _momentId = comment.getString("MomentId");
															String _content = comment.getString("Content");
															String _date = comment	.getString("PublishDate");
															// FromUser is stored with setToReplyUser and ToUser
															// with setUser. Code that reads a CommentItem relies
															// on this pairing.
															JSONObject fromUser = comment.getJSONObject("FromUser");
															if (fromUser != null&& !fromUser.equals("")&& fromUser.length() > 0) {
																// 回复人的用户
																String userId = fromUser.getString("Id");
																String nickName = fromUser	.getString("NickName");
																String imgUrl = fromUser.getString("HeadImageUrl");
																Log.i("ImageUrl", "fromuser headerImageUrl is "+ imgUrl);
																String qrCodeUrl = fromUser	.getString("QRCodeImageUrl");
																Log.i("ImageUrl", "fromuser QRCodeImageUrl is "+qrCodeUrl);
																User user = new User(userId, nickName, imgUrl,qrCodeUrl);
																commentItem.setToReplyUser(user);
															}

															JSONObject toUser = comment .getJSONObject("ToUser");
															if (toUser != null&& !toUser.equals("")&& toUser.length() > 0) {
																// 被回复人的用户
																String userId = toUser.getString("Id");
																String nickName = toUser.getString("NickName");
																String imgUrl = toUser .getString("HeadImageUrl");
																Log.i("ImageUrl", "touser headerImageUrl is "+ imgUrl);
																String qrCodeUrl = toUser .getString("QRCodeImageUrl");
																Log.i("ImageUrl", "touser QRCodeImageUrl is "+ qrCodeUrl);
																User user = new User(userId, nickName, imgUrl,qrCodeUrl);
																commentItem.setUser(user);
															}
															commentItem.setContent(_content);
															commentItem.setDate(_date);
															commentItem.setId(_id);
															commentItem.setMomentId(_momentId);
														} else {
															// An empty comment object is skipped; the rest of
															// the page is kept.
															continue;
														}
														comments.add(commentItem);
													}
												}
												circle.setComments(comments);
												// 用户信息对象
												JSONObject userObject = item	.getJSONObject("User");
												if (userObject != null&& !userObject.equals("")	&& userObject.length() > 0) {
													String userId = userObject.getString("Id");
													String nickName = userObject.getString("NickName");
													String imgUrl = userObject.getString("HeadImageUrl");
													Log.i("ImageUrl", "userObject headerImageUrl is "+ imgUrl);
													String qrCodeUrl = userObject.getString("QRCodeImageUrl");
													Log.i("ImageUrl", "userObject QRCodeImageUrl is "+qrCodeUrl);
													User user = new User(userId, nickName, imgUrl,qrCodeUrl);
													circle.setUser(user);
												}

												listTemp.add(circle);
											}
										}
										if(fresh){
											// This condition reduces to listTemp having at least
											// one item. Only then is the old list cleared, so a
											// fresh request that returns no items keeps what is
											// already shown.
											if(listTemp != null && (listTemp == null || listTemp.size() > 0)){
												list.clear();
												postAdapter.notifyDataSetChanged();
											} else {
												if(list != null){
													LogUtils.showCenterToast(context, "数据已加载完毕");
												}
											}
										}
										// Adds the parsed page. After the clear above this becomes
										// a replacement; on pull-up it is an append.
										if(listTemp != null && (listTemp == null || listTemp.size() > 0)){
											list.addAll(listTemp);
											postAdapter.notifyDataSetChanged();
										} else {
											// An empty page only shows a message on a fresh load.
											// For pull-up nothing is shown.
											if(fresh && list != null){
												LogUtils.showCenterToast(context, "数据已加载完毕");
											}
										}
									} else {
										// Reached when Count is above 0 but Items is missing or
										// empty.
										LogUtils.showCenterToast(context, "暂无数据，请稍后再试！");
										postAdapter.notifyDataSetChanged();
										Log.e(TAG,"返回items为null");
									}
								} else {
									Log.e(TAG,"返回data.count = 0");
								}

							} else {
								Log.e(TAG,"返回data数据为null");
							}
						} else {
							String msg = object.getString("Message");
							LogUtils.showCenterToast(context, msg+",错误码："+code);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(isFisrt){
					// Only loads with isFisrt set (resume and pull-down) switch between the list
					// and the empty-state layout, based on whether list holds any items after this
					// reply.
					if(list == null || list.equals("") || list.equals("null") || list.size()< 1){
						my_hudong_listview.setVisibility(View.GONE);
						my_hudong_null.setVisibility(View.VISIBLE);
					}else{
						my_hudong_listview.setVisibility(View.VISIBLE);
						my_hudong_null.setVisibility(View.GONE);
					}
				}
				// The refresh indicator is reset once the page has been handled.
				my_hudong_scrollview.onRefreshComplete();
			}
		});

	
	}
	
}
