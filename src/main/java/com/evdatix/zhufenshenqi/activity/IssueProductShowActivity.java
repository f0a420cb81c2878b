/*
 * Runs the screen for publishing a product show. The user picks one industry tag, fills in a title
 * and two text fields, and attaches photos from the camera or a photo album screen. Photos can be
 * viewed and deleted in a pager screen, and the whole form is then sent as one multipart request.
 * Two lists kept in step drive the photo grid: each thumbnail sits at the same index as its photo
 * record, and the add button is always last. Network callbacks post to a Handler: message 0 closes
 * the screen on success, 1 refreshes the grid, and 2 shows a tip.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.AddImageGridAdapter;
import com.evdatix.zhufenshenqi.adapter.Industry2Adapter;
import com.evdatix.zhufenshenqi.bean.Item;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.IndustryArray;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.MultipartRequest;
import com.evdatix.zhufenshenqi.utils.PictureManageUtil;
import com.evdatix.zhufenshenqi.view.MyGridView;
import com.evdatix.zhufenshenqi.view.SelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品秀发布页面
 */
public class IssueProductShowActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Log tag used by every Log call in this class.
	 */
	private String tag = "IssueProductShow";
	private Context context = this;

	private ImageButton include_title_lb;
	private TextView include_title;
	private MyGridView issue_product_show_gv;
	private EditText issue_product_show_title, issue_product_show_instruction,
			issue_product_show_description;
	private Button issue_product_show_bt;
	private Industry2Adapter inAdapter;

	private AddImageGridAdapter imgAdapter;
	private GridView gridView;
	private Bitmap addNewPic;
	private InputMethodManager manager;

	private SelectPicPopupWindow menuWindow;

	/**
	 * Request codes that onActivityResult uses to tell the camera, the album picker and the photo
	 * viewer apart.
	 */
	private final int CAMERA_WITH_DATA = 3023;
	private final int PHOTO_PICKED_WITH_DATA = 3021;
	private final int PIC_VIEW_CODE = 2016;
	private File mCurrentPhotoFile;// 照相机拍照得到的文件
	private final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/ZhuFenShenQi");
	/**
	 * Grid thumbnails: one bitmap per entry of photoList at the same index, followed by addNewPic
	 * as the last item.
	 */
	private ArrayList<Bitmap> microBmList = new ArrayList<Bitmap>();
	/**
	 * Selected photos, parallel to microBmList; its size is also the grid position of the add
	 * button.
	 */
	private ArrayList<Item> photoList = new ArrayList<Item>();

	/**
	 * Sent as Category; it stays "0" until the user taps an industry, even though the first tag is
	 * drawn as selected.
	 */
	private String industry_id = "0";
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_product_show);
		// The activity may be recreated while the camera is open, so the target file saved in
		// onSaveInstanceState is read back here.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
		}
		// The adapter must exist before sheIndustryDefault, which styles the adapter's ttList.
		initIssueView();
		sheIndustryDefault();
		// The camera writes into this folder, so it must exist before doTakePhoto runs.
		if (!PHOTO_DIR.exists() || !PHOTO_DIR.isDirectory()) {
			PHOTO_DIR.mkdirs();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this instance; the file it writes to is needed on return.
		outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	/**
	 * Finds all views, sets up the industry grid with its selection listener and the photo grid
	 * with its add/view listener, and registers this activity as click handler for the back and
	 * submit buttons.
	 */
	private void initIssueView() {
		include_title_lb = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		include_title.setText("发布产品秀");
		// 行业
		issue_product_show_gv = (MyGridView) findViewById(R.id.issue_product_show_gv);
		inAdapter = new Industry2Adapter(context,
				IndustryArray.getIndustryList(), false);
		issue_product_show_gv.setAdapter(inAdapter);

		issue_product_show_gv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.i(tag, "点击了"
								+ inAdapter.list.get(position).getIuty_Name());
						// Single-select styling: the tapped tag turns white on the selected shape
						// and every other tag turns red on the outlined shape.
						for (int i = 0; i < inAdapter.ttList.size(); i++) {
							if (position == i) {
								inAdapter.ttList.get(i).setTextColor(
										getResources().getColor(R.color.white));
								inAdapter.ttList
										.get(i)
										.setBackgroundResource(
												R.drawable.shape_popup_bt_selected);
							} else {
								inAdapter.ttList.get(i).setTextColor(
										getResources().getColor(R.color.red));
								inAdapter.ttList
										.get(i)
										.setBackgroundResource(
												R.drawable.shape_red_stroke_whit_bg);
							}
						}
						industry_id = inAdapter.list.get(position).getIuty_Id();
						Log.i(tag,
								"--选择了industry:"
										+ inAdapter.list.get(position)
												.getIuty_Name()
										+ "--industry_id:" + industry_id);
					}
				});
		issue_product_show_title = (EditText) findViewById(R.id.issue_product_show_title);
		issue_product_show_instruction = (EditText) findViewById(R.id.issue_product_show_instruction);
		issue_product_show_description = (EditText) findViewById(R.id.issue_product_show_description);
		issue_product_show_bt = (Button) findViewById(R.id.issue_product_show_bt);

		gridView = (GridView) findViewById(R.id.issue_product_show_addv_bt);
		addNewPic = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_add_img);
		// The grid starts with only the add button, so photoList is empty and the button sits at
		// position 0.
		microBmList.add(addNewPic);
		imgAdapter = new AddImageGridAdapter(this, microBmList);
		gridView.setAdapter(imgAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {

				// Because addNewPic is always last, position photoList.size() is the add button;
				// for example, with 2 photos the button is at 2 and positions 0 and 1 open the
				// viewer.
				if (position == photoList.size()) {
					menuWindow = new SelectPicPopupWindow(
							IssueProductShowActivity.this, itemsOnClick);
					menuWindow.showAtLocation(
							(View) IssueProductShowActivity.this
									.findViewById(R.id.issue_product_show_layout),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					// The viewer gets the full photo list and the tapped index; deletions come
					// back under PIC_VIEW_CODE.
					Intent intent = new Intent(IssueProductShowActivity.this,
							ViewPagerDeleteActivity.class);
					intent.putParcelableArrayListExtra("files", photoList);
					intent.putExtra("currentIndex", position);
					startActivityForResult(intent, PIC_VIEW_CODE);
				}
				// Runs after either branch so the keyboard from the text fields does not cover the
				// popup or the next screen.
				hideKeyboard();
			}
		});
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		include_title_lb.setOnClickListener(this);
		issue_product_show_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_lb:
			finish();
			break;
		case R.id.issue_product_show_bt:
			String title = issue_product_show_title.getText().toString();
			String instruction = issue_product_show_instruction.getText()
					.toString();
			String description = issue_product_show_description.getText()
					.toString();
			Log.i(tag, "输入的title：" + title + ",简介：" + instruction + ",描述："
					+ description);
			// The title is required and checked first; with no title, the photo check is never
			// reached.
			if (isNull(title)) {
				LogUtils.showCenterToast(context, "标题不能为空！");
			} else {

				// The second field goes out as Description and the third as Content, because
				// postProductShow2 renames its parameters in that order.
				if (photoList.size() > 0) {
					postProductShow2(title, instruction, description,
							industry_id, photoList);
				} else {
					LogUtils.showCenterToast(context, "请添加上传图片！");
				}
			}
			break;
		}
	}

	// 设置行业默认选中第一项
	private void sheIndustryDefault() {
		// Shows the first industry tag as selected when the screen opens, using the same two
		// styles as the tap listener.
		for (int i = 0; i < inAdapter.ttList.size(); i++) {
			if (i == 0) {
				inAdapter.ttList.get(i).setTextColor(
						getResources().getColor(R.color.white));
				inAdapter.ttList.get(i).setBackgroundResource(
						R.drawable.shape_popup_bt_selected);
			} else {
				inAdapter.ttList.get(i).setTextColor(
						getResources().getColor(R.color.red));
				inAdapter.ttList.get(i).setBackgroundResource(
						R.drawable.shape_red_stroke_whit_bg);
			}
		}
	}
	/**
	 * 发布产品秀(多图上传请求)
	 * @param title
	 * @param description
	 * @param content
	 * @param industryid
	 * @param list
	 */
	private void postProductShow2(String title, String description,
			String content, String industryid, ArrayList<Item> list) {
		// The target URL is the endpoint followed by the stored user Id.
		String url = ServicePort.POST_PRODUCT_SHOW
				+ DatasUtil.getUserInfo(context, "Id");

		// Text fields and the industry id go out as string form parts; the photos go out as the
		// part named "file".
		Map<String, String> params = new HashMap<String, String>();
		// 对多图上传请求的参数进行添加
		params.put("Title", title);
		params.put("Description", description);
		params.put("Content", content);
		params.put("Category", industryid);
		List<File> files = new ArrayList<File>();
		// Each photo is sent from its path on disk, in the order the user added it.
		for (int i = 0; i < list.size(); i++) {
			// 对多图上传请求进行添加
			File file = new File(list.get(i).getPhotoPath());
			files.add(file);
		}

		MultipartRequest request = new MultipartRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						Log.v(tag, "请求返回结果" + response);
						// An empty body or the text "null" produces no message at all, so the user
						// sees no feedback in that case.
						if (response != null && !response.equals("null")
								&& !response.equals("") && response.length() > 0) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								if (jsonObject != null && jsonObject.length() > 0) {
									String code = jsonObject.getString("Code");
									String msg = jsonObject.getString("Message");
									// Success needs both Code "0" and this exact Message text; any
									// other reply shows the server's Message as a tip via message
									// 2.
									if (code.equals("0")
											&& msg.equals("发布产品成功")) {
										handler.sendEmptyMessage(0);
									} else {
										Message message = new Message();
										message.what = 2;
										message.obj = msg;
										handler.sendMessage(message);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// This also catches a reply that lacks Code or Message, since
								// getString throws JSONException for a missing key.
								handler.obtainMessage(2, "数据请求失败，请稍后重试！").sendToTarget();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley failure, such as a timeout or an HTTP error status, becomes
						// the same network tip.
						handler.obtainMessage(2, "网络请求失败，请检查您的网络设置！").sendToTarget();
					}
				}, "file", files, params);
		// One Volley queue serves every submit of this screen; onDestroy stops it.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context);
		}
		mQueue.add(request);
	}

	/**
	 * 发布产品秀(FinalHttp网络请求)
	 * 
	 * @param userId
	 * @param title
	 * @param description
	 * @param content
	 * @param industry
	 * @param list
	 */
	private void postProductShow(String userId, String title,
			String description, String content, String industry,
			ArrayList<Item> list) {
		// Same form as postProductShow2 but built with AjaxParams, where each photo is added under
		// the key "file", and sent through ApiClientUtil; the reply is handled the same way.
		String url = ServicePort.POST_PRODUCT_SHOW + userId;

		AjaxParams params = new AjaxParams();
		params.put("Title", title);
		params.put("Description", description);
		params.put("Content", content);
		params.put("Category", industry);
		// 图片需要遍历list集合得到
		for (int i = 0; i < list.size(); i++) {
			String path = list.get(i).getPhotoPath();
			try {
				Log.e(tag, "图片路径：" + path);
				// A path that cannot be opened is logged and skipped, so the upload continues with
				// the remaining photos.
				params.put("file", new File(path));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}

		ApiClientUtil api = new ApiClientUtil();
		api.Post(context, url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(tag, "网络请求失败。错误码：" + errorNo + ",错误信息：" + strMsg);
				handler.obtainMessage(2, "网络请求失败，请检查您的网络设置！").sendToTarget();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String resp = t.toString();
				Log.v(tag, "请求返回结果" + resp);
				if (resp != null && !resp.equals("null") && !resp.equals("")
						&& resp.length() > 0) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(resp);
						if (jsonObject != null && jsonObject.length() > 0) {
							String code = jsonObject.getString("Code");
							String msg = jsonObject.getString("Message");
							if (code.equals("0") && msg.equals("发布产品成功")) {
								handler.sendEmptyMessage(0);
							} else {
								Message message = new Message();
								message.what = 2;
								message.obj = msg;
								handler.sendMessage(message);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.obtainMessage(2, "数据请求失败，请稍后重试！").sendToTarget();
					}
				}
			}
		});
	}

	/**
	 * Created on the main thread, so network callbacks and the delayed camera runnable change the
	 * grid and show toasts on the UI thread through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				imgAdapter.notifyDataSetChanged();
				break;
			case 0:// 发布产品成功
				LogUtils.showCenterToast(context, "发布成功！");
				finish();
				break;
			case 2:// 各种提示
				String tip = (String) msg.obj;
				LogUtils.showCenterToast(context, tip);
				break;
			}
		}
	};

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup is closed first so it does not stay on screen while the camera or album
			// screen opens.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// The camera output goes to external storage, so the camera is started only when
				// that storage is mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					IssueProductShowActivity.this.doTakePhoto();
				} else {
					Toast.makeText(IssueProductShowActivity.this, "没有SD卡",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_pick_photo:
				IssueProductShowActivity.this.doPickPhotoFromGallery();
				break;
			default:
				break;
			}
		}
	};

	// 拍照获取图片
	protected void doTakePhoto() {
		try {
			// A new file name on each capture means a later photo never overwrites an earlier one.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);

		} catch (ActivityNotFoundException e) {

			Toast.makeText(IssueProductShowActivity.this, "找不到相机",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Random UUID plus ".png", giving a name such as "<uuid>.png" that is unique per call.
	 */
	public String getPhotoFileName() {
		UUID imageId = UUID.randomUUID();
		return imageId + ".png";
	}

	/**
	 * EXTRA_OUTPUT makes the camera write the full image to this file, so the result is read from
	 * the file and not from the returned Intent.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	// 进入系统图库获取图片
	protected void doPickPhotoFromGallery() {
		try {
			// Shows a spinner for 1000 ms while the album screen starts; the delayed runnable
			// dismisses it whether or not the album has opened.
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("数据加载中...");
			dialog.setIndeterminate(false);
			dialog.show();
			Window window = dialog.getWindow();
			window.getDecorView();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			}, 1000);
			// The album screen returns the chosen photos as Items under "fileNames".
			Intent intent = new Intent(context, PhotoAlbumActivity.class);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(IssueProductShowActivity.this, "图库中找不到照片",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled or failed result is ignored, so the lists stay unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:// 照相机返回
				// The grid update is posted through the handler, with a 500 ms delay when the file
				// field is null and no delay otherwise.
				Long delayMillis = 0l;
				if (mCurrentPhotoFile == null) {
					delayMillis = 500l;
				}
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The add button is removed first and added back after the new thumbnail,
						// so it stays last and indexes stay aligned with photoList.
						microBmList.remove(addNewPic);
						Item photoInfo = new Item();
						photoInfo.setPhotoPath(mCurrentPhotoFile
								.getAbsolutePath());
						photoList.add(photoInfo);
						Bitmap bm = PictureManageUtil
								.getCompressBm(mCurrentPhotoFile
										.getAbsolutePath());

						// The compressed bitmap is turned by the photo's stored orientation so the
						// thumbnail shows upright.
						int degree = PictureManageUtil
								.getCameraPhotoOrientation(mCurrentPhotoFile
										.getAbsolutePath());
						Bitmap newBm = PictureManageUtil.rotateBitmap(bm,
								degree);
						microBmList.add(newBm);
						microBmList.add(addNewPic);
						Message message = handler.obtainMessage(1);
						message.sendToTarget();
					}
				}, delayMillis);
				break;
			case PHOTO_PICKED_WITH_DATA:// 跳转图库返回
				final ArrayList<Bitmap> bmArr = new ArrayList<Bitmap>();
				if (data != null) {
					ArrayList<Item> tempFiles = data
							.getParcelableArrayListExtra("fileNames");

					Log.e("test", "被选中的照片" + tempFiles);
					if (tempFiles != null) {
						// Same pattern as the camera path: remove the add button, append each pick
						// to both lists, then put the button back at the end.
						microBmList.remove(addNewPic);
						for (int i = 0; i < tempFiles.size(); i++) {
							// Thumbnails come from MediaStore's micro thumbnail for the photo ID
							// rather than from decoding the full file.
							Bitmap bm = MediaStore.Images.Thumbnails
									.getThumbnail(getContentResolver(),
											tempFiles.get(i).getPhotoID(),
											MediaStore.Images.Thumbnails.MICRO_KIND,
											null);

							int degree = PictureManageUtil
									.getCameraPhotoOrientation(tempFiles.get(i)
											.getPhotoPath());
							Bitmap newBm = PictureManageUtil.rotateBitmap(bm,
									degree);
							microBmList.add(newBm);
							photoList.add(tempFiles.get(i));
						}
						microBmList.add(addNewPic);
						imgAdapter.notifyDataSetChanged();
					}
				}
				break;
			case PIC_VIEW_CODE:
				// The viewer returns the grid indexes of deleted photos; they are valid for both
				// lists because the add button sits after every photo.
				ArrayList<Integer> deleteIndexs = data
						.getIntegerArrayListExtra("deleteIndexs");
				if (deleteIndexs.size() > 0) {
					// Removing from the last index back keeps earlier indexes valid; for example,
					// deleting [1, 3] from 5 photos removes 3 and then 1, so the second removal
					// still hits the right item, provided the list is in ascending order.
					for (int i = deleteIndexs.size() - 1; i >= 0; i--) {
						// The cast to int selects remove(int index) rather than remove(Object),
						// which would look for an Integer value in the list.
						microBmList.remove((int) deleteIndexs.get(i));
						photoList.remove((int) deleteIndexs.get(i));
					}
				}
				imgAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 隐藏虚拟键盘
	 */
	private void hideKeyboard() {
		// Hides the keyboard only when the window's soft input mode is not already set to hidden
		// and some view holds focus to supply a window token.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param teg
	 */
	private boolean isNull(String teg) {
		// Treats null, the empty string and the literal text "null" as empty, so a title typed as
		// "null" is rejected.
		if (teg == null || teg.equals("") || teg.equals("null")
				|| !(teg.length() > 0)) {
			return true;
		}
		return false;
	}
}
