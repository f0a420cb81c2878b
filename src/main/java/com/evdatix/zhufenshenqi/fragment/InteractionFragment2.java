/*
 * Shows a pull-to-refresh, load-more list of circle posts fetched from a server, with one shared
 * bottom comment box. onCreateView builds the views, fetches once through loadData, shows the
 * spinner and calls onRefresh, which fetches again after two seconds. getCircleMagerData sends the
 * user id and a timestamp, parses the JSON reply into CircleItem objects with likes, comments and
 * authors, and then either replaces or extends Circlelist before calling notifyDataSetChanged.
 * lastOneTemp holds the last parsed item's timestamp, and onLoad sends it as the paging cursor. A
 * global layout listener measures the keyboard height into MyApplication.mKeyBoardH and asks the
 * comment controller to reposition the list.
 */
package com.evdatix.zhufenshenqi.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.activity.IssueHuDongActivity;
import com.evdatix.zhufenshenqi.activity.MyApplication;
import com.evdatix.zhufenshenqi.activity.SwpipeListViewOnScrollListener;
import com.evdatix.zhufenshenqi.adapter.CircleAdapter;
import com.evdatix.zhufenshenqi.bean.CircleItem;
import com.evdatix.zhufenshenqi.bean.CommentItem;
import com.evdatix.zhufenshenqi.bean.FavortItem;
import com.evdatix.zhufenshenqi.bean.User;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.contral.CirclePublicCommentContral;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.CommonUtils;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.StringUtil;
import com.evdatix.zhufenshenqi.utils.ToolsUtil;
import com.evdatix.zhufenshenqi.utils.Util;
import com.evdatix.zhufenshenqi.view.RefreshLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 互动页
 */
@SuppressLint("InlinedApi") public class InteractionFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener{
	private String TAG = "Interaction2";

	private RefreshLayout mSwipeRefreshLayout;// 刷新布局
	private ListView mCircleLv;// 列表
	private LinearLayout mEditTextBody;// 底部评论框
	private EditText mEditText;// 评论内容编辑框
	private TextView sendTv;// 发送
	private ImageButton interaction_title_issue_bt;

	private CircleAdapter mAdapter;// 列表适配器
	/**
	 * Stays 0 until the layout listener first sees a keyboard height different from
	 * MyApplication.mKeyBoardH. The same holds for mEditTextBodyHeight.
	 */
	private int mScreenHeight;// 屏幕高度
	private int mEditTextBodyHeight;// 底部评论高度

	private CirclePublicCommentContral mCirclePublicCommentContral = null;// 公共的对评论的动作管理
	
	/**
	 * Posts shown so far. A refresh that parses at least one item replaces the contents, and a
	 * load-more appends to them.
	 */
	private List<CircleItem> Circlelist = new ArrayList<CircleItem>();
	/**
	 * Paging cursor, null until a response with items arrives. If onLoad runs before then, string
	 * concatenation sends the text null as the ts value.
	 */
	private String lastOneTemp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_interaction, null);
		initView(view);
		loadData();
		// post delays setRefreshing until the view is attached. The Thread only wraps the
		// Runnable: View.post runs its run() on the UI thread and never starts a new thread.
		mSwipeRefreshLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
			}
		}));
		// This direct call schedules a second fetch from the current time, two seconds after the
		// one loadData started.
		onRefresh();
		return view;
	}

	private void initView(View view) {
		mSwipeRefreshLayout = (RefreshLayout) view
				.findViewById(R.id.mRefreshLayout);
		mCircleLv = (ListView) view.findViewById(R.id.circleLv);
		// 列表头部图片
		ImageView headerImg = new ImageView(getActivity());
		headerImg.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		headerImg.setImageResource(R.drawable.hudong_title_pic);
		headerImg.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		headerImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// Because a header view is added, positions that the ListView reports in its callbacks are
		// shifted by one compared with adapter data indexes.
		mCircleLv.addHeaderView(headerImg);

		mCircleLv
				.setOnScrollListener(new SwpipeListViewOnScrollListener(
						mSwipeRefreshLayout));
		// While the comment box is open, any touch on the list closes the box and the keyboard.
		// Returning true consumes that touch, so it neither scrolls the list nor clicks a row.
		mCircleLv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// mEditTextBody is assigned further down in initView. This works only because the
				// listener runs on a later touch, after initView has finished.
				if (mEditTextBody.getVisibility() == View.VISIBLE) {
					mEditTextBody.setVisibility(View.GONE);
					CommonUtils.hideSoftInput(getActivity(),
							mEditText);
					return true;
				}
				return false;
			}
		});

		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setOnLoadListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mAdapter = new CircleAdapter(getActivity());
		mCircleLv.setAdapter(mAdapter);

		// 底部评论
		mEditTextBody = (LinearLayout) view.findViewById(R.id.editTextBodyLl);
		mEditText = (EditText) view.findViewById(R.id.circleEt);
		sendTv = (TextView) view.findViewById(R.id.sendTv);
		// One controller owns the comment box views. Both the controller and the adapter receive
		// the same list view and controller, so every row opens the same bottom box.
		mCirclePublicCommentContral = new CirclePublicCommentContral(
				getActivity(), mEditTextBody, mEditText, sendTv);
		mCirclePublicCommentContral.setmListView(mCircleLv);
		mAdapter.setmCirclePublicCommentContral(mCirclePublicCommentContral);
		mAdapter.setmParentListView(mCircleLv);// 给circleAdapter对象赋值
		interaction_title_issue_bt = (ImageButton) view.findViewById(R.id.interaction_title_issue_bt);
		interaction_title_issue_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolsUtil.activitySkip(getActivity(), IssueHuDongActivity.class, false);
			}
		});
		// Registered last because the listener reads mEditTextBody and
		// mCirclePublicCommentContral, which must already be assigned.
		setViewTreeObserver();
	}

	@Override
	public void onRefresh() {
		Log.v(TAG, "刷新");
		// After a 2000 ms delay, refresh requests the newest page using the current time with
		// isFresh true. The spinner is cleared as soon as getCircleMagerData returns, inside the
		// same Runnable.
		mSwipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				getCircleMagerData(
						DatasUtil.getUserInfo(getActivity(), "Id"),
						Util.getCurrentTimeTop10(), true);
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}, 2000);
	}

	@Override
	public void onLoad() {
		Log.v(TAG, "加载更多");
		// Load-more uses lastOneTemp as the cursor with isFresh false, so its results are appended
		// rather than replacing the list.
		mSwipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				getCircleMagerData(
						DatasUtil.getUserInfo(getActivity(), "Id"),
						lastOneTemp, false);
				mSwipeRefreshLayout.setLoading(false);
			}
		}, 2000);
	}

	/**
	 * 设置好友圈 界面的 mSwipeRefreshLayout 监听
	 */
	private void setViewTreeObserver() {
		ViewTreeObserver swipeRefreshLayoutVTO = mSwipeRefreshLayout
				.getViewTreeObserver();
		swipeRefreshLayoutVTO
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						// r 将会被填充可见窗口区域
						mSwipeRefreshLayout.getWindowVisibleDisplayFrame(r);

						int screenH = mSwipeRefreshLayout.getRootView()
								.getHeight();
						// keyH is the root height minus the visible frame height. With a root of
						// 1920, r.top = 60 and r.bottom = 1100, keyH = 1920 - 1040 = 880. With the
						// keyboard hidden and r.bottom = 1920, it is only 60.
						int keyH = screenH - (r.bottom - r.top);// 计算出输入法的高度
						// Acting only when the height changes skips the many layout passes in
						// which it stays the same. MyApplication.mKeyBoardH is static, so any
						// other screen reading it sees this value.
						if (keyH != MyApplication.mKeyBoardH) {
							Log.d(TAG, "keyH = " + keyH + " &r.bottom="
									+ r.bottom + " &top=" + r.top);
							MyApplication.mKeyBoardH = keyH;// 输入法的高度
							mScreenHeight = screenH;// 应用屏幕的高度
							mEditTextBodyHeight = mEditTextBody.getHeight();
							if (mCirclePublicCommentContral != null) {
								mCirclePublicCommentContral
										.handleListViewScroll();
							}
						}
					}
				});
	}

	private void loadData() {
		// Starts the first fetch, then hands Circlelist to the adapter right away, while the list
		// may still be empty.
		getCircleMagerData(
				DatasUtil.getUserInfo(getActivity(), "Id"),
				Util.getCurrentTimeTop10(), true);
		mAdapter.setDatas(Circlelist);
	}

	/**
	 * Returns 0 until the layout listener has recorded a height. The same holds for
	 * getEditTextBodyHeight.
	 */
	public int getScreenHeight() {
		return mScreenHeight;
	}

	public int getEditTextBodyHeight() {
		return mEditTextBodyHeight;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 从网络获取-----根据当前用户获取圈子列表
	 * 
	 * @param currentUserId
	 * @param temp
	 *            （根据时间戳进行分页）
	 * @param isFresh
	 *            是否刷新数据
	 */
	private void getCircleMagerData(String currentUserId, String temp,
			final boolean isFresh) {
		// Collects this response's posts before Circlelist is touched, so a parse error partway
		// through leaves the shown list unchanged.
		final List<CircleItem> listTemp = new ArrayList<CircleItem>();
		// currentUserId and temp are appended to the URL as given, without encoding.
		String url = ServicePort.GET_MAGURE_CIRCLES + "&currentUserId="
				+ currentUserId + "&ts=" + temp;
		Log.i(TAG, "--请求url：" + url);
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), url, new AjaxCallBack<Object>() {
			// 当获取网络数据失败时调用的方法
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Failure only logs: Circlelist and the adapter are left as they were, and
				// notifyDataSetChanged is not called.
				super.onFailure(t, errorNo, strMsg);
				Log.e(TAG, "网络请求失败。错误码:" + errorNo + ",错误信息："
						+ strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// 当获取网络数据成功时调用的方法
				String response = t.toString();
				Log.i(TAG, "请求返回结果：" + response);
				JSONObject object;
				try {
					object = new JSONObject(response);
					if (object != null && !object.equals("")
							&& object.length() > 0) {
						// A missing key makes getString or getJSONObject throw JSONException.
						// Control then jumps to the catch, every item parsed so far in listTemp is
						// discarded, and only the final notifyDataSetChanged runs.
						String code = object.getString("Code");
						// Only Code "0" is treated as success. Any other code is logged together
						// with the server's Message.
						if (code.equals("0")) {
							JSONObject data = object.getJSONObject("Data");
							if (data != null && !data.equals("")
									&& data.length() > 0) {
								// Count is only logged. The loop below follows items.length().
								int count = data.getInt("Count");
								Log.i(TAG, "返回数据条数：" + count);
								JSONArray items = data.getJSONArray("Items");
								if (items != null && !items.equals("")
										&& items.length() > 0) {
									for (int i = 0; i < items.length(); i++) {
										JSONObject item = items
												.getJSONObject(i);
										if (item != null
												&& !item.equals("")
												&& item.length() > 0) {
											CircleItem circle = new CircleItem();
											String id = item.getString("Id");
											String content = item
													.getString("Content");
											// The T that separates date and time becomes a space,
											// so the value can be parsed with the Util.TEMP_ONE
											// pattern both here and when computing lastOneTemp.
											String createTime = item.getString(
													"PublishDate").replace("T",
													" ");
											// Every post built here gets type "2".
											String type = "2";
											boolean isCare = item.getBoolean("Follows");
											boolean isStore = item.getBoolean("Collects");
											boolean isZan = item.getBoolean("Likes");
											// 记录最后一条的时间戳，用于加载更多
											if(i == items.length()-1){
												lastOneTemp = Util.date2TimeStamp(createTime, Util.TEMP_ONE);
											}
											circle.setId(id);
											circle.setContent(content);
											// Stores the gap between the publish time and now, as
											// computed by Util.getDatePoor. On ParseException the
											// create time is simply left unset.
											try {
												circle.setCreateTime(Util
														.getDatePoor(createTime,
																Util.getCurrentTime(Util.TEMP_ONE)));
											} catch (ParseException e) {
												e.printStackTrace();
											}
											circle.setType(type);
											circle.setCare(isCare);
											circle.setStore(isStore);
											circle.setZan(isZan);
											String photosList = item
													.getString("PhotoList");
											Log.i(TAG,
													"--photosList is :"
															+ photosList);
											// PhotoList is read as one string, reduced by
											// StringUtil.getPhoto and then split by getListString
											// into the photo list.
											List<String> photos = StringUtil
													.getListString(StringUtil
															.getPhoto(photosList));
											circle.setPhotos(photos);
											List<FavortItem> favorters = new ArrayList<FavortItem>();
											JSONArray favortList = item
													.getJSONArray("LikeList");
											// A missing or empty LikeList leaves favorters as an
											// empty list, never null.
											if (favortList != null
													&& !favortList.equals("")
													&& favortList.length() > 0) {
												for (int j = 0; j < favortList
														.length(); j++) {
													JSONObject favort = favortList
															.getJSONObject(j);
													FavortItem favortItem = new FavortItem();
													if (favort != null
															&& !favort
																	.equals("")
															&& favort.length() > 0) {
														String momentId = favort
																.getString("MomentId");
														int favortType = favort
																.getInt("Type");
														String date = favort
																.getString("Date");
														JSONObject userObject = favort
																.getJSONObject("User");
														// The like's user is set only when the User object
														// has at least one key, though the other like fields
														// are still filled in.
														if (userObject != null
																&& !userObject
																		.equals("")
																&& userObject
																		.length() > 0) {
															String userId = userObject
																	.getString("Id");
															String nickName = userObject
																	.getString("NickName");
															String imgUrl = userObject
																	.getString("HeadImageUrl");
															String qrCodeUrl = userObject
																	.getString("QRCodeImageUrl");
															User user = new User(userId, nickName, imgUrl, qrCodeUrl);
															favortItem.setUser(user);
														}
														favortItem
																.setId(momentId);
														favortItem.setDate(date);
														favortItem
																.setType(favortType);
													}
													// A like is added even when its JSON object is
													// empty. In that case the FavortItem has no id,
													// date, type or user. Empty comment objects, by
													// contrast, are skipped.
													favorters.add(favortItem);
												}
											}
											circle.setFavorters(favorters);
											List<CommentItem> comments = new ArrayList<CommentItem>();
											JSONArray commentList = item
													.getJSONArray("CommentList");
											if (commentList != null
													&& !commentList.equals("")
													&& commentList.length() > 0) {
												for (int k = 0; k < commentList
														.length(); k++) {
													JSONObject comment = commentList
															.getJSONObject(k);
													// The CommentItem is created before the check but
													// added to comments only in the non-empty branch.
													CommentItem commentItem = new CommentItem();
													if (comment != null
															&& !comment
																	.equals("")
															&& comment.length() > 0) {
														String _id = comment
																.getString("Id");
														String _momentId = comment
																.getString("MomentId");
														String _content = comment.getString("Content");
														String _date = comment.getString("PublishDate");
														JSONObject fromUser = comment
																.getJSONObject("FromUser");
														if (fromUser != null
																&& !fromUser
																		.equals("")
																&& fromUser
																		.length() > 0) {
															String userId = fromUser
																	.getString("Id");
															String nickName = fromUser
																	.getString("NickName");
															String imgUrl = fromUser
																	.getString("HeadImageUrl");
															String qrCodeUrl = fromUser
																	.getString("QRCodeImageUrl");
															User user = new User(
																	userId,
																	nickName,
																	imgUrl,
																	qrCodeUrl);
															commentItem
																	.setUser(user);
														}
														// ToUser is read with getJSONObject. A comment
														// without it, or with a JSON null there, throws and
														// ends parsing of the whole response.
														JSONObject toUser = comment
																.getJSONObject("ToUser");
														if (toUser != null
																&& !toUser
																		.equals("")
																&& toUser
																		.length() > 0) {
															String userId = toUser
																	.getString("Id");
															String nickName = toUser
																	.getString("NickName");
															String imgUrl = toUser
																	.getString("HeadImageUrl");
															String qrCodeUrl = toUser
																	.getString("QRCodeImageUrl");
															User user = new User(
																	userId,
																	nickName,
																	imgUrl,
																	qrCodeUrl);
															commentItem
																	.setToReplyUser(user);
														}
														commentItem
																.setContent(_content);
														commentItem.setDate(_date);
														commentItem.setId(_id);
														commentItem.setMomentId(_momentId);
														comments.add(commentItem);
													} else {
														// An empty comment object is skipped; the rest of
														// the response is kept.
														continue;
													}
												}
											}
											circle.setComments(comments);
											// The author object is read last, after likes and
											// comments. A missing User key here also ends parsing
											// of the whole response.
											JSONObject userObject = item
													.getJSONObject("User");
											if (userObject != null
													&& !userObject.equals("")
													&& userObject.length() > 0) {
												String userId = userObject
														.getString("Id");
												String nickName = userObject
														.getString("NickName");
												String imgUrl = userObject
														.getString("HeadImageUrl");
												String qrCodeUrl = userObject
														.getString("QRCodeImageUrl");
												User user = new User(userId,
														nickName, imgUrl,
														qrCodeUrl);
												circle.setUser(user);
											}
											// Only non-empty item objects become posts.
											listTemp.add(circle);
											
										}
									}
									// For example, with 5 posts shown, a refresh returning 3
									// leaves 3 posts, while a load-more returning 3 leaves 8. A
									// refresh that parses nothing keeps the old posts.
									if (isFresh) {// 刷新
										if (listTemp != null
												&& (listTemp == null || listTemp.size() > 0)) {
											Circlelist.clear();
										} else {
											if(Circlelist != null)LogUtils.showCenterToast(getActivity(), "数据已加载完毕");
										}
									}
									if (listTemp != null
											&& (listTemp == null || listTemp.size() > 0)) {
										Circlelist.addAll(listTemp);
									} else {
										// A load-more that parses nothing shows no toast here. A
										// refresh that parses nothing reaches both this toast and
										// the one just above.
										if(isFresh && Circlelist != null)LogUtils.showCenterToast(getActivity(), "数据已加载完毕");
									}
								} else {
									// An empty Items array shows this toast for refresh and
									// load-more alike, and leaves Circlelist as it was.
									LogUtils.showCenterToast(getActivity(),
											"数据已加载完毕！");
									Log.e(TAG, "返回数据items为null");
								}
							} else {
								Log.e(TAG, "返回数据data为null");
							}
						} else {
							// getString("Message") can itself throw if the key is missing, which
							// lands in the catch below.
							Log.e(TAG,
									"请求返回异常：" + "code:" + code + "--Message:"
											+ object.getString("Message"));
						}
					}
				} catch (JSONException e) {
					// JSON errors only print a stack trace; nothing is shown to the user.
					e.printStackTrace();
				}
				// Reached after any JSON outcome, including a caught JSONException, but not after
				// onFailure.
				mAdapter.notifyDataSetChanged();
			}

		});
	}
}
