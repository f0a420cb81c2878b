/*
 * Shows one user's post history in a pull-to-refresh list, with a follow toggle and a background
 * image that only the owner may replace. getIntentData reads the passed User, fills the header and
 * loads the first page through getPersonalData, which parses the JSON reply into CircleItem
 * objects in the list shared with the adapter; pull-down reloads from the current time and pull-up
 * pages on from lastOneTime. Follow, unfollow and background upload results reach the screen
 * through handler message codes 0, 2, 3 and 4, which set the follow icon, isCare and the
 * background image. Replacing the background runs from the popup to the camera or album crop, then
 * onActivityResult, then upload in a background task, then handler code 0.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.PersonalPostAdapter;
import com.evdatix.zhufenshenqi.bean.CircleItem;
import com.evdatix.zhufenshenqi.bean.CommentItem;
import com.evdatix.zhufenshenqi.bean.FavortItem;
import com.evdatix.zhufenshenqi.bean.User;
import com.evdatix.zhufenshenqi.broadcast.NetCheckUtil;
import com.evdatix.zhufenshenqi.connect.MyDialogListener;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.ImageUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.MD5Utils;
import com.evdatix.zhufenshenqi.utils.StringUtil;
import com.evdatix.zhufenshenqi.utils.SystemMsgUtil;
import com.evdatix.zhufenshenqi.utils.Util;
import com.evdatix.zhufenshenqi.view.ListViewForScrollView;
import com.evdatix.zhufenshenqi.view.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人朋友圈
 *
 */
public class PersonalPostActivity extends Activity implements View.OnClickListener{

	/**
	 * Kept so that anonymous listeners and callbacks below can pass the activity as a Context
	 * without writing PersonalPostActivity.this.
	 */
	private Context context = this;
	
	private ImageButton include_title_lb;
	private TextView include_title;
	
	/**
	 * Set to Mode.BOTH in initPersonalView, so one widget serves as both the pull-down refresh and
	 * the pull-up "load more" trigger.
	 */
	private PullToRefreshScrollView persionla_post_scrollview;
	
	private ImageView personal_post_bg;//个人朋友圈背景图片
	private ImageView personal_sc_bt;//个人收藏
	private ImageView personal_praise_bt;//个人赞
	private ImageView personal_header_img;//个人朋友圈头像
	private ImageButton personal_gz_bt;//个人朋友圈关注按钮
	private TextView personal_name;//朋发圈名字
	private ListViewForScrollView personal_post_listview;//个人朋友圈的历史列表
	
	/**
	 * The same list object is handed to PersonalPostAdapter, so getPersonalData edits it in place
	 * and then calls notifyDataSetChanged rather than building a new adapter.
	 */
	private List<CircleItem> list = new ArrayList<CircleItem>();
	private PersonalPostAdapter postAdapter;
	
	private String TAG = "指定个人朋友圈";
	/**
	 * Set once from the "user" extra and compared with the logged-in Id to decide whether the
	 * follow button and background editing are offered.
	 */
	private String userId;//当前访问的个人朋友圈的用户ID
	/**
	 * Starts empty, so handler code 0 skips loading an image until a reply's OtherData or a
	 * finished upload fills it.
	 */
	private String bgUrl = "";
	
	/**
	 * Paging cursor for pull-up: the timestamp of the last item of the most recent page, computed
	 * from its PublishDate and sent as ts on the next load-more request.
	 */
	private String lastOneTime;
	
	/**
	 * Written from each parsed item's Follows flag, so after a page is parsed it holds the value
	 * of the last item; handler codes 2 and 3 flip it after follow and unfollow, and onClick reads
	 * it to choose which dialog to show.
	 */
	private boolean isCare = false;
	
	private MyDialog myDialog;
	
	//从相册中获取图片再进行裁剪
		private int SELECT_PICTURE = 1;
	//拍照裁剪
		private int TAKE_PICTURE = 2;
		/**
		 * Built lazily by headChagePopup on first use and then reused; its buttons route back into
		 * this activity's onClick.
		 */
		private PopupWindow headChangePopupWindow;//更换头像的平台弹窗
		private Button take_photos_bt;
		private Button getpic_from_sd;
		private Button change_head_cancle_bt;
		private LinearLayout change_head_dimiss;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_post);
		// initPersonalView must run first, because getIntentData writes into the header views and
		// getPersonalData needs postAdapter and the scroll view to exist.
		initPersonalView();
		getIntentData();
	}

	/**
	 * 初始化个人列表信息
	 */
	private void initPersonalView(){
		include_title_lb = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		include_title.setText("倾城之恋的帖子");
		
		persionla_post_scrollview = (PullToRefreshScrollView) findViewById(R.id.persionla_post_scrollview);
		// Mode.BOTH enables both callbacks of the OnRefreshListener2 registered just below.
		persionla_post_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		persionla_post_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down asks for the newest page by passing the current time as ts, and
				// isFresh=true makes the parser replace the list instead of appending.
				getPersonalData(userId, Util.getCurrentTimeTop10(), true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up passes the cursor saved from the last item of the previous page, with
				// isFresh=false, so the results are appended to the end.
				getPersonalData(userId, lastOneTime, false);
			}
		});
		
		personal_post_bg = (ImageView) findViewById(R.id.personal_post_bg);
		// Width is the screen width and height comes from ImageUtil, so the header image keeps one
		// size whatever picture is loaded into it.
		personal_post_bg.getLayoutParams().width = ImageUtil.setScreenWidth(this);
    	personal_post_bg.getLayoutParams().height = ImageUtil.setCircleBgHeiht(this);
		personal_sc_bt = (ImageView) findViewById(R.id.personal_sc_bt);
		personal_praise_bt = (ImageView) findViewById(R.id.personal_praise_bt);
		personal_header_img = (ImageView) findViewById(R.id.personal_header_img);
		personal_gz_bt = (ImageButton) findViewById(R.id.personal_gz_bt);
		personal_name = (TextView) findViewById(R.id.personal_name);
		personal_post_listview = (ListViewForScrollView) findViewById(R.id.personal_post_listview);
		postAdapter = new PersonalPostAdapter(context, list, false);
		personal_post_listview.setAdapter(postAdapter);
		personal_post_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(context, InteractionDetialsActivity.class);
				// The tapped row is read from the adapter's own list, and its Id is passed to the
				// detail screen as "momentId".
				intent.putExtra("momentId", postAdapter.list.get(position).getId());
				startActivity(intent);
			}
		});
		
		include_title_lb.setOnClickListener(this);
		personal_sc_bt.setOnClickListener(this);
		personal_praise_bt.setOnClickListener(this);
		personal_gz_bt.setOnClickListener(this);
		personal_post_bg.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_post_bg:
			// Background editing is offered only on the viewer's own page: userId must equal the
			// stored "Id", and the network must be reachable, or a toast is shown instead.
			if(userId.equals(DatasUtil.getUserInfo(context, "Id"))){
				if(NetCheckUtil.isOpenNetwork(context)){
	            	getHeadPopup();
	                // On the first tap getHeadPopup creates the window; on later taps it dismisses
	                // the existing one, and this line shows it again, anchored below the
	                // background view.
	                headChangePopupWindow.showAsDropDown(v);
	            }else{
	            	LogUtils.showCenterToast(context, getResources().getString(R.string.network_condition));
	            }
				
			}
			break;
		//关注
		case R.id.personal_gz_bt:
			if(isCare){
				// When already following, the confirm dialog's first button sends the unfollow
				// request; either button closes the dialog. The icon and isCare change only later,
				// when handler code 3 arrives.
				myDialog = new MyDialog(context, "确定要取消关注吗？", R.style.Mydialog, new MyDialogListener(){
					
					public void onClick(View v) {
						super.onClick(v);
						switch (v.getId()) {
		                case R.id.dialog_button1:
		                	cancleCare(userId);
		                	myDialog.dismiss();
		                    break;
		                case R.id.dialog_button2:
		                	myDialog.dismiss();
		                	break;
		                }
					};
				});
				myDialog.show();
			}else{
				// Same dialog pattern for following; careFollow's reply arrives as handler code 2
				// on success or 4 on failure.
				myDialog = new MyDialog(context, "确定进行关注吗？", R.style.Mydialog, new MyDialogListener(){
					
					public void onClick(View v) {
						super.onClick(v);
						switch (v.getId()) {
	                    case R.id.dialog_button1:
	                    	careFollow(userId);
	                    	myDialog.dismiss();
	                        break;
	                    case R.id.dialog_button2:
	                    	myDialog.dismiss();
	                    	break;
	                    }
					};
				});
				myDialog.show();
			}
				break;
		//返回
		case R.id.include_title_lb:
			finish();
			break;
		//关闭头像更换弹窗
		case R.id.change_head_dimiss:
			// The popup's outer layout, its cancel button and both upload buttons all close the
			// window; the upload buttons first start their picker activity.
			headChangePopupWindow.dismiss();
			break;
		//拍摄上传
		case R.id.take_photos_bt:
			takePhotos();
			headChangePopupWindow.dismiss();
			break;
		//从相册上传
		case R.id.getpic_from_sd:
			getFromCd();
			headChangePopupWindow.dismiss();
			break;
		//取消弹窗
		case R.id.change_head_cancle_bt:
			headChangePopupWindow.dismiss();
			break;
		}
	}
	
	/**
	 * Created on the main thread, so messages sent from the network callbacks and the upload task
	 * update views here. Code 0 redraws the background and follow icon from the fields, 2 and 3
	 * record a follow or unfollow, and 4 only toasts the server message.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Rejects null, empty and the literal text "null", which getString returns when
				// the reply held a JSON null for OtherData.
				if(bgUrl!=null&&!bgUrl.equals("")&&!bgUrl.equals("null")&&bgUrl.length()>0){
					// Appending "?" plus the current time makes each request URL different, so the
					// image loader fetches the newly uploaded picture instead of reusing a cached
					// copy stored under the same address.
					ImageLoader.getInstance().displayImage(bgUrl+"?"+Util.getCurrentTimeTop10(), personal_post_bg);
				}
				if(isCare){
					personal_gz_bt.setImageResource(R.drawable.icon_per_had_care);
				}else{
					personal_gz_bt.setImageResource(R.drawable.icon_personal_gz);
				}
				break;
			//关注成功
			case 2:
				String followedMessage = (String) msg.obj;
				LogUtils.showCenterToast(context, followedMessage);
				personal_gz_bt.setImageResource(R.drawable.icon_per_had_care);
				isCare = true;
				break;
			//取消关注成功
			case 3:
				String unfollowedMessage = (String) msg.obj;
				LogUtils.showCenterToast(context, unfollowedMessage);
				personal_gz_bt.setImageResource(R.drawable.icon_personal_gz);
				isCare = false;
				break;
				//关注或取消关注失败
			case 4:
				String failureMessage = (String) msg.obj;
				LogUtils.showCenterToast(context, failureMessage);
				break;
			}
		};
	};
	
	/**
	 * 读取传入的用户信息并加载其帖子
	 */
	private void getIntentData(){
		// Requires a Serializable "user" extra; without it user is null and the next line throws,
		// so every caller must supply it.
		User user = (User) getIntent().getSerializableExtra("user");
		userId = user.getId();
		include_title.setText(user.getName()+"的帖子");
		ImageLoader.getInstance().displayImage(user.getHeadUrl(), personal_header_img);
		personal_name.setText(user.getName());
		// The first load starts before the follow button's visibility is set; this is safe because
		// the reply only arrives later through the callback.
		getPersonalData(userId, Util.getCurrentTimeTop10(), true);
		
		// On one's own page the follow button is hidden, so the follow dialogs in onClick are
		// reachable only for other users.
		if(userId.equals(DatasUtil.getUserInfo(context, "Id"))){
			personal_gz_bt.setVisibility(View.GONE);
		}else{
			personal_gz_bt.setVisibility(View.VISIBLE);
		}
	}
	
	

	/**
	 * 获取指定用户的数据
	 */
	private void getPersonalData(String userId,String ts,final boolean isFresh){
		final List<CircleItem> listTemp = new ArrayList<CircleItem>();
		// Query string built by plain concatenation onto the base address, e.g.
		// "userId=42&currentUserId=7&ts=" plus the time; currentUserId lets the server fill each
		// item's Follows, Collects and Likes flags for the viewer.
		String url = ServicePort.GET_PERSONAL_CIRCLES + "userId="+userId + "&currentUserId="+DatasUtil.getUserInfo(context, "Id") + "&ts=" +ts;
		Log.i(TAG, "--请求url："+ url);
		ApiClientUtil api = new ApiClientUtil();
		// Whatever the outcome, the refresh spinner must be stopped: onFailure does it here and
		// onSuccess does it at its end.
		api.Get(context, url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(TAG, "网络请求失败。"+"错误码:"+errorNo+",错误信息："+strMsg);
				LogUtils.showCenterToast(context, "网络请求失败，请检查您的网络设置！");
				persionla_post_scrollview.onRefreshComplete();//停止刷新
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String response = t.toString();
				Log.e(TAG, "请求返回结果："+response);
				try {
					JSONObject object = new JSONObject(response);
					// Each later getString, getInt or getJSONArray throws JSONException when its
					// key is absent, which jumps to the catch below and drops the entire page,
					// because listTemp is only merged after the loop finishes.
					if(object!=null&&!object.equals("")&&object.length()>0){
						String code = object.getString("Code");
						if(code.equals("0")){
							JSONObject data = object.getJSONObject("Data");
							if(data!=null&&!data.equals("")&&data.length()>0){
								int count = data.getInt("Count");
								// The background address comes with every page, including
								// load-more pages, and is only applied when handler code 0 runs
								// after the merge.
								bgUrl = data.getString("OtherData");//个人朋友圈背景图片
								// With Count 0 nothing is merged and the list keeps its current
								// rows; only the final onRefreshComplete runs.
								if(count>0){
									JSONArray items = data.getJSONArray("Items");
									if(items!=null&&!items.equals("")&&items.length()>0){
										for (int i = 0; i < items.length(); i++) {
											JSONObject item = items.getJSONObject(i);
											if(item!=null&&!item.equals("")&&item.length()>0){
												
												CircleItem circle = new CircleItem();
												
												String id = item.getString("Id");
												String content = item.getString("Content");
												// Replacing the ISO "T" separator with a space gives
												// the "date time" text that getDatePoor and
												// date2TimeStamp parse with Util.TEMP_ONE.
												String createTime = item.getString("PublishDate").replace("T", " ");
												String type = "2";
												// Overwrites the activity-wide isCare on each item,
												// so after the loop it reflects the last item;
												// handler code 0 then draws the follow icon from it.
												isCare = item.getBoolean("Follows");//是否已关注
												boolean isStore = item.getBoolean("Collects");//是否已收藏
												boolean isZan = item.getBoolean("Likes");//是否已赞过
												
												circle.setId(id);
												circle.setContent(content);
												try {
													// The stored createTime is the difference from now
													// as produced by getDatePoor, not the raw date; if
													// parsing fails the item keeps no time but is still
													// listed.
													circle.setCreateTime(Util.getDatePoor(createTime, Util.getCurrentTime(Util.TEMP_ONE)));
												} catch (ParseException e) {
													e.printStackTrace();
												}
												circle.setType(type);
												circle.setCare(isCare);
												circle.setStore(isStore);
												circle.setZan(isZan);
												
												// Only the last item of the page sets the cursor, so
												// a page of 10 items leaves lastOneTime at the
												// timestamp of item index 9, and the next pull-up
												// asks for items from that point.
												if(i == items.length()-1){
													lastOneTime = Util.date2TimeStamp(createTime, Util.TEMP_ONE);
													Log.v(TAG, "最后一条数据时间："+createTime+"，对应的时间戳是："+lastOneTime);
												}
												
												// PhotoList arrives as one string;
												// StringUtil.getPhoto and getListString turn it into
												// the list of picture addresses the adapter shows.
												String photosList = item.getString("PhotoList");
												Log.i(TAG, "--photosList is :"+photosList);
												List<String> photos = StringUtil.getListString(StringUtil.getPhoto(photosList));
												circle.setPhotos(photos);
												//点赞
												List<FavortItem> favorters = new ArrayList<FavortItem>();//点赞列表
												// Likers: an empty entry still adds a blank
												// FavortItem, so the like count matches the array
												// length, while empty comment entries below are
												// skipped.
												JSONArray favortList = item.getJSONArray("LikeList");
												if(favortList!=null&&!favortList.equals("")&&favortList.length()>0){
													for (int j = 0; j < favortList.length(); j++) {
														JSONObject favort = favortList.getJSONObject(j);
														FavortItem favortItem = new FavortItem();
														if(favort!=null&&!favort.equals("")&&favort.length()>0){
															String momentId = favort.getString("MomentId");
															int favortType = favort.getInt("Type");
															String date = favort.getString("Date");
															JSONObject userObject = favort.getJSONObject("User");
															if(userObject!=null&&!userObject.equals("")&&userObject.length()>0){
																String userId = userObject.getString("Id");
																String nickName = userObject.getString("NickName");
																String imgUrl = userObject.getString("HeadImageUrl");
																Log.i("ImageUrl", "favorters headerImageUrl is "+imgUrl);
																String qrCodeUrl = userObject.getString("QRCodeImageUrl");
																Log.i("ImageUrl", "favorters QRCodeImageUrl is "+qrCodeUrl);
																User user = new User(userId, nickName, imgUrl, qrCodeUrl);
																favortItem.setUser(user);
															}
															favortItem.setId(momentId);
															favortItem.setDate(date);
															favortItem.setType(favortType);
														}
														// Added whether or not the entry had content, so the
														// adapter may receive items with no user set.
														favorters.add(favortItem);
													}
												}
												circle.setFavorters(favorters);
												List<CommentItem> comments = new ArrayList<CommentItem>();
												JSONArray commentList = item.getJSONArray("CommentList");
												if(commentList!=null&&!commentList.equals("")&&commentList.length()>0){
													for (int k = 0; k < commentList.length(); k++) {
														JSONObject comment = commentList.getJSONObject(k);
														CommentItem commentItem = new CommentItem();
														// An empty comment object is skipped with continue,
														// so comments can number fewer than the CommentList
														// array.
														if(comment==null||comment.equals("")||comment.length()<=0){
															continue;
														}
														String _id = comment.getString("Id");
														String _momentId = comment.getString("MomentId");
														String _content = comment.getString("Content");
														String _date = comment.getString("PublishDate");
														// FromUser is stored through setToReplyUser and
														// ToUser through setUser; code reading CommentItem
														// has to follow this mapping.
														JSONObject fromUser = comment.getJSONObject("FromUser");
														if(fromUser!=null&&!fromUser.equals("")&&fromUser.length()>0){
															String userId = fromUser.getString("Id");
															String nickName = fromUser.getString("NickName");
															String imgUrl = fromUser.getString("HeadImageUrl");
															Log.i("ImageUrl", "fromuser headerImageUrl is "+imgUrl);
															String qrCodeUrl = fromUser.getString("QRCodeImageUrl");
															Log.i("ImageUrl", "fromuser QRCodeImageUrl is "+qrCodeUrl);
															User user = new User(userId, nickName, imgUrl, qrCodeUrl);
															commentItem.setToReplyUser(user);
														}
														// getJSONObject throws when ToUser is missing or
														// null, which ends parsing of the whole page at the
														// catch.
														JSONObject toUser = comment.getJSONObject("ToUser");
														if(toUser!=null&&!toUser.equals("")&&toUser.length()>0){
															String userId = toUser.getString("Id");
															String nickName = toUser.getString("NickName");
															String imgUrl = toUser.getString("HeadImageUrl");
															Log.i("ImageUrl", "touser headerImageUrl is "+imgUrl);
															String qrCodeUrl = toUser.getString("QRCodeImageUrl");
															Log.i("ImageUrl", "touser QRCodeImageUrl is "+qrCodeUrl);
															User user = new User(userId, nickName, imgUrl, qrCodeUrl);
															commentItem.setUser(user);
														}
														commentItem.setContent(_content);
														commentItem.setDate(_date);
														commentItem.setId(_id);
														commentItem.setMomentId(_momentId);
														comments.add(commentItem);
													}
												}
												circle.setComments(comments);
												
												// The author of the post; without a User object the
												// item is still added but has no user set.
												JSONObject userObject = item.getJSONObject("User");
												if(userObject!=null&&!userObject.equals("")&&userObject.length()>0){
													String userId = userObject.getString("Id");
													String nickName = userObject.getString("NickName");
													String imgUrl = userObject.getString("HeadImageUrl");
													Log.i("ImageUrl", "userObject headerImageUrl is "+imgUrl);
													String qrCodeUrl = userObject.getString("QRCodeImageUrl");
													Log.i("ImageUrl", "userObject QRCodeImageUrl is "+qrCodeUrl);
													User user = new User(userId, nickName, imgUrl, qrCodeUrl);
													circle.setUser(user);
												}
												listTemp.add(circle);
											}
										}
										// On refresh, a non-empty page first clears the old rows;
										// the addAll below then fills them, so refresh replaces
										// the list while load-more appends. An empty parsed page
										// leaves the rows and shows the "all loaded" toast.
										if(isFresh){
											if(listTemp!=null&&(listTemp==null||listTemp.size()>0)){
												list.clear();
												postAdapter.notifyDataSetChanged();
												persionla_post_scrollview.onRefreshComplete();//停止刷新
											}else{
												if(list!=null){
													LogUtils.showCenterToast(context, "数据已加载完毕");
													persionla_post_scrollview.onRefreshComplete();//停止刷新
												}
											}
										}
										// The condition holds only when at least one item was
										// parsed, for example 3 items appended to 10 existing rows
										// gives 13.
										if(listTemp!=null&&(listTemp==null||listTemp.size()>0)){
											list.addAll(listTemp);
											postAdapter.notifyDataSetChanged();
											persionla_post_scrollview.onRefreshComplete();//停止刷新
										}else{
											if(isFresh){
												if(list!=null){
													LogUtils.showCenterToast(context, "数据已加载完毕");
												}
											}
										}
										// Sent after the merge so the background image and follow
										// icon reflect this page's OtherData and the isCare value
										// set from the last item.
										handler.sendEmptyMessage(0);
									}else{
										// Reached when Count is positive but Items is empty: the
										// rows stay, and the user is told there is no data.
										LogUtils.showCenterToast(context, "暂无数据，请稍后再试！");
										postAdapter.notifyDataSetChanged();
										persionla_post_scrollview.onRefreshComplete();//停止刷新
										Log.e(TAG, "返回items为null");
									}
								}else{
									// A zero count only logs; no toast is shown, and the spinner
									// is stopped by the final call.
									Log.e(TAG, "返回data.count = 0");
								}
							}else{
								Log.e(TAG, "返回data数据为null");
							}
						}else{
							// A non-zero Code shows the server's Message with the code appended;
							// the list is left untouched.
							LogUtils.showCenterToast(context, object.getString("Message")+",错误码："+code);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Whatever the reply held (no items, an error code, a missing key), the pull ends.
				persionla_post_scrollview.onRefreshComplete();//停止刷新
			}
		});
	}
	
	/**
	 * 加关注
	 * @param userId
	 */
	private void careFollow(String userId){
		// Form fields Follower (the viewer) and UserId (the viewed user) are sent in the POST
		// body; the reply goes to the handler as code 2 or 4.
		String url = ServicePort.POST_FOLLOWS;
		AjaxParams params = new AjaxParams();
		params.put("Follower", DatasUtil.getUserInfo(context, "Id"));//当前用户的ID
		params.put("UserId", userId);//被关注用户的ID
		ApiClientUtil api = new ApiClientUtil();
		api.Post(context, url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.showCenterToast(context, "网络请求失败，请检查您的网络设置！");
				Log.e("CircleApapter", "网络请求失败。错误码："+errorNo+",错误信息："+strMsg);
			}
			
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String resp = t.toString();
				Log.v("CircleApapter", ""+resp);
				// Rejects null, empty and the text "null" before parsing; such replies only log,
				// and the user sees nothing.
				if (resp != null && !resp.equals("null") && !resp.equals("") && resp.length() > 0) {
					try {
						JSONObject object = new JSONObject(resp);
						if(object!=null&&object.length()>0){
							String code = object.getString("Code");
							String message = object.getString("Message");
							Message msg = new Message();
							msg.obj = message;
							// Success needs both Code "0" and this exact Message text; any other
							// combination, including a zero code with different wording, is
							// treated as failure code 4.
							if(code.equals("0")&&message.equals("关注成功")){
								msg.what = 2;
								handler.sendMessage(msg);
							}else{
								msg.what = 4;
								handler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Log.e("CircleApapter", "返回数据异常，resp is null");
				}
			}
		});
	}
	
	/**
	 * 取消关注
	 * @param userId
	 */
	private void cancleCare(String userId){
		// Same form fields as careFollow, sent to the unfollow address; success becomes handler
		// code 3.
		String url = ServicePort.CANCLE_FOLLOW;
		AjaxParams params = new AjaxParams();
		params.put("Follower", DatasUtil.getUserInfo(context, "Id"));//当前用户的ID
		params.put("UserId", userId);//被关注用户的ID
		ApiClientUtil api = new ApiClientUtil();
		api.Post(context, url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.showCenterToast(context, "网络请求失败，请检查您的网络设置！");
				Log.e("CircleApapter", "网络请求失败。错误码："+errorNo+",错误信息："+strMsg);
			}
			
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String resp = t.toString();
				Log.v("CircleApapter", ""+resp);
				if (resp != null && !resp.equals("null") && !resp.equals("") && resp.length() > 0) {
					try {
						JSONObject object = new JSONObject(resp);
						if(object!=null&&object.length()>0){
							String code = object.getString("Code");
							String message = object.getString("Message");
							Message msg = new Message();
							msg.obj = message;
							// As with follow, success requires Code "0" together with this exact
							// Message text; the message is also toasted here as well as by the
							// handler case.
							if(code.equals("0")&&message.equals("取消关注成功")){
								msg.what = 3;
								handler.sendMessage(msg);
								LogUtils.showCenterToast(context, message);
							}else{
								msg.what = 4;
								handler.sendMessage(msg);
								LogUtils.showCenterToast(context, message);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Log.e("CircleApapter", "返回数据异常，resp is null");
				}
			}
		});
	}
	
	
	/*
     * 平台弹窗开关
     */
    private void getHeadPopup(){
        // The window is created once; when it already exists it is dismissed here, and the caller
        // then shows the same instance again.
        if(headChangePopupWindow!=null){
            headChangePopupWindow.dismiss();
        }else{
            headChagePopup();
        }
    }
    /**
     * 头像更换的弹出窗口
     */
    public void headChagePopup(){
        //加载弹出框的布局
        View popupwindow = LayoutInflater.from(context).inflate(R.layout.pupup_change_headimg, null);
        take_photos_bt = (Button)popupwindow.findViewById(R.id.take_photos_bt);
        getpic_from_sd = (Button)popupwindow.findViewById(R.id.getpic_from_sd);
        change_head_cancle_bt = (Button)popupwindow.findViewById(R.id.change_head_cancle_bt);
        change_head_dimiss = (LinearLayout) popupwindow.findViewById(R.id.change_head_dimiss);
        take_photos_bt.setOnClickListener(this);
        getpic_from_sd.setOnClickListener(this);
        change_head_cancle_bt.setOnClickListener(this);
        change_head_dimiss.setOnClickListener(this);
        // Full-screen and focusable, so touches outside the buttons land on change_head_dimiss; a
        // non-null background drawable is what lets PopupWindow close on outside touches and the
        // back key on older Android versions.
        headChangePopupWindow = new PopupWindow(popupwindow,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹窗可以响应焦点
        headChangePopupWindow.setFocusable(true);
      //设置弹窗的背景
        headChangePopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }
    /**
     * 拍摄或摄像
     */
    public void takePhotos(){
        //判断是否有SDCard
        String status = Environment.getExternalStorageState();
        // The camera writes its full-size result to temp.jpg in external storage, so that storage
        // must be mounted; onActivityResult later reads that file for cropping.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "temp.jpg")));
            startActivityForResult(intent, TAKE_PICTURE);
        } else {
            LogUtils.showCenterToast(context, "没有SDCard");
        }
    }
	/**
	 * 从相册中获取图片
	 */
	public void getFromCd(){
    	// Asks an image picker to crop and return a small bitmap in the result's "data" extra; the
    	// chooser lets the user pick which app handles it.
    	Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra("crop", "true");
        // 270 by 180 pixels keeps the 3:2 crop box below, since 270/180 = 1.5 = 3/2.
        intent.putExtra("outputX", 270);//设置你得到的图片的大小（像素）
        intent.putExtra("outputY", 180);
        intent.putExtra("aspectX", 3);//这两项为裁剪框的比例
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputFormat", "PNG");//返回格式 
        intent.putExtra("return-data", true);
        startActivityForResult(Intent.createChooser(intent, "选择图片"), SELECT_PICTURE);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers return a code other than RESULT_OK and are ignored.
        if (resultCode == RESULT_OK) {
            //如果是直接从相册获取
            if (requestCode == SELECT_PICTURE&&data!=null) {
                // Both the album path and the camera path deliver the bitmap here, in the "data"
                // extra or, from an app that ignores return-data, as the picture's uri. It is
                // uploaded first, and the same bitmap is then written as a JPEG at quality 80 to
                // ZhuFenShenQi/head.jpeg, replacing the earlier copy.
                Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                // If neither the extra nor the uri yields a bitmap, getBitmap throws and the
                // method returns before uploading anything.
                if (bitmap == null) {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
				// upload starts a background task and returns at once, so the local save below
				// runs while the upload proceeds, both reading the same bitmap.
				upload(bitmap,headUrl());
				// Creates the folder on external storage if it does not exist, so the output
				// stream below can open its file.
				String path = Environment.getExternalStorageDirectory()+"/ZhuFenShenQi";
                File file = new File(path);
                if (!file.exists())
                    file.mkdirs();
                
              //创建一个文件对象，用来存放文件
				String filename = path+"/head.jpeg";
				File headFile = new File(filename);
				try {
					//打开一个FileOutputStream对象，输出文件
					FileOutputStream out = new FileOutputStream(headFile);
					//使用JPEG格式对图片进行压缩，质量80
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.close();
					//删除临时文件
                    File tempFile = new File(Environment.getExternalStorageDirectory()+"/temp.jpg");
                    // temp.jpg is removed only after the JPEG is written without error; an
                    // IOException leaves it in place.
                    tempFile.delete();
                    Log.i("head", "head ====>"+filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            //如果是调用相机拍照时
            if (requestCode == TAKE_PICTURE) {
            	// The camera result is not used directly: the saved temp.jpg is sent to cropImage,
            	// whose result returns under SELECT_PICTURE and takes the branch above.
            	File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
    			cropImage(Uri.fromFile(picture));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**
     * 裁剪图片
     * 
     * @param uri
     */
    public void cropImage(Uri uri) {
        // Uses the system crop action with the same 270 by 180 size and 3:2 ratio as the album
        // path, so both sources give a background of one size.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 270);//设置你得到的图片的大小
        intent.putExtra("outputY", 180);
        intent.putExtra("aspectX", 3);//这两项为裁剪框的比例
        intent.putExtra("aspectY", 2);
        intent.putExtra("return-data", true);
        // Requests SELECT_PICTURE rather than TAKE_PICTURE so the cropped bitmap is handled by the
        // album branch of onActivityResult.
        startActivityForResult(intent, SELECT_PICTURE);
    }
    /**
	 * 服务端路径
	 * @return
	 */
	public String headUrl(){
		// Upload address is the background endpoint with the logged-in user's Id appended, so the
		// upload always targets the viewer's own background.
		String url = ServicePort.CHANGE_CIECLE_BG+DatasUtil.getUserInfo(context, "Id");
		Log.i("Mine","图片上传地址--->>"+url);
		return url;
	}
	
	/**
	 * 上传背景图片
	 */
	private void upload(Bitmap bitmap,String path){
		// ts is epoch milliseconds as text; sign is the MD5 of a fixed prefix joined to that ts,
		// so both headers must be sent together for the server to check them.
		String ts = System.currentTimeMillis()+"";
		String sign = MD5Utils.toMd5("YOUR_SIGN_SECRET-"+ts);
		String DeviceID = SystemMsgUtil.getSingleKey(context);
		// Header names and values are matched by index, so nodes[i] gets value[i]; both arrays
		// must keep the same length and order.
		String[] nodes = new String[]{"AppId","ts","sign","DeviceId"};//请求头的参数
		String[] value = new String[]{"YOUR_APP_ID",ts,sign,DeviceID};//请求头的参数对应的值
		// The progress dialog is created in onPreExecute on the main thread and dismissed in
		// onPostExecute, so it stays up for the whole network call.
		new AsyncTask<Bitmap, Void, String>() {
			ProgressDialog progressDialog;
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(context);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在上传中……");
				progressDialog.show();
			}
			@Override
			protected String doInBackground(Bitmap... params) {
				HttpClient client = null;
				HttpPost httpPost = null;
				InputStreamReader in;
				MultipartEntity entity = null;
				try {
					// The bitmap is written to android/cache/photo.png on external storage because
					// the multipart body sends a file part rather than bytes.
					File dirFile = new File(Environment.getExternalStorageDirectory(), "android/cache");
					if(!dirFile.exists()){
						dirFile.mkdirs();
					}
					
					File file = new File(dirFile, "photo.png");    //面对剪切后上传的头像
					
					FileOutputStream out = new FileOutputStream(file);
					// If compress reports failure, nothing is sent and the task returns null,
					// which onPostExecute reports as an upload failure.
					boolean saved = params[0].compress(Bitmap.CompressFormat.PNG, 50, out);
					out.close();

					// The multipart body carries three parts: a fixed "acc" value, "ext" set to
					// png, and the image file as "img"; the signing headers go on the request
					// itself.
					if(saved){
						System.out.println("保存图片成功");
	
						client = new DefaultHttpClient();

						httpPost = new HttpPost(path);

						entity = new MultipartEntity();
						
						String acc = "GuKDdJVZXBpjrX3JmumCDkgIzjlGcEfpy9ty+Gpwt5fNDopuM1KqNMTmMy0eflplRoJFj8A0tw4e66ib+wfPB7YXxSk836s+yk7MvrmF289u5o2nBzb+roEGZhEjlmCGheXgC4EBWcHqR2Sp+lVzQLE/yELJE9uXG1YKQuYqvpY=";    
						entity.addPart("acc", new StringBody(acc));
						entity.addPart("ext", new StringBody("png"));
						entity.addPart("img", new FileBody(file));
						// Applies each name from nodes with the matching entry from value as a
						// request header.
						for (int i = 0; i < nodes.length; i++) {//请求头的值
							httpPost.setHeader(nodes[i], value[i]);
						}
						
						httpPost.setEntity(entity);

						HttpResponse response = client.execute(httpPost);
						// Only status 200 reads a body; any other status falls through to return
						// null, and in that case photo.png stays on disk.
						if (response.getStatusLine().getStatusCode() == 200) {
							// Decoded as one stream, so a character split between two reads stays whole.
							in = new InputStreamReader(response.getEntity().getContent(), "utf-8");

							//打印返回信息
							char[] buffer = new char[1024];
							int len = 0;
							StringBuffer sb = new StringBuffer();
							while((len = in.read(buffer)) != -1){
								sb.append(buffer, 0, len);
							}
							in.close();
							System.out.println("stringBuffer = "+sb.toString().trim());
							// The cached PNG is deleted only after a 200 response has been fully
							// read.
							file.delete();
							return sb.toString().trim();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Shutting down the connection manager on every path releases the client's
					// connections, whether the request succeeded, failed or threw.
					if (client != null) {
						client.getConnectionManager().shutdown();
					}
				}
				// Reached when the save failed, the status was not 200, or an exception was
				// caught; onPostExecute then shows the generic failure toast.
				return null;
			}
			protected void onPostExecute(String result) {
				// Runs on the main thread, so it may touch views and bgUrl directly before asking
				// the handler to redraw.
				progressDialog.dismiss();
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						Log.i("upload", "上传头像返回对象"+jsonObject);
						if(jsonObject!=null&&jsonObject.length()>0){
							String code = jsonObject.getString("Code");
							String imagePath = jsonObject.getString("Data");
							// Code "0" with a non-empty Data address becomes the new bgUrl; code
							// "0" with empty Data changes nothing and shows no message.
							if(code!=null&&code.equals("0")){
								if(imagePath!=null&&!imagePath.equals("")){
									Log.v(TAG, "---图片地址："+imagePath);
									// Handler code 0 then loads this address with a time query, so
									// the new picture appears even if the server reuses the old
									// file name.
									bgUrl = imagePath;
									handler.sendEmptyMessage(0);
									LogUtils.showCenterToast(context, "背景设置成功！");
								}
							}else{
								LogUtils.showCenterToast(context, jsonObject.getString("Message"));
							}
						}else{
							LogUtils.showCenterToast(context, "头像上传失败，请稍后再试！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// An empty or null result, from any failed step in doInBackground, ends here.
					LogUtils.showCenterToast(context, "上传失败");
				}
			}
		}.execute(bitmap);
	}
	
	
}
