/*
 * Builds the user's profile page: it binds the page's views, sends each tap to another screen or
 * action, and keeps the header and counters up to date. A logged-in user can replace the avatar
 * from the camera or the gallery. The image is cropped, written to external storage, shrunk by
 * PictureUtil and posted by upload as a signed multipart request; the returned image URL is then
 * shown and saved to the "User" preferences. On every resume, getDataUpdate reloads profile fields
 * from those preferences, and three GET requests store counts in fields and signal topHanlder to
 * redraw them. checkVison runs when the view is created and toggles an update badge through
 * handler, while a tap on the version row runs getVison, whose result reaches versionHandler and
 * opens either an optional or a mandatory update dialog.
 */
package com.evdatix.zhufenshenqi.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.activity.CheckInRecordActivity;
import com.evdatix.zhufenshenqi.activity.FeedBackActivity;
import com.evdatix.zhufenshenqi.activity.HelpActivity;
import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.activity.MyAttentionActivity;
import com.evdatix.zhufenshenqi.activity.MyCollectionActivity;
import com.evdatix.zhufenshenqi.activity.MyHuDongActivity;
import com.evdatix.zhufenshenqi.activity.MyProductShowActivity;
import com.evdatix.zhufenshenqi.activity.NewMsgActivity;
import com.evdatix.zhufenshenqi.activity.PassWordChangedActivity;
import com.evdatix.zhufenshenqi.activity.PersonalInformationActivity;
import com.evdatix.zhufenshenqi.broadcast.NetCheckUtil;
import com.evdatix.zhufenshenqi.connect.MyDialogListener;
import com.evdatix.zhufenshenqi.connect.MyVersionListener;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.DownLoadUtil;
import com.evdatix.zhufenshenqi.utils.ImageUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.MD5Utils;
import com.evdatix.zhufenshenqi.utils.PictureUtil;
import com.evdatix.zhufenshenqi.utils.SysApplication;
import com.evdatix.zhufenshenqi.utils.SystemMsgUtil;
import com.evdatix.zhufenshenqi.utils.ToolsUtil;
import com.evdatix.zhufenshenqi.utils.Util;
import com.evdatix.zhufenshenqi.view.MyDialog;
import com.evdatix.zhufenshenqi.view.MyVersonDialog;
import com.evdatix.zhufenshenqi.view.RoundImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves both the page's own views and the avatar popup's buttons, telling them apart
 * by view id, because mineView and headChagePopup both register this fragment as the listener.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

	/**
	 * These view references are assigned in mineView, so the handlers and callbacks that touch
	 * them depend on onCreateView having already run.
	 */
	private RelativeLayout mine_title_bg_layout;
	private RoundImageView mine_user_header_img;
	private TextView mine_user_name;
	private TextView mine_industry;
	private TextView mine_loction;
	private ImageView sex_img;
	private ImageView mine_location_img;
	private LinearLayout mine_right;
	private LinearLayout mine_my_collection_bt;
	private LinearLayout mine_my_attention_bt;
	private TextView my_remine_jifen;
	private TextView mine_my_collecttion;
	private TextView mine_my_attention;
	private RelativeLayout mine_signIn_record;
	private RelativeLayout mine_value_news;
	private RelativeLayout mine_product_show;
	private RelativeLayout mine_hudong;
	private RelativeLayout mine_using_state;
	private RelativeLayout mine_my_information;
	private RelativeLayout mine_commen_question;
	private RelativeLayout mine_change_password;
	private RelativeLayout mine_feedback;
	private RelativeLayout mine_version_update;
	private Button mine_user_exit_bt;
	private String tag = "mine";
	/**
	 * Assigned only in getDataUpdate and uploadImageUrl, both times to the "User" preferences
	 * file. onActivityResult writes through it without reassigning it, so it relies on an earlier
	 * getDataUpdate call, which onResume makes.
	 */
	private SharedPreferences preferences;

	// 头像修改弹窗
	private PopupWindow headChangePopupWindow;
	private Button take_photos_bt, getpic_from_sd, change_head_cancle_bt;
	private LinearLayout change_head_dimiss;
	/**
	 * Request codes for startActivityForResult. cropImage also uses SELECT_PICTURE, so a camera
	 * shot comes back a second time under SELECT_PICTURE once it has been cropped.
	 */
	private int SELECT_PICTURE = 1;
	private int TAKE_PICTURE = 2;
	/**
	 * Reused by the two help-page cases in onClick; the photo methods build their own local
	 * intents instead.
	 */
	private Intent intent;

	// 版本检测更新相关变量
	private MyDialog myDialog;
	private MyDialog verDialog;
	private MyVersonDialog myVersonDialog;
	private ImageView vison_view;
	private TextView app_versionName;

	/**
	 * Values carried in Message.arg1. NEW_VISON and IS_NEWEST_VERSION are read by handler;
	 * CHECK_VERSION and UPDATA_IMEMIDETIALY are read by versionHandler. They must stay distinct
	 * from one another so each handler can tell its cases apart.
	 */
	private int NEW_VISON = 3;// 新版本
	private int IS_NEWEST_VERSION = 4;// 已是最新版本
	private int CHECK_VERSION = 5;
	private int UPDATA_IMEMIDETIALY = -1;// 版本过低，需更新
	/**
	 * Written by the version callbacks before their worker thread starts, then read by
	 * versionHandler when it builds the optional update dialog.
	 */
	private String newVersionName;
	private String versionDiscrible;

	/**
	 * Display values that start at "0". The count callbacks replace them only with a non-empty
	 * Data value that is not the text "null", so a blank reply keeps the previous value.
	 */
	private String myCollecttionCount = "0";
	private String myJiFen = "0";
	private String myFollowCount = "0";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// checkVison runs on every view creation, so the update badge is refreshed each time this
		// page's view is rebuilt.
		View view = inflater.inflate(R.layout.fragment_mine, null);
		mineView(view);
		checkVison();
		return view;
	}

	private void mineView(View view) {
		mine_title_bg_layout = (RelativeLayout) view.findViewById(R.id.mine_title_bg_layout);
		// Sizes the header background to the full screen width and to the banner height that
		// ImageUtil computes from the activity.
		mine_title_bg_layout.getLayoutParams().width = ImageUtil.setScreenWidth(getActivity());
		mine_title_bg_layout.getLayoutParams().height = ImageUtil.setBannerHeight(getActivity());
		mine_user_header_img = (RoundImageView) view.findViewById(R.id.mine_user_header_img);
		mine_user_name = (TextView) view.findViewById(R.id.mine_user_name);
		mine_industry = (TextView) view.findViewById(R.id.mine_industry);
		mine_loction = (TextView) view.findViewById(R.id.mine_loction);
		sex_img = (ImageView) view.findViewById(R.id.sex_img);
		mine_location_img = (ImageView) view.findViewById(R.id.mine_location_img);
		mine_right = (LinearLayout) view.findViewById(R.id.mine_right);
		mine_my_collection_bt = (LinearLayout) view.findViewById(R.id.mine_my_collection_bt);
		mine_my_attention_bt = (LinearLayout) view.findViewById(R.id.mine_my_attention_bt);

		my_remine_jifen = (TextView) view.findViewById(R.id.my_remine_jifen);
		mine_my_collecttion = (TextView) view.findViewById(R.id.mine_my_collecttion);
		mine_my_attention = (TextView) view.findViewById(R.id.mine_my_attention);

		mine_signIn_record = (RelativeLayout) view.findViewById(R.id.mine_signIn_record);
		mine_value_news = (RelativeLayout) view.findViewById(R.id.mine_value_news);
		mine_product_show = (RelativeLayout) view.findViewById(R.id.mine_product_show);
		mine_hudong = (RelativeLayout) view.findViewById(R.id.mine_hudong);

		mine_using_state = (RelativeLayout) view.findViewById(R.id.mine_using_state);
		mine_my_information = (RelativeLayout) view.findViewById(R.id.mine_my_information);
		mine_commen_question = (RelativeLayout) view.findViewById(R.id.mine_commen_question);
		mine_change_password = (RelativeLayout) view.findViewById(R.id.mine_change_password);
		mine_feedback = (RelativeLayout) view.findViewById(R.id.mine_feedback);
		mine_version_update = (RelativeLayout) view.findViewById(R.id.mine_version_update);
		vison_view = (ImageView) view.findViewById(R.id.vison_view);
		app_versionName = (TextView) view.findViewById(R.id.app_versionName);
		app_versionName.setText("当前版本：" + Util.getVersionName(getActivity()));
		
		//用户退出登录
		mine_user_exit_bt  = (Button) view.findViewById(R.id.mine_user_exit_bt);

		// Every clickable row and button here shares the single onClick below.
		mine_user_header_img.setOnClickListener(this);
		mine_right.setOnClickListener(this);
		mine_my_collection_bt.setOnClickListener(this);
		mine_my_attention_bt.setOnClickListener(this);

		mine_signIn_record.setOnClickListener(this);
		mine_value_news.setOnClickListener(this);
		mine_product_show.setOnClickListener(this);
		mine_hudong.setOnClickListener(this);

		mine_using_state.setOnClickListener(this);
		mine_my_information.setOnClickListener(this);
		mine_commen_question.setOnClickListener(this);
		mine_change_password.setOnClickListener(this);
		mine_feedback.setOnClickListener(this);
		mine_version_update.setOnClickListener(this);
		mine_user_exit_bt .setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Changing the avatar needs both a network connection and a login. Without a login,
		// LoginActivity opens instead of the popup.
		case R.id.mine_user_header_img:
			// 图片添加
			if ((NetCheckUtil.isOpenNetwork(getActivity()))) {
				if (DatasUtil.isLogin(getActivity())) {
					// getHeadPopup builds the popup only on the first tap and on later taps
					// dismisses the existing one. showAsDropDown on the next line then shows it
					// anchored to the avatar.
					getHeadPopup();
					headChangePopupWindow.showAsDropDown(v);
				}else {
					ToolsUtil.activitySkip(getActivity(), LoginActivity.class, false);
				}
				
			} else {
				LogUtils.showCenterToast(getActivity(),
						getResources().getString(R.string.network_condition));
			}

			break;
		// The header area and the personal-information row both open PersonalInformationActivity.
		case R.id.mine_right:
			// 我的个人信息
			ToolsUtil.activitySkip2(getActivity(), PersonalInformationActivity.class, false);
			break;
		case R.id.mine_my_collection_bt:
			// 我的收藏
			ToolsUtil.activitySkip2(getActivity(), MyCollectionActivity.class, false);
			break;
		case R.id.mine_my_attention_bt:
			// 我的关注
			ToolsUtil.activitySkip2(getActivity(), MyAttentionActivity.class, false);
			break;
		case R.id.mine_my_information:
			// 我的个人信息
			ToolsUtil.activitySkip2(getActivity(), PersonalInformationActivity.class, false);
			break;
		case R.id.mine_hudong:
			// 我的互动
			ToolsUtil.activitySkip2(getActivity(), MyHuDongActivity.class, false);
			break;
		case R.id.mine_product_show:
			// 我的产品展示
			ToolsUtil.activitySkip2(getActivity(), MyProductShowActivity.class, false);
			break;
		case R.id.mine_signIn_record:
			// 签到记录
			ToolsUtil.activitySkip2(getActivity(), CheckInRecordActivity.class, false);
			break;
		case R.id.mine_value_news:
			// 增值消息
			ToolsUtil.activitySkip3(getActivity(), NewMsgActivity.class, false);
			break;
		// HelpActivity receives its page title and address through the "Title" and "Url" extras.
		// The FAQ case below uses the same two keys.
		case R.id.mine_using_state:
			// 使用指南
			String url = ServicePort.HELP_URL;
			intent = new Intent();
			intent.putExtra("Title", "操作说明");
			intent.putExtra("Url", url);
			intent.setClass(getActivity(), HelpActivity.class);
			Log.i(tag, "点击了操作说明：" + url);
			startActivity(intent);
			break;
		// Unlike the usage guide, this page's address is written inline here instead of coming
		// from ServicePort.
		case R.id.mine_commen_question:
			// 常见问题
			String faqUrl = "http://www.vendor.example/QA?f=m";
			intent = new Intent();
			intent.putExtra("Title", "常见问题");
			intent.putExtra("Url", faqUrl);
			intent.setClass(getActivity(), HelpActivity.class);
			Log.i(tag, "点击了常见问题：" + faqUrl);
			startActivity(intent);
			break;
		case R.id.mine_feedback:
			// 意见反馈
			ToolsUtil.activitySkip(getActivity(), FeedBackActivity.class, false);
			break;
		case R.id.mine_change_password:
			// 修改密码
			ToolsUtil.activitySkip(getActivity(), PassWordChangedActivity.class, false);
			break;
		case R.id.mine_version_update:
			// 获取版本号
			if ((NetCheckUtil.isOpenNetwork(getActivity()))) {
				getVison();
			} else {
				LogUtils.showCenterToast(getActivity(),
						getResources().getString(R.string.network_condition));
			}

			break;
		// Logging out needs a network connection and a login. The confirmation dialog's first
		// button clears local data with userExit before opening LoginActivity, so the login screen
		// starts with the old user's data already removed.
		case R.id.mine_user_exit_bt:
			if ((NetCheckUtil.isOpenNetwork(getActivity()))) {
				if (DatasUtil.isLogin(getActivity())) {
					myDialog = new MyDialog(getActivity(),
							getResources().getString(R.string.make_sure_exit), R.style.Mydialog, new MyDialogListener() {
						public void onClick(View v) {
							switch (v.getId()){
							case R.id.dialog_button1:
								userExit();
								LogUtils.showCenterToast(getActivity(), "退出成功");
								DatasUtil.changeMainActivityExitState(getActivity(), false);
								ToolsUtil.activitySkip(getActivity(), LoginActivity.class, true);
								myDialog.dismiss();
								break;
							case R.id.dialog_button2:
								myDialog.dismiss();
								break;
							}
							
						}
					});
					myDialog.show();
				}else {
					LogUtils.showCenterToast(getActivity(), "您还没有登录,请登录");
					ToolsUtil.activitySkip(getActivity(), LoginActivity.class, false);
				}
			} else {
				LogUtils.showCenterToast(getActivity(),
						getResources().getString(R.string.network_condition));
			}
			break;
		// These four ids belong to the avatar popup. Each case closes the popup; the photo cases
		// first launch their picker activity.
		case R.id.change_head_dimiss:
			headChangePopupWindow.dismiss();
			break;
		case R.id.take_photos_bt:
			takePhotos();
			headChangePopupWindow.dismiss();
			break;
		case R.id.getpic_from_sd:
			getFromCd();
			headChangePopupWindow.dismiss();
			break;
		case R.id.change_head_cancle_bt:
			headChangePopupWindow.dismiss();
			break;

		}
	}

	/**
	 * Reuses one PopupWindow for the life of the fragment, so its views and listeners are built
	 * once. Dismissing here before the caller shows the window again keeps it from being shown
	 * twice.
	 */
	private void getHeadPopup() {
		if (headChangePopupWindow != null) {
			headChangePopupWindow.dismiss();
		} else {
			headChagePopup();
		}

	}

	/**
	 * Inflates a full-screen popup whose change_head_dimiss area acts as a backdrop that closes it
	 * when tapped. setFocusable together with a non-null background lets the back key and outside
	 * touches dismiss the window.
	 */
	public void headChagePopup() {
		View headPopup = LayoutInflater.from(getActivity()).inflate(R.layout.pupup_change_headimg,
				null);
		take_photos_bt = (Button) headPopup.findViewById(R.id.take_photos_bt);
		getpic_from_sd = (Button) headPopup.findViewById(R.id.getpic_from_sd);
		change_head_cancle_bt = (Button) headPopup.findViewById(R.id.change_head_cancle_bt);
		change_head_dimiss = (LinearLayout) headPopup.findViewById(R.id.change_head_dimiss);
		take_photos_bt.setOnClickListener(this);
		getpic_from_sd.setOnClickListener(this);
		change_head_cancle_bt.setOnClickListener(this);
		change_head_dimiss.setOnClickListener(this);
		headChangePopupWindow = new PopupWindow(headPopup, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		headChangePopupWindow.setFocusable(true);
		headChangePopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	// 拍照获取
	public void takePhotos() {
		// The camera needs mounted external storage because it writes the full-size shot to
		// temp.jpg at the storage root. onActivityResult hands that same file to cropImage under
		// TAKE_PICTURE.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
			startActivityForResult(intent, TAKE_PICTURE);
		} else {
			LogUtils.showCenterToast(getActivity(), "没有SDCard");
		}
	}

	// 从相册获取
	public void getFromCd() {
		// Asks the gallery picker for a square 1:1 crop of 90 by 90 pixels, returned inline
		// through "return-data". The chooser wraps the intent so the user can pick the app, and
		// the result arrives under SELECT_PICTURE.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 90);
		intent.putExtra("outputY", 90);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("return-data", true);
		startActivityForResult(Intent.createChooser(intent, "选择图片"), SELECT_PICTURE);
	}

	/**
	 * Only RESULT_OK is handled. A SELECT_PICTURE result follows one of three paths: an inline
	 * bitmap in the "data" extra, a content URI with an authority, or a URI without one. Each path
	 * saves a JPEG, reloads it smaller through PictureUtil.getSmallBitmap, passes that bitmap to
	 * upload and deletes the file.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 将选取的图片压缩后上传为头像
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				
				// A cancelled or empty picker result comes back without an Intent; this shows a
				// toast and stops before any extra is read.
				if (data == null) {
					LogUtils.showCenterToast(getActivity(), "图片没找到");
					return;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inTempStorage = new byte[100 * 1024];
				
				// Present when the cropper returned its 90 by 90 result inline, which is the case
				// for both the gallery crop and the camera crop.
				Bitmap bitmap = data.getParcelableExtra("data");
				
				if (bitmap != null) {
					FileOutputStream fos = null;
					String headDir = Environment.getExternalStorageDirectory() + "/ZhuFenShenQi";
					File file = new File(headDir);
					if (!file.exists()) {
						file.mkdirs();
					}
					String headPath = headDir + "/head.jpeg";
					File headFile = new File(headPath);
					try {
						fos = new FileOutputStream(headFile);
						// Saved at JPEG quality 100 only so PictureUtil can decode it again from a
						// path. upload receives the decoded Bitmap and writes its own copy, so
						// deleting head.jpeg a few lines below does not affect the request.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						Log.i("Mine", "--图片压缩存储完毕！-");
						Bitmap bit = PictureUtil.getSmallBitmap(headPath);
						Log.i("Mine", "--显示压缩过的图片！-");
						Log.i("Mine", "--上传压缩过的图片！-");
						upload(bit, headUrl());
						// Commits headPath and a headID of 0 to the preferences field that
						// getDataUpdate assigned.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("headPath", headPath);
						editor.putInt("headID", 0);
						editor.commit();
						LogUtils.showCenterToast(getActivity(), "头像设置成功");
						new File(headPath).delete();
						Log.i("head", "head ====>"
								+ preferences.getString("headPath", ""));

					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					// No inline bitmap was returned, so the image is loaded from the URI. A
					// non-empty authority sends it through a MediaStore query first; otherwise the
					// URI is read directly.
					Uri uri = data.getData();
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						// 查询选择图片
						Cursor cursor = getActivity().getContentResolver().query(uri,
								new String[] { MediaStore.Images.Media.DATA }, null, null, null);
						// 返回 没找到选择图片
						if (null == cursor) {
							// A null cursor means the provider could not answer the query. The
							// method then returns before any file is written.
							Toast.makeText(getActivity(), "图片没找到", Toast.LENGTH_SHORT).show();
							return;
						}
						// 光标移动至开头 获取图片路径
						cursor.moveToFirst();
						String pathImage = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						ContentResolver resolver = getActivity().getContentResolver();
						try {
							// Loads the full-size picked image. A missing or unreadable URI ends
							// in the FileNotFoundException or IOException catches below, without
							// an upload.
							Bitmap pickedBitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
							FileOutputStream fos = null;
							String headDir = Environment.getExternalStorageDirectory() + "/KuaiFenShenQi";

							File file = new File(headDir);
							if (!file.exists()) {
								file.mkdirs();
							}
							String headPath = headDir + "/head.jpeg";

							File headFile = new File(headPath);

							try {
								fos = new FileOutputStream(headFile);
								pickedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								fos.close();
								Bitmap bit = PictureUtil.getSmallBitmap(headPath);
								upload(bit, headUrl());
								new File(headPath).delete();
								Log.i("head", "head ====>" + headPath);

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Runs after both catches, so the cursor is closed even when loading or
						// writing the image failed.
						cursor.close();
					} else {
						// Same save, shrink, upload and delete sequence as above, for URIs that
						// have no authority and so cannot be queried.
						ContentResolver resolver = getActivity().getContentResolver();
						try {
							Bitmap pickedBitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
							FileOutputStream fos = null;
							String headDir = Environment.getExternalStorageDirectory() + "/KuaiFenShenQi";
							File file = new File(headDir);
							if (!file.exists()) {
								file.mkdirs();
							}
							String headPath = headDir + "/head.jpeg";
							File headFile = new File(headPath);

							try {
								fos = new FileOutputStream(headFile);
								pickedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								fos.close();
								Bitmap bit = PictureUtil.getSmallBitmap(headPath);
								upload(bit, headUrl());
								new File(headPath).delete();
								Log.i("head", "head ====>" + headPath);

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
			// An independent if, not an else; the request codes differ, so only one branch runs.
			// The camera file is cropped next, and its cropped result comes back under
			// SELECT_PICTURE through the inline bitmap path.
			if (requestCode == TAKE_PICTURE) {
				cropImage(Uri.fromFile(new File(Environment.getExternalStorageDirectory()
						+ "/temp.jpg")));
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the image to the system crop action with the same square 90 by 90 settings as the
	 * gallery picker. It reuses SELECT_PICTURE so the crop result is handled like a gallery pick.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 90);
		intent.putExtra("outputY", 90);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, SELECT_PICTURE);
	}

	// 上传头像
	private void upload(final Bitmap bitmap, final String path) {
		// The ts header and the signed string use the same millisecond value. For a time of 1700,
		// ts is "1700" and sign is the MD5 of the fixed prefix joined to "-1700".
		long currentTime = System.currentTimeMillis();
		String timestamp = currentTime + "";
		String value = "YOUR_SIGN_SECRET-" + currentTime;
		String sign = MD5Utils.toMd5(value);
		String deviceId = SystemMsgUtil.getSingleKey(getActivity());
		// Parallel arrays: index i of headerName pairs with index i of headerValue. The header
		// loop below relies on both holding five entries.
		final String[] headerName = new String[] { "ZFSQAndroid", "ts", "sign", "DeviceId", "debug" };
		final String[] headerValue = new String[] { "Android", timestamp, sign, deviceId, "true" };
		// onPreExecute and onPostExecute run on the UI thread around doInBackground, which does
		// the file writing and the network call. The bitmap reaches doInBackground as params[0].
		new AsyncTask<Bitmap, Void, String>() {
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(getActivity());
				// Touches outside the dialog do not close it, so it normally stays up until
				// onPostExecute dismisses it.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在和服务器通信中……");
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Bitmap... params) {
				try {
					// The PNG copy that is posted is written to android/cache/photo.png under
					// external storage. The directory is created first if it is missing.
					File dirFile = new File(Environment.getExternalStorageDirectory(), "android/cache");
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					File file = new File(dirFile, "photo.png");
					FileOutputStream out = new FileOutputStream(file);
					boolean saved = params[0].compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					// If compress reports failure, no request is sent and the task returns null,
					// which onPostExecute shows as the "上传失败" toast.
					if (saved) {
						System.out.println("保存图片成功");
						HttpClient client = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(path);
						MultipartEntity entity = new MultipartEntity();
						String miUserName = "GuKDdJVZXBpjrX3JmumCDkgIzjlGcEfpy9ty+Gpwt5fNDopuM1KqNMTmMy0eflplRoJFj8A0tw4e66ib+wfPB7YXxSk836s+yk7MvrmF289u5o2nBzb+roEGZhEjlmCGheXgC4EBWcHqR2Sp+lVzQLE/yELJE9uXG1YKQuYqvpY=";
						// The multipart body has three parts: a fixed acc value, the extension
						// "png" in ext, and the image file itself in img.
						entity.addPart("acc", new StringBody(miUserName));
						entity.addPart("ext", new StringBody("png"));
						entity.addPart("img", new FileBody(file));
						for (int i = 0; i < headerName.length; i++) {
							httpPost.setHeader(headerName[i], headerValue[i]);
						}
						httpPost.setEntity(entity);
						HttpResponse response = client.execute(httpPost);
						// Only a 200 response has its body read. Any other status shuts the client
						// down and returns null, and photo.png is left behind, to be overwritten
						// by the next upload.
						if (response.getStatusLine().getStatusCode() == 200) {
							// Decoded as one stream, so a character split between two reads stays whole.
							InputStreamReader in = new InputStreamReader(response.getEntity().getContent(), "utf-8");
							char[] buffer = new char[1024];
							int len = 0;
							StringBuffer stringBuffer = new StringBuffer();
							// Reads the body in chunks of up to 1024 chars until read returns -1,
							// then closes the stream, shuts the client down, deletes photo.png and
							// returns the trimmed text.
							while (true) {
								len = in.read(buffer);
								if (len == -1) {
									in.close();
									client.getConnectionManager().shutdown();
									System.out.println("stringBuffer = " + stringBuffer.toString().trim());
									file.delete();
									return stringBuffer.toString().trim();
								}
								stringBuffer.append(buffer, 0, len);
							}
						}
						client.getConnectionManager().shutdown();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// The progress dialog is dismissed first on every outcome. An empty result shows a
				// failure toast. A Code of "0" with a non-empty Data shows the new image, stores
				// its URL and toasts Message; any other Code only toasts Message. A missing key
				// throws JSONException, which is logged with no toast.
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Log.i("upload", "上传头像返回对象"+jsonObject);
						// An empty JSON object shows the generic failure toast, not the server's
						// Message.
						if (jsonObject != null&&jsonObject.length()>0) {
							String code = jsonObject.getString("Code");
							String imagePath = jsonObject.getString("Data");
							
							if(code!=null&&code.equals("0")) {
								if (imagePath != null&&!imagePath.equals("")) {
									//缓存加时间戳
									ImageLoader.getInstance().displayImage(imagePath + "?"+Util.getCurrentTimeTop10(), mine_user_header_img);
									// Stored so that the next getDataUpdate, run from onResume,
									// shows the same avatar.
									uploadImageUrl(imagePath);//储存此刻上传头像的路径
									LogUtils.showCenterToast(getActivity(), jsonObject.getString("Message"));
								}
							}else{
								LogUtils.showCenterToast(getActivity(), jsonObject.getString("Message"));
							}
						}else{
							LogUtils.showCenterToast(getActivity(), "头像上传失败，请稍后再试！");
						}
							
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
				}
			}

		}.execute(bitmap);
	}

	// 上传头像口
	public String headUrl() {
		// The upload endpoint is ServicePort.UPLOAD_HEADIMAGE followed directly by the logged-in
		// user's Id, with no separator added here.
		String url = ServicePort.UPLOAD_HEADIMAGE + DatasUtil.getUserInfo(getActivity(), "Id");
		Log.i("Mine", "图片上传地址--->>" + url);
		return url;
	}

	// 保存头像路径
	public void uploadImageUrl(String imagePath) {
		// Reassigns the shared preferences field, then commits the avatar URL under HeadImageUrl
		// in the "User" file.
		preferences = getActivity().getSharedPreferences("User", getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("HeadImageUrl", imagePath);
		editor.commit();

	}

	// 用户信息更新
	public void getDataUpdate() {
		// Reads every header field from the "User" preferences, where a missing key yields an
		// empty string. Empty name, industry and city fall back to fixed placeholder texts.
		preferences = getActivity().getSharedPreferences("User", getActivity().MODE_PRIVATE);
		String nickName = preferences.getString("NickName", "");
		String industry = preferences.getString("Industry", "");
		String location = preferences.getString("City", "");
		String headerUrl = preferences.getString("HeadImageUrl", "");
		String sex = preferences.getString("Sex", "");

		Log.i("Mine", "nickName" + nickName + "---industry" + industry + "----location" + location
				+ "---sex" + sex);
		// 更新信息
		if (headerUrl.equals("")) {
			// With no stored URL, the bundled user drawable is shown; otherwise ImageLoader loads
			// the stored URL with a timestamp query appended.
			mine_user_header_img.setImageResource(R.drawable.user);
		} else {
			//缓存加时间戳
			ImageLoader.getInstance().displayImage(headerUrl + "?"+Util.getCurrentTimeTop10(), mine_user_header_img);
		}

		if (!nickName.equals("") && !nickName.equals(null)) {
			mine_user_name.setText(nickName);
		} else {
			mine_user_name.setText("爆粉粉丝");
		}
		if (!industry.equals("") && !industry.equals(null)) {
			mine_industry.setText(industry);
		} else {
			mine_industry.setText("运营  | 淘宝");
		}
		if (!location.equals("") && !location.equals(null)) {
			mine_loction.setText(location);
		} else {
			mine_loction.setText("北京");
		}
		// Only "1" and "2" change the sex icon. Any other value, including empty, leaves whatever
		// icon the layout or an earlier call set.
		if (sex.equals("1")) {
			sex_img.setImageResource(R.drawable.sex_man);
		} else if (sex.equals("2")) {
			sex_img.setImageResource(R.drawable.sex_woman);
		}
	}

	// 获取服务器版本信息
	private void checkVison() {
		// Fetches the server version quietly at view creation: a network failure does nothing, and
		// a Code other than "0" toasts the server's Message. On success it stores the version name
		// and update log, then decides the badge on a worker thread.
		String url = ServicePort.VISON_STATE;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			};

			@Override
			public void onSuccess(Object t) {
				Log.i("Vison", "--获取服务器版本信息--" + t.toString());
				// 解析json
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					if (jsonObject != null && jsonObject.length() > 0) {
						String code = jsonObject.getString("Code");
						if (code.equals("0")) {
							JSONObject data = jsonObject.getJSONObject("Data");
							if (data != null && data.length() > 0) {
								final String version = data.getString("Version");
								// 获取本地版本信息
								final String this_version = Util.getVersionName(getActivity());
								String discrible = data.getString("UpdateLog");
								newVersionName = version;
								versionDiscrible = discrible;
								// The comparison runs on a new thread and reports through handler
								// instead of touching the badge or the row from that thread.
								new Thread() {
									public void run() {
										Log.i("Vison", "--33--启动线程");
										Message msg = new Message();
										// When Util.aVb returns true for the chartStr forms of the
										// server and local version names, NEW_VISON shows the
										// badge; otherwise IS_NEWEST_VERSION hides it.
										if (Util.aVb(Util.chartStr(version),
												Util.chartStr(this_version))) {
											Log.i("Vison", "--22--版本号不同");
											msg.arg1 = NEW_VISON;
											handler.sendMessage(msg);
										} else {
											Log.i("Vison", "--11--版本号相同");
											msg.arg1 = IS_NEWEST_VERSION;
											handler.sendMessage(msg);
										}
										Log.i("Vison", "--33--启动线程");
									}
								}.start();
							} else {
								LogUtils.showCenterToast(getActivity(), "数据加载异常，请稍后再试！");
							}
						} else {
							LogUtils.showCenterToast(getActivity(), jsonObject.getString("Message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		});
	}

	// 询问服务器是否需要进行版本更新
	public void getVison() {
		// Same request as checkVison, plus LowestVersion, but its outcome opens dialogs through
		// versionHandler instead of toggling the badge.
		String url = ServicePort.VISON_STATE;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("Main2", "--错误信息：errorNo:" + errorNo + "--strMsg:" + strMsg + "--trowable:"
						+ t);
				// Only a 404 failure is treated as needing the mandatory update dialog; other
				// failures are only logged.
				if (errorNo == 404) {
					Message msg = new Message();
					msg.arg1 = UPDATA_IMEMIDETIALY;
					versionHandler.sendMessage(msg);
				}
			};

			@Override
			public void onSuccess(Object t) {
				Log.i("Vison", "--获取服务器版本信息--" + t.toString());
				// 解析json
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					if (jsonObject != null && jsonObject.length() > 0) {
						String code = jsonObject.getString("Code");
						if (code.equals("0")) {
							JSONObject data = jsonObject.getJSONObject("Data");
							if (data != null && data.length() > 0) {
								final String version = data.getString("Version");
								final String discrible = data.getString("UpdateLog");
								final String lowestVersion = data.getString("LowestVersion");
								// 获取本地版本信息
								final String this_version = Util.getVersionName(getActivity());
								newVersionName = version;
								versionDiscrible = discrible;
								Log.i("Vison", "获取的服务器版本信息：" + version + "--本地版本信息：" + this_version);

								new Thread() {
									public void run() {
										Log.i("Vison", "--33--启动线程");
										Message msg = new Message();
										// If Util.aVb is false for server against local, no
										// message is sent and nothing appears. Otherwise, a local
										// version equal to LowestVersion gives CHECK_VERSION: for
										// server "2.1", local "1.5" and lowest "1.5", the optional
										// dialog opens. Unequal versions give CHECK_VERSION when
										// Util.aVb holds for local against lowest, and
										// UPDATA_IMEMIDETIALY when it does not.
										if (Util.aVb(Util.chartStr(version),
												Util.chartStr(this_version))) {
											// 与最低可用版本比较
											if (this_version.equals(lowestVersion)) {
												msg.arg1 = CHECK_VERSION;
												versionHandler.sendMessage(msg);
											} else {
												if (Util.aVb(Util.chartStr(this_version),
														Util.chartStr(lowestVersion))) {
													Log.i("Vison", "--22--需要更新");
													msg.arg1 = CHECK_VERSION;
													versionHandler.sendMessage(msg);
												} else {
													Log.i("Vison", "--22--版本号过低");
													msg.arg1 = UPDATA_IMEMIDETIALY;
													versionHandler.sendMessage(msg);
												}
											}
										}
										
									}
								}.start();
							} else {
								LogUtils.showCenterToast(getActivity(), "数据加载异常，请稍后再试！");
							}
						} else {
							LogUtils.showCenterToast(getActivity(), jsonObject.getString("Message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		});

	}
	/**
	 * NEW_VISON shows the badge and makes the version row clickable. IS_NEWEST_VERSION hides the
	 * badge and turns clicks off, so getVison cannot then be reached from the row. Other arg1
	 * values are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == NEW_VISON) {
				mine_version_update.setClickable(true);
				vison_view.setVisibility(View.VISIBLE);
			} else if (msg.arg1 == IS_NEWEST_VERSION) {
				mine_version_update.setClickable(false);
				vison_view.setVisibility(View.GONE);

			}
		};
	};

	/**
	 * Dispatches on msg.what, not arg1: 1 redraws points, 2 the collection count with the suffix
	 * "篇", and 3 the follow count with "人". Each callback writes its field before sending its
	 * message.
	 */
	private Handler topHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				my_remine_jifen.setText(myJiFen);
				break;
			case 2:
				mine_my_collecttion.setText(myCollecttionCount+"篇");
				break;
			case 3:
				mine_my_attention.setText(myFollowCount+"人");
				break;
			}
		};
	};
	private Handler versionHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The optional dialog shows newVersionName and versionDiscrible. Its first button
			// starts the APK download from a fixed address and the second only closes the dialog.
			if (msg.arg1 == CHECK_VERSION) {
				myVersonDialog = new MyVersonDialog(getActivity(), newVersionName, versionDiscrible,
						new MyVersionListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.version_button1:
									LogUtils.showCenterToast(getActivity(), "开始后台下载，请稍后！");
									myVersonDialog.dismiss();
									DownLoadUtil
											.downloadVersionApk(getActivity(),"http://www.vendor.example/Download/Android?App=ZFSQ");
									break;
								case R.id.version_button2:
									myVersonDialog.dismiss();
								break;
							} } }, getActivity());
				myVersonDialog.show();
			}else if (msg.arg1 == UPDATA_IMEMIDETIALY) {
				// The mandatory dialog ends the app through SysApplication on both buttons. The
				// first button starts the APK download before exiting.
				verDialog = new MyDialog(getActivity(), R.style.verThreme, new MyDialogListener() {
					
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.dialog_button1:
							LogUtils.showCenterToast(getActivity(), "开始后台下载，请稍后！");
							DownLoadUtil.downloadVersionApk(getActivity(),
									"http://www.vendor.example/Download/Android?App=ZFSQ");
							verDialog.dismiss();
							SysApplication.getInstance().exit();
							break;
						case R.id.dialog_button2:
							verDialog.dismiss();
							SysApplication.getInstance().exit();
							break;
						}
					}
				}, "当前版本过低，请更新后再使用！", "立即更新", "取消");
				verDialog.show();
			}
		};
	};

	private void getMyCollectCount(String userId) {
		// ServicePort.GET_COLLECTTION_COUNT is followed directly by "userId=" and the id, with no
		// separator added here.
		String url = ServicePort.GET_COLLECTTION_COUNT +"userId=" + userId;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(tag, "网络请求失败。错误码：" + errorNo + "，错误信息：" + strMsg);
			};

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String resp = t.toString();
				Log.v(tag, "请求网络返回结果：" + resp);
				// A reply that is empty or the literal text "null" is only logged, and the counter
				// is not redrawn.
				if (resp != null && !resp.equals("null") && !resp.equals("") && resp.length() > 0) {
					// 解析json
					try {
						JSONObject object = new JSONObject(resp);
						String code = object.getString("Code");
						if (code.equals("0")) {
							String count = object.getString("Data");
							Log.v(tag, "--返回的 Data is "+count);
							// Message 2 is sent even when Data is rejected, so the text then shows
							// the previous value. With an empty Data on the first load, the count
							// stays "0" and the view reads "0篇".
							if(count!=null&&!count.equals("")&&!count.equals("null")&&count.length()>0){
								myCollecttionCount = count;
							}
							topHanlder.sendEmptyMessage(2);
						} else {
							// A Code other than "0" is only logged; the counter on screen keeps
							// its current text.
							Log.e(tag, "Data 不存在,code is " + code + ",error mssage is "
									+ object.getString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.e(tag, "返回结果为null");
				}
			};
		});
	}

	/**
	 * Same pattern as getMyCollectCount for the follow count, with redraw message 3 and no log of
	 * the raw reply.
	 */
	private void getMyFollowsCount(String userId) {
		String url = ServicePort.GET_FOLLOWS_COUNT +"userId=" + userId;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(tag, "网络请求失败。错误码：" + errorNo + "，错误信息：" + strMsg);
			};

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String resp = t.toString();
				if (resp != null && !resp.equals("null") && !resp.equals("") && resp.length() > 0) {
					// 解析json
					try {
						JSONObject object = new JSONObject(resp);
						String code = object.getString("Code");
						if (code.equals("0")) {
							String count = object.getString("Data");
							if(count!=null&&!count.equals("")&&!count.equals("null")&&count.length()>0){
								myFollowCount = count;
							}
							topHanlder.sendEmptyMessage(3);
						} else {
							Log.e(tag, "Data 不存在,code is " + code + ",error mssage is "
									+ object.getString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.e(tag, "返回结果为null");
				}
			};
		});
	}
	/**
	 * Unlike the two count requests, the user id is appended with no "userId=" key. A valid Data
	 * value updates myJiFen before message 1 redraws the points.
	 */
	private void getAccountPoint(String userId) {
		String url = ServicePort.GET_ACCOUNT_POINTS + userId;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(tag, "网络请求失败。错误码：" + errorNo + "，错误信息：" + strMsg);
			};

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String resp = t.toString();
				if (resp != null && !resp.equals("null") && !resp.equals("") && resp.length() > 0) {
					// 解析json
					try {
						JSONObject object = new JSONObject(resp);
						String code = object.getString("Code");
						if (code.equals("0")) {
							String count = object.getString("Data");
							if(count!=null&&!count.equals("")&&!count.equals("null")&&count.length()>0){
								myJiFen = count;
							}
							topHanlder.sendEmptyMessage(1);
						} else {
							Log.e(tag, "Data 不存在,code is " + code + ",error mssage is "
									+ object.getString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.e(tag, "返回结果为null");
				}
			};
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		getDataUpdate();
		getAccountPoint(DatasUtil.getUserInfo(getActivity(), "Id"));
		getMyCollectCount(DatasUtil.getUserInfo(getActivity(), "Id"));
		getMyFollowsCount(DatasUtil.getUserInfo(getActivity(), "Id"));
	}
	
	//退出时清除本地之前存储的一些值
	public void userExit() {
		//清空一些本地信息
		DatasUtil.cleanUserData(getActivity());
		
		//清除标志位
		DatasUtil.clearFensLoadInfo(getActivity());
		mine_user_header_img.setBackgroundResource(R.drawable.user);
	}
}
