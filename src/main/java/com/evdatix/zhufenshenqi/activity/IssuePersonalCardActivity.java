/*
 * Lets a signed-in user publish a personal card: a QR code image, a wx number, a title, a
 * description, a province, a city and an industry. onCreate builds the views, starts loading the
 * area data and asks the server for the user's saved card. A saved Type "1" entry is posted to
 * mhandler, which fills the form and the id fields. The image comes from the camera (then a crop)
 * or from the gallery through onActivityResult, which keeps a downscaled copy in myBitmap.
 * Publishing runs in two stages joined through handler: upLoadQRCode stores the returned address
 * in qrCodeUrl, then beginUpData posts the card JSON, and a non-null progressDialog tells handler
 * the second stage should follow.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.show.popupwindow.CityPopup;
import com.evdatix.show.popupwindow.ProvincePopup;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.Industry2Adapter;
import com.evdatix.zhufenshenqi.bean.City;
import com.evdatix.zhufenshenqi.bean.Industry;
import com.evdatix.zhufenshenqi.bean.Province;
import com.evdatix.zhufenshenqi.bean.QrCode;
import com.evdatix.zhufenshenqi.connect.GetProvinceData;
import com.evdatix.zhufenshenqi.connect.MyDialogListener;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.ConnectUtils;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.IndustryArray;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.MD5Utils;
import com.evdatix.zhufenshenqi.utils.PictureUtil;
import com.evdatix.zhufenshenqi.utils.SystemMsgUtil;
import com.evdatix.zhufenshenqi.utils.Util;
import com.evdatix.zhufenshenqi.view.MyDialog;
import com.evdatix.zhufenshenqi.view.MyProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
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
 * Clicks from this screen's own views and from the QR popup's buttons all arrive in the one
 * onClick switch, keyed by view id.
 */
public class IssuePersonalCardActivity extends Activity implements View.OnClickListener {
	private ImageButton include_title_lb;// 图标
	private TextView include_title;
	private ImageView personal_card_add_qrcode;
	private TextView get_qrCode_help_tbt;
	private EditText personal_card_wx;
	private EditText personal_card_title;
	private EditText personal_card_description;
	private ImageView issue_person_card_province_xial;// 省份下拉
	private ImageView issue_person_card__city_xial;// 市 下拉
	private ImageView issue_person_card_industry_xial;// 行业下拉
	private RelativeLayout issue_per_card_province_layout;// 省份
	private RelativeLayout issue_per_card_city_layout;// 市
	private TextView issue_person_card_province;// 选择的省份
	private TextView issue_person_card__city;// 选择的市
	private TextView issue_person_card_industry;// 选择的行业
	private Button issue_personal_card_bt;// 免费发布按钮
	
	/**
	 * Created when the industry popup is first built; the grid listener indexes both its list and
	 * its ttList by the clicked position.
	 */
	private Industry2Adapter inAdapter;
	private GridView industry_issue_gridView;
	private PopupWindow industryPopup;// 行业选择popup

	/**
	 * Stays null until a province item is clicked, and the city dropdown uses that to ask for a
	 * province first.
	 */
	private CityPopup cityPopup;
	private ProvincePopup provincePopup;
	private int mScreenWidth;// 程序获取的屏幕宽度
	private int mScreenHeight;// 程序获取的屏幕高度
	private int mPopupWindth;// popupWindow宽度
	private int mPopupHeight;// popupWindow高度

	// 更换二维码popupWindow
	private PopupWindow qrCodePopup;// 更换二维码popup
	private Button take_photos_bt;// 拍照按钮
	private Button getpic_from_sd;// 手机选择按钮
	private Button change_head_cancle_bt;// 取消按钮
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; cropImage
	 * also asks with SELECT_PICTURE, so crop results come back through that branch.
	 */
	private int SELECT_PICTURE = 1;
	private int TAKE_PICTURE = 2;
	private int CROP_PICTURE = 4;
	private LinearLayout change_code_dimiss;

	private Context context = this;
	private List<Province> provinceList;
	private List<City> cities;
	/**
	 * Name handed to GetProvinceData to load the area JSON; it is parsed again each time the
	 * province list is built and on each province click.
	 */
	private String area_url = "area2.json";
	/**
	 * Server address of the QR image, with empty meaning none yet. A successful upload sets it,
	 * and so does the prefill in mhandler.
	 */
	private String qrCodeUrl = "";
	private String wx;// 微信号
	private String title;// 标题
	private String introduction;// 简介
	/**
	 * Downscaled bitmap from the last pick; when it is non-null, publishing uploads it before
	 * sending the card.
	 */
	private Bitmap myBitmap;//照片
	
	/**
	 * Ids sent in the card JSON. They stay null until an item is picked or the prefill sets them,
	 * and publish turns an empty one into "0".
	 */
	private String pro_id;//省id
	private String city_id;// 市id
	private String industry_id;//行业id
	
	private MyDialog myDialog;
	/**
	 * Non-null only between startProgressDialog and stopProgressDialog; handler reads it to tell a
	 * publish apart from an upload made right after picking an image.
	 */
	private MyProgressDialog progressDialog = null;
	
	/**
	 * Values of Message.arg1 that handler and mhandler switch on; the handlers never look at
	 * Message.what.
	 */
	private int UPDATA_SUCCESS=0;
	private int UPDATA_FAILED=-1;
	
	private int HAD_EXTEND_INFO=3;
	
	private int UPDATA_IMG_SUCCESS=5;
	private int UPDATA_IMG_FAILED=-5;
	
	private String TAG="PersonalCard";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_personal_card);
		personalCardView();
		// Loads the area list on a background thread; the province popup builds its own list
		// through getProvinces.
		getProvinceData();
		
		// Requests the saved card for the stored user "Id"; the callback fills the form through
		// mhandler.
		getExtendInfo(DatasUtil.getUserInfo(context, "Id"));
	}

	private void personalCardView() {
		include_title_lb = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		include_title.setText("个人名片");
		
		personal_card_add_qrcode = (ImageView) findViewById(R.id.personal_card_add_qrcode);
		
		//缓存图片
		personal_card_add_qrcode.setDrawingCacheEnabled(true);
		
		get_qrCode_help_tbt = (TextView) findViewById(R.id.get_qrCode_help_tbt);
		// Pressing tints the help text blue, and lifting turns it red and opens GetQrCodeHelp with
		// qrcode_help set to 0.
		get_qrCode_help_tbt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					Log.e(TAG, "按下");
					get_qrCode_help_tbt.setTextColor(getResources().getColor(R.color.blue_bg));
					break;

				case MotionEvent.ACTION_UP:// 抬起
					Log.e(TAG, "抬起");
					get_qrCode_help_tbt.setTextColor(getResources().getColor(R.color.red));
					Intent intent=new Intent(context, GetQrCodeHelp.class);
					intent.putExtra("qrcode_help", 0);
					startActivity(intent);
					break;
				}
				// Returning false leaves the event to the view's own touch handling.
				return false;
			}
		});

		personal_card_wx = (EditText) findViewById(R.id.personal_card_wx);
		personal_card_title = (EditText) findViewById(R.id.personal_card_title);
		personal_card_description = (EditText) findViewById(R.id.personal_card_description);
		issue_person_card_province_xial = (ImageView) findViewById(R.id.issue_person_card_province_xial);
		issue_person_card__city_xial = (ImageView) findViewById(R.id.issue_person_card__city_xial);
		issue_person_card_industry_xial = (ImageView) findViewById(R.id.issue_person_card_industry_xial);

		issue_per_card_province_layout = (RelativeLayout) findViewById(R.id.issue_per_card_province_layout);
		issue_per_card_city_layout = (RelativeLayout) findViewById(R.id.issue_per_card_city_layout);

		issue_person_card_province = (TextView) findViewById(R.id.issue_person_card_province);
		issue_person_card__city = (TextView) findViewById(R.id.issue_person_card__city);
		issue_person_card_industry = (TextView) findViewById(R.id.issue_person_card_industry);

		issue_personal_card_bt = (Button) findViewById(R.id.issue_personal_card_bt);

		include_title_lb.setOnClickListener(this);
		personal_card_add_qrcode.setOnClickListener(this);
		issue_person_card_province_xial.setOnClickListener(this);
		issue_person_card__city_xial.setOnClickListener(this);
		issue_person_card_industry_xial.setOnClickListener(this);

		issue_personal_card_bt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_lb:
			finish();
			break;
		case R.id.personal_card_add_qrcode:// 更换二维码
			// Builds the popup on first use or closes one that is open; either way it is then
			// shown under the tapped image.
			getHeadPopup();
			qrCodePopup.showAsDropDown(v);
			break;
		case R.id.issue_person_card_province_xial:// 省份下拉
			// An existing popup is closed and shown again; the first tap builds it from a
			// synchronous parse of the area JSON.
			if (provincePopup != null) {
				provincePopup.dismiss();
			} else {
				provincePopup = new ProvincePopup(context, getProvinces(),
						provinceItemClickListener);
			}
			provincePopup.showUpPop(issue_per_card_province_layout);
			break;
		case R.id.issue_person_card__city_xial:// 市 下拉
			// The city popup exists only after a province item click has built it from that
			// province's cities.
			if (cityPopup != null) {
				cityPopup.showUpPop(issue_per_card_city_layout);
			} else {
				LogUtils.showCenterToast(context, "请先选择省份！");
			}

			break;
		case R.id.issue_person_card_industry_xial:// 行业 下拉
			// Same pattern as the province popup: reuse it if it exists, otherwise build it once,
			// then show it under the arrow.
			if (industryPopup != null) {
				industryPopup.dismiss();
			} else {
				setIndustryPopupWindow();
			}
			industryPopup.showAsDropDown(v);
			break;
		case R.id.issue_personal_card_bt:// 免费发布
			// The fields are read at tap time, so any text typed after the prefill is what gets
			// sent.
			wx = personal_card_wx.getText().toString();
			title = personal_card_title.getText().toString();
			introduction = personal_card_description.getText().toString();
			
			Log.i(TAG, "--上传的数据：wx:"+wx+"--title:"+title+"--introduction:"+introduction);
			Log.i(TAG, "--设置的proId:"+pro_id+"--cityId:"+city_id+"--industryID:"+industry_id);
			
			// An unpicked location or industry is sent as "0"; an untouched form with no prefill
			// sends Province, City and Industry ids of "0".
			if (pro_id==null||pro_id.equals("")||pro_id.length()<0||pro_id.length()==0) {
				pro_id="0";
			}
			if (city_id==null||city_id.equals("")||city_id.length()<0||city_id.length()==0) {
				city_id="0";
			}
			if (industry_id==null||industry_id.equals("")||industry_id.length()<0||industry_id.length()==0) {
				industry_id="0";
			}
			
			// A card needs an image: either a newly picked bitmap or an address already held from
			// an earlier upload or the prefill. isNull returns true when the title is non-empty,
			// so only a filled title reaches the confirm dialog.
			if (myBitmap==null&&qrCodeUrl.equals("")) {
				//选择上传二维码
				LogUtils.showCenterToast(context, "请选择上传的二维码图片！");
			}else if (isNull(title)) {
				
				// 对话框显示

				myDialog = new MyDialog(context,"请确保信息无误，再点击确定发送", R.style.Mydialog,
						new MyDialogListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.dialog_button1://确定
									//提交修改的数据
									startProgressDialog();
									// 上传二维码+个人名片
									if (myBitmap != null) {
										// startProgressDialog has just made progressDialog
										// non-null, which is what lets handler move on to
										// beginUpData once this upload succeeds.
										upLoadQRCode(myBitmap,getUpLoadCodeUrl(DatasUtil.getUserInfo(context, "Id")));
									}else {
										
										// With no new bitmap, the stored qrCodeUrl is reused:
										// posting UPDATA_IMG_SUCCESS skips straight to submitting
										// the card.
										Message msg=new Message();
										msg.arg1=UPDATA_IMG_SUCCESS;
										handler.sendMessage(msg);
									}
									
									break;
								case R.id.dialog_button2:
									dismissDialog(myDialog);
									break;
								}
							}
						});
				myDialog.show();
			} else{
				LogUtils.showCenterToast(context, "标题不能为空！");
				personal_card_title.requestFocus();
			}
			break;
		// The cases from here down are the QR popup's views, which getQrCodePopup wires to this
		// listener.
		case R.id.change_head_dimiss:
			qrCodePopup.dismiss();
			break;
		case R.id.take_photos_bt:
			takePhotos();
			qrCodePopup.dismiss();
			break;
		case R.id.getpic_from_sd:
			getFromCd();
			qrCodePopup.dismiss();
			break;
		case R.id.change_head_cancle_bt:
			qrCodePopup.dismiss();
			break;
		}
	}

	// 获取省份数据
	private List<Province> getProvinces() {
		// Parse errors are only printed, so the caller gets an empty list and the popup shows no
		// rows.
		List<Province> list = new ArrayList<Province>();
		try {
			list = GetProvinceData.getProvincesList(GetProvinceData
					.getData(GetProvinceData.getJsonObject(area_url, context)));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "--获取的provinceList ： "+ list.toString());
		return list;
	}
	
	/**
	 * 子线程获取地域json数据
	 */
	private void getProvinceData() {
		// The parse runs off the UI thread and assigns provinceList from there; nothing in the
		// activity waits for it to finish.
		new Thread() {
			public void run() {
				try {
					provinceList = GetProvinceData
							.getProvincesList(GetProvinceData
									.getData(GetProvinceData.getJsonObject(
											area_url, context)));

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.i(TAG, "--provincelist size is " + provinceList.size()
						+ " --data:" + provinceList.toString());

			};
		}.start();
	}

	// 省份item点击事件
	private AdapterView.OnItemClickListener provinceItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes the popup adapter's list, which is the list the popup was built
			// with.
			String province = provincePopup.myAdapter.list.get(position).getProvince();
			pro_id=provincePopup.myAdapter.list.get(position).getProvince_code();
			Log.i(TAG, "--点击的省份 ： "+ province+"--省份Id："+pro_id);
			issue_person_card_province.setText(province);
			provincePopup.myAdapter.setSelectedPosition(position);
			provincePopup.myAdapter.notifyDataSetInvalidated();
			try {
				// Cities are looked up again by the clicked province's position in the parsed
				// JSON, so both lists must be in the same order. Each province click replaces the
				// CityPopup with a new one.
				cities = GetProvinceData
						.getCityList(GetProvinceData.getData(GetProvinceData
								.getJsonObject(area_url, context)), position);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			cityPopup = new CityPopup(context, cities, cityItemClickListener);
			provincePopup.dismiss();
		}
	};
	// 市item点击事件
	private AdapterView.OnItemClickListener cityItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// cityPopup.list holds the cities passed in when that popup was built.
			String city = cityPopup.list.get(position).getCity();
			
			issue_person_card__city.setText(city);
			city_id=cityPopup.list.get(position).getCity_code();
			
			cityPopup.dismiss();
		}
	};

	// 设置行业对话框
	private void setIndustryPopupWindow() {
		// Builds the industry popup once; later taps reuse the same window and selection colours.
		View popupView=LayoutInflater.from(context).inflate(R.layout.popup_industry_issue, null);
		industry_issue_gridView = (GridView) popupView.findViewById(R.id.industry_issue_gridView);
		
		
		//获取行业数据源
		inAdapter = new Industry2Adapter(context, IndustryArray.getIndustryList(), true);
		industry_issue_gridView.setAdapter(inAdapter);
		industry_issue_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Log.i(TAG, "点击了"+inAdapter.list.get(position).getIuty_Name());
				
				// Marks the clicked item with white text on the selected shape and gives every
				// other item view in ttList black text on the normal background.
				for (int i = 0; i < inAdapter.ttList.size(); i++) {
					if (position==i) {
						inAdapter.ttList.get(i).setTextColor(getResources().getColor(R.color.white));
						inAdapter.ttList.get(i).setBackgroundResource(R.drawable.shape_popup_bt_selected);
					}else {
						inAdapter.ttList.get(i).setTextColor(getResources().getColor(R.color.black));
						inAdapter.ttList.get(i).setBackgroundResource(R.drawable.industry_bg_selected2);
					}
				}
				// The id sent at publish comes from the clicked item, and its name is shown in the
				// form.
				industry_id=inAdapter.list.get(position).getIuty_Id();
				Log.i(TAG, "--选择了industry:"+inAdapter.list.get(position).getIuty_Name()
						+"--industry_id:"+industry_id);
				issue_person_card_industry.setText(inAdapter.list.get(position).getIuty_Name());
				industryPopup.dismiss();
			}
		});
		
		industryPopup = new PopupWindow(popupView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		industryPopup.setFocusable(true);// 设置允许在外点击消失
		industryPopup.setBackgroundDrawable(new BitmapDrawable());// 设置背景

		mScreenWidth = Util.getScreenWidth(this);
		mScreenHeight = Util.getScreenHeight(this);
		// Width becomes the screen width from Util, replacing the MATCH_PARENT given to the
		// constructor.
		industryPopup.setWidth(mScreenWidth);
		industryPopup.setHeight(LayoutParams.WRAP_CONTENT);

	}
	
	
	
	/**
	 * 判断不为null
	 * @param str
	 * @return
	 */
	private boolean isNull(String str) {
		// Returns true only when str is non-null and non-empty: "abc" gives true, while null and
		// "" give false.
		if (str!=null&&!str.equals("")&&str.length()>0) {
			return true;
		}
		return false;
	}
	

	/**
	 * @dw 更换二维码点击事件
	 */
	private void getHeadPopup() {
		// Only creates the popup or closes an open one; the caller shows it afterwards.
		if (qrCodePopup != null) {
			qrCodePopup.dismiss();
		} else {
			getQrCodePopup();
		}
	}

	public void getQrCodePopup() {
		
		// Each button and the outer layout send clicks back to onClick, where their ids close the
		// popup or start the camera or the gallery.
		View headPopup =LayoutInflater.from(context).inflate(R.layout.pupup_change_headimg, null);//PopupWindow的根视图
		take_photos_bt = (Button) headPopup.findViewById(R.id.take_photos_bt);
		getpic_from_sd = (Button) headPopup.findViewById(R.id.getpic_from_sd);
		change_head_cancle_bt = (Button) headPopup
				.findViewById(R.id.change_head_cancle_bt);
		change_code_dimiss = (LinearLayout) headPopup
				.findViewById(R.id.change_head_dimiss);

		take_photos_bt.setOnClickListener(this);
		getpic_from_sd.setOnClickListener(this);
		change_head_cancle_bt.setOnClickListener(this);
		change_code_dimiss.setOnClickListener(this);

		qrCodePopup = new PopupWindow(headPopup,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		qrCodePopup.setFocusable(true);// 设置允许在外点击消失
		qrCodePopup.setBackgroundDrawable(new BitmapDrawable());// 设置背景

		mScreenWidth = Util.getScreenWidth(this);
		mScreenHeight = Util.getScreenHeight(this);
		// As with the industry popup, the size is reset to screen width by content height after
		// construction.
		qrCodePopup.setWidth(mScreenWidth);
		qrCodePopup.setHeight(LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 拍照获取图片
	 */
	private void takePhotos() {
		// The camera writes straight to temp.jpg in external storage, and onActivityResult then
		// sends that same file to the cropper.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动照相机程序
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), "temp.jpg")));
			startActivityForResult(intent, TAKE_PICTURE);
		} else {
			LogUtils.showCenterToast(this, "没有SDCard");
		}
	}

	/**
	 * 从手机选择获取
	 */
	private void getFromCd() {
		// When a key is put twice, the later value replaces the earlier one, so the request ends
		// with return-data false and a JPEG outputFormat.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");// 返回数据路径
		intent.putExtra("crop", "true"); // 表示在选择 图片的同时进行图片剪切
		intent.putExtra("outputX", 300); // outputX 是裁剪图片的宽度
		intent.putExtra("outputY", 300); // outputY 是裁剪图片的高度
		intent.putExtra("aspectX", 1); // 横向裁剪的比例
		intent.putExtra("aspectY", 1); // 纵向裁剪的比例
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("return-data", true);// true表示把数据以bitmap的形式返回
		intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // 是否去除脸部检测
		intent.putExtra("return-data", false);
		startActivityForResult(
				Intent.createChooser(intent, "选择图片"),
				SELECT_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip all handling except the super call at the end.
		if (resultCode == RESULT_OK) {// resultCode == -1

			Bitmap bitmap = null;
			if (requestCode == SELECT_PICTURE) {
				if (data == null) {
					Log.i(TAG, "--data为null");
					LogUtils.showCenterToast(context, "图片没找到！");
					return;
				}else {
					Log.i(TAG, "--data不为null");
				}
				// A bitmap under "data" is used when the picker returned one; otherwise the
				// result's URI is read further down.
				bitmap = data.getParcelableExtra("data");
				Log.i(TAG, "--bitmap is "+bitmap);
				if (bitmap!=null) {
					//文件路径
					String TempHeadPath = Environment.getExternalStorageDirectory() + "/ZhuFenShenQi";
					File tempHeadDir = new File(TempHeadPath);
					if (!tempHeadDir.exists()) {// 判断文件夹是否存在
						tempHeadDir.mkdirs();
					}
					
					String headPath=TempHeadPath+"/my_qr_code.jpeg";
					//文件对象
					File headImg =new File(headPath);
					FileOutputStream out;
					try {
						out = new FileOutputStream(headImg);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);//将bitmap对象存储在文件路径中
						out.close();
						Log.i(TAG, "--图片压缩存储完毕！-");
						myBitmap = PictureUtil.getSmallBitmap(headPath);
						Log.i(TAG, "--上传压缩过的图片！-");
						// This path uploads at once, and since progressDialog is null outside a
						// publish, handler stores the address without submitting the card.
						upLoadQRCode(myBitmap, getUpLoadCodeUrl(DatasUtil.getUserInfo(context, "Id")));
						//imageView显示压缩过的图片
						personal_card_add_qrcode.setImageBitmap(myBitmap);
						//用完删除压缩过的图片
						File delFile=new File(headPath);
						delFile.delete();
						Log.i("head", "head ====>"+headPath);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else {
					// URI-based picks only load and show the bitmap; the upload waits for the
					// publish button.
					Uri uri = data.getData();
					// A URI with an authority, such as a content URI, is queried first. The path
					// column is read, but the bitmap is loaded from the URI itself.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						// 查询选择图片
						Cursor cursor = getContentResolver().query(uri,new String[] { MediaStore.Images.Media.DATA },null, null, null);
						// 返回 没找到选择图片
						if (null == cursor) {
							LogUtils.showCenterToast(this, "图片没找到");
							return;
						}
						// 光标移动至开头 获取图片路径
						cursor.moveToFirst();
						cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						
						ContentResolver resolver = getContentResolver();
						try {
							Bitmap selectedBitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
							String TempHeadPath = Environment.getExternalStorageDirectory() + "/ZhuFenShenQi";
							File tempHeadDir = new File(TempHeadPath);
							if (!tempHeadDir.exists()) {// 判断文件夹是否存在
								tempHeadDir.mkdirs();
							}
							String headPath=TempHeadPath+"/my_qr_code.jpeg";
							File headImg =new File(headPath);
							FileOutputStream out;
							try {
								out = new FileOutputStream(headImg);
								selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);//将bitmap对象存储在文件路径中
								out.close();
								Log.i(TAG, "--图片压缩存储完毕！-");
								myBitmap = PictureUtil.getSmallBitmap(headPath);
								Log.i(TAG, "--上传压缩过的图片！-");
								personal_card_add_qrcode.setImageBitmap(myBitmap);
								//用完删除压缩过的图片
								File delFile=new File(headPath);
								delFile.delete();
								Log.i("head", "head ====>"+headPath);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						cursor.close();
					} else {
						// A URI with no authority, such as a file URI, is loaded directly through
						// the resolver.
						ContentResolver resolver = getContentResolver();
						try {
							Bitmap selectedBitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
							String TempHeadPath = Environment.getExternalStorageDirectory() + "/ZhuFenShenQi";
							File tempHeadDir = new File(TempHeadPath);
							if (!tempHeadDir.exists()) {// 判断文件夹是否存在
								tempHeadDir.mkdirs();
							}
							String headPath=TempHeadPath+"/my_qr_code.jpeg";
							File headImg =new File(headPath);
							FileOutputStream out;
							try {
								out = new FileOutputStream(headImg);
								selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);//将bitmap对象存储在文件路径中
								out.close();
								Log.i(TAG, "--图片压缩存储完毕！-");
								myBitmap = PictureUtil.getSmallBitmap(headPath);
								Log.i(TAG, "--上传压缩过的图片！-");
								personal_card_add_qrcode.setImageBitmap(myBitmap);
								//用完删除压缩过的图片
								File delFile=new File(headPath);
								delFile.delete();
								Log.i("head", "head ====>"+headPath);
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

			// A camera result goes to the cropper, whose output returns under SELECT_PICTURE.
			if (requestCode == TAKE_PICTURE) {
				cropImage(Uri.fromFile(new File(Environment
						.getExternalStorageDirectory() + "/temp.jpg")));
			}
			// Same URI handling as the gallery branch, for results that arrive under CROP_PICTURE.
			if (requestCode == CROP_PICTURE) {
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(
							uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						LogUtils.showCenterToast(this, "图片没找到");
						return;
					}
					// 光标移动至开头 获取图片路径
					cursor.moveToFirst();
					cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					
					ContentResolver resolver = getContentResolver();
					try {
						Bitmap selectedBitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
						String TempHeadPath = Environment.getExternalStorageDirectory() + "/ZhuFenShenQi";
						File tempHeadDir = new File(TempHeadPath);
						if (!tempHeadDir.exists()) {// 判断文件夹是否存在
							tempHeadDir.mkdirs();
						}
						String headPath=TempHeadPath+"/my_qr_code.jpeg";
						File headImg =new File(headPath);
						FileOutputStream out;
						try {
							out = new FileOutputStream(headImg);
							selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);//将bitmap对象存储在文件路径中
							out.close();
							Log.i(TAG, "--图片压缩存储完毕！-");
							myBitmap = PictureUtil.getSmallBitmap(headPath);
							Log.i(TAG, "--上传压缩过的图片！-");
							personal_card_add_qrcode.setImageBitmap(myBitmap);
							//用完删除压缩过的图片
							File delFile=new File(headPath);
							delFile.delete();
							Log.i("head", "head ====>"+headPath);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					cursor.close();
				} else {
					ContentResolver resolver = getContentResolver();
					try {
						Bitmap selectedBitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
						String TempHeadPath = Environment.getExternalStorageDirectory() + "/ZhuFenShenQi";
						File tempHeadDir = new File(TempHeadPath);
						if (!tempHeadDir.exists()) {// 判断文件夹是否存在
							tempHeadDir.mkdirs();
						}
						String headPath=TempHeadPath+"/my_qr_code.jpeg";
						File headImg =new File(headPath);
						FileOutputStream out;
						try {
							out = new FileOutputStream(headImg);
							selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);//将bitmap对象存储在文件路径中
							out.close();
							Log.i(TAG, "--图片压缩存储完毕！-");
							myBitmap = PictureUtil.getSmallBitmap(headPath);
							Log.i(TAG, "--上传压缩过的图片！-");
							personal_card_add_qrcode.setImageBitmap(myBitmap);
							//用完删除压缩过的图片
							File delFile=new File(headPath);
							delFile.delete();
							Log.i("head", "head ====>"+headPath);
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
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 裁剪图片
	 */
	private void cropImage(Uri uri) {
		// Asks for a 300 by 300 square crop, written back over the input URI and also returned as
		// a bitmap under "data".
		Intent in = new Intent("com.android.camera.action.CROP");
		in.setDataAndType(uri, "image/*");
		in.putExtra("crop", "true"); // 表示在选择 图片的同时进行图片剪切
		in.putExtra("outputX", 300); // outputX 是裁剪图片的宽度
		in.putExtra("outputY", 300); // outputY 是裁剪图片的高度
		in.putExtra("aspectX", 1); // 横向裁剪的比例
		in.putExtra("aspectY", 1); // 纵向裁剪的比例
		in.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		in.putExtra("noFaceDetection", true); // 是否去除脸部检测
		in.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		in.putExtra("return-data", true);
		startActivityForResult(in, SELECT_PICTURE);
	}

	/**
	 * 上传二维码
	 * @param bitmap 上传的图片
	 * @param url 上传地址
	 */
	private void upLoadQRCode(final Bitmap bitmap,final String url) {
		// ts goes into both sign and the ts header, so both must use this one value.
		final String ts = System.currentTimeMillis() + "";
		String sign = MD5Utils.toMd5("YOUR_APP_SECRET-" + ts);
		// 获取设备号
		String deviceId = SystemMsgUtil.getSingleKey(context);
		// 请求头配置
		final String header[] = new String[] { "AppId", "ts", "sign",
				"DeviceId" };
		final String value[] = new String[] { "YOUR_APP_ID", ts,sign, deviceId };
		// 上传图片
		new AsyncTask<Bitmap, Void, String>() {
			// This dialog belongs to the task alone and is separate from the activity's
			// progressDialog field, which keeps its own meaning for handler.
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(context);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在和服务器通信中……");
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Bitmap... params) {
				try {
					// 创建图片存放的文件夹
					File cacheDir = new File(Environment.getExternalStorageDirectory(), "android/cache");
					if (!cacheDir.exists()) {
						cacheDir.mkdirs();
					}
					// 创建存放图片的文件
					File photoFile = new File(cacheDir, "photo.png");
					// 将图片写到photoFile中
					FileOutputStream out = new FileOutputStream(photoFile);
					// If compression fails, no request is sent and the task returns null.
					boolean saved = params[0].compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					if (saved) {
						System.out.println("保存图片成功");
						// 创建客户端
						HttpClient httpClient = new DefaultHttpClient();
						// 创建post
						HttpPost post = new HttpPost(url);
						// 请求内容
						MultipartEntity entity = new MultipartEntity();
						// 将文件放到http的请求体中，fileBody类型
						String miUserName = "GuKDdJVZXBpjrX3JmumCDkgIzjlGcEfpy9ty+Gpwt5fNDopuM1KqNMTmMy0eflplRoJFj8A0tw4e66ib+wfPB7YXxSk836s+yk7MvrmF289u5o2nBzb+roEGZhEjlmCGheXgC4EBWcHqR2Sp+lVzQLE/yELJE9uXG1YKQuYqvpY=";
						// acc carries a fixed string, ext names the image format and img holds the
						// file.
						entity.addPart("acc", new StringBody(miUserName));
						entity.addPart("ext", new StringBody("png"));
						entity.addPart("img", new FileBody(photoFile));

						// 添加请求头
						for (int i = 0; i < header.length; i++) {
							post.setHeader(header[i], value[i]);
						}

						post.setEntity(entity);
						HttpResponse response = httpClient.execute(post);
						// Any status other than 200, or any exception, ends in null; the cache
						// file is deleted only after a 200 reply.
						if (response.getStatusLine().getStatusCode() == 200) {
							// 获取响应中的实体
							HttpEntity responseEntity = response.getEntity();
							InputStream is = responseEntity.getContent();
							int len = -1;
							byte buffer[] = new byte[1024];
							StringBuffer stringBuffer = new StringBuffer();
							// The body is read in chunks of up to 1024 bytes, each decoded as
							// UTF-8, and then trimmed before it is returned.
							while((len = is.read(buffer)) != -1) {
								stringBuffer.append(new String(buffer, 0, len,"utf-8"));
							}
							System.out.println("stringBuffer = "+ stringBuffer.toString().trim());
							//删除SD卡上的图片
							photoFile.delete();
							return stringBuffer.toString().trim();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread, so it can touch views and toast directly.
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Log.i(TAG,"上传二维码返回对象"+jsonObject);
						if (jsonObject!=null&&jsonObject.length()>0) {
							// Code "0" shows the image. When Data also holds an address, that
							// address becomes qrCodeUrl and UPDATA_IMG_SUCCESS is sent; any other
							// code sends UPDATA_IMG_FAILED with the server's Message text.
							String code=jsonObject.getString("Code");
							String data = jsonObject.getString("Data");
							Log.i(TAG, "返回的二维码地址："+data);
							Message msg=new Message();
							if (code!=null&&code.equals("0")) {
								personal_card_add_qrcode.setImageBitmap(bitmap);
								
								if (data!=null&&!data.equals("")) {
									//成功--显示二维码
									qrCodeUrl=data;
									
									LogUtils.showCenterToast(context,jsonObject.getString("Message"));
									msg.arg1=UPDATA_IMG_SUCCESS;
									handler.sendMessage(msg);
								}
							
							}else {
								msg.arg1=UPDATA_IMG_FAILED;
								msg.obj=jsonObject.getString("Message");
								handler.sendMessage(msg);
							}
						}else {
							LogUtils.showCenterToast(context, "二维码图片上传失败，请稍后再试！");
							stopProgressDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null or empty result covers both network errors and non-200 replies.
					LogUtils.showCenterToast(context, "上传失败");
					stopProgressDialog();
				}
			}
		}.execute(bitmap);
	}
	
	private String getUpLoadCodeUrl(String userId) {
		// The query is appended to ServicePort.UP_LOAD_QR_CODE as it stands, so userId "42" yields
		// that base followed by userId=42&type=1.
		String url=ServicePort.UP_LOAD_QR_CODE+"userId="+userId+"&type=1";
		Log.i(TAG, "上传二维码地址："+url);
		return url;
	}
	
	
	/**
	 * Sends the card as a POST body and parses the reply; a reply that is not a JSON object throws
	 * JSONException to the caller.
	 */
	private JSONObject upDataQRCodeMsg(String userId,String wx,String title,String description
			,String codeUrl,String proId,String cityId,String industryID
			,String type) throws IOException, JSONException {
			// 拼接请求的json字符串，用户输入的内容需转义
			String json="{\"UserId\":\""+userId+"\",\"Name\":"+JSONObject.quote(title)+",\"Description\":"
					+ JSONObject.quote(description)+",\"WeixinNum\":"+JSONObject.quote(wx)+",\"QRCodeImageUrl\":\""+codeUrl+"\",\"Province\":"
							+ "{\"Id\":\""+proId+"\"},\"City\":{\"Id\":\""+cityId+"\"},\"Industry\":{\"Id\":\""+industryID+"\"},\"Type\":\""+type+"\"}";
			
			Log.i(TAG, "--post 参数json："+json);
			
			String responce = ConnectUtils.getResponceString2(context,ServicePort.UPDATE_QR_CODE, "POST", json);
			
			return new JSONObject(responce);
	}
	
	

	/**
	 * Runs the blocking POST on a new thread and reports back only through handler messages. Type
	 * is passed as "1", the same card type getExtendInfo reads back.
	 */
	private void beginUpData() {
		new Thread() {
			public void run() {
				try {
					JSONObject jsonObject = upDataQRCodeMsg(
							DatasUtil.getUserInfo(context, "Id"), wx, title, introduction, qrCodeUrl, pro_id, city_id, industry_id, "1");
					if (jsonObject!=null&&!jsonObject.equals("")&&jsonObject.length()>0) {
						String data = jsonObject.getString("Data");
						String message = jsonObject.getString("Message");
						String code = jsonObject.getString("Code");
						Message msg=new Message();
						// Code "0" sends UPDATA_SUCCESS with the server Message, which closes the
						// screen; any other code sends UPDATA_FAILED with that Message.
						if (code.equals("0")) {
							Log.i(TAG, "--post 返回结果：data："+data+"--msg:"+msg+"--code :"+code);
							msg.arg1=UPDATA_SUCCESS;
							msg.obj=message;
							handler.sendMessage(msg);
						}else {
							msg.arg1=UPDATA_FAILED;
							msg.obj=message;
							handler.sendMessage(msg);
							Log.i(TAG, "--post 返回结果：data："+data+"--msg:"+msg+"--code :"+code);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					// obtainMessage puts UPDATA_FAILED into arg1, the field handler checks; the
					// what value of 0 is ignored.
					handler.sendMessage(handler.obtainMessage(0, UPDATA_FAILED, 0, "网络请求失败，请检查您的网络设置！"));
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(0, UPDATA_FAILED, 0, "数据请求失败，请稍后重试！"));
				}
			};
		}.start();
	}
	/**
	 * Created as a field on the UI thread, so its messages run there and may update views.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1==UPDATA_IMG_SUCCESS) {//二维码上传成功
				if (progressDialog!=null) {//只有点击发布后才提交名片，选图后的上传只更新二维码
					beginUpData();
				}
			}else if (msg.arg1==UPDATA_IMG_FAILED) {
				String errMsg = (String) msg.obj;
				LogUtils.showCenterToast(context, errMsg);
				IssuePersonalCardActivity.dismissDialog(myDialog);
				stopProgressDialog();
			}else if (msg.arg1==UPDATA_SUCCESS) {
				String msgString= (String) msg.obj;
				LogUtils.showCenterToast(context, msgString);
				IssuePersonalCardActivity.dismissDialog(myDialog);
				stopProgressDialog();
				finish();
			}else if (msg.arg1==UPDATA_FAILED) {
				String msgString= (String) msg.obj;
				LogUtils.showCenterToast(context, msgString);
				IssuePersonalCardActivity.dismissDialog(myDialog);
				stopProgressDialog();
			}
		};
	};
	
	/**
	 * 关闭dialog
	 * 
	 * @param dialog
	 */
	public static void dismissDialog(Dialog dialog) {
		// Accepts null, so callers can pass myDialog before it has ever been created.
		if (dialog != null) {
			dialog.dismiss();
			Log.i("Fens", "正在调用dismissDialog方法来关闭dialog");
		}
	}
	
	/**
	 * Creates the dialog once and reuses it until stopProgressDialog clears it; it also closes the
	 * confirm dialog first.
	 */
	private void startProgressDialog() {
		Log.i("Fens", "----启动进程----");

		if (progressDialog == null) {

			progressDialog = MyProgressDialog.creatDialog(context);
			progressDialog.setMessage("正在处理，请稍后....");
		}

		dismissDialog(myDialog);
		progressDialog.show();
	}

	private void stopProgressDialog() {
		Log.i("Fens", "----停止进程----");
		if (progressDialog != null) {

			progressDialog.dismiss();

			// Clearing the field ends the publish, so later image-only uploads no longer lead
			// handler into beginUpData.
			progressDialog = null;
		}
		dismissDialog(myDialog);
	}
	
	/**
	 * Fetches the user's saved entries with a GET, and a failed request leaves the form empty. A
	 * getString or getJSONObject on a missing key throws JSONException, which stops the rest of
	 * the parse.
	 */
	private void getExtendInfo(String userId) {
		String url = ServicePort.GET_EXTEND_INFO + userId;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(context, url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String resp=t.toString();
				Log.i(TAG, "--返回请求结果："+resp);
				try {
					JSONObject object = new JSONObject(resp);
					if (object!=null&&object.length()>0) {
						String code = object.getString("Code");
						String message = object.getString("Message");
						if (code.equals("0")) {
							Log.i(TAG, "--code-"+code);
							JSONObject data = object.getJSONObject("Data");
							if (data!=null&&data.length()>0) {
								JSONArray Items = data.getJSONArray("Items");
								String page = data.getString("Page");
								String count = data.getString("Count");
								String totalCount = data.getString("TotalCount");
								
								Log.i(TAG, "--返回数据data: page is "+page
										+"--count is "+count+"--total count is "+totalCount);
								if (Items!=null&&Items.length()>0) {
									for (int i = 0; i < Items.length(); i++) {
										JSONObject info = Items.getJSONObject(i);
										if (info!=null&&info.length()>0) {
											Log.i(TAG, "--info 不为空--infolist size is :"+info.length());
											String type = info.getString("Type");
											
											//目前只处理单个名片
											if (type.equals("1")) {
												QrCode erCode=new QrCode();
												
												String userId = info.getString("UserId");
												String id = info.getString("Id");
												String nickName = info.getString("NickName");
												String headUrl = info.getString("HeadImageUrl");
												String code_url = info.getString("QRCodeImageUrl");
												String wx = info.getString("WeixinNum");//微信号
												String title = info.getString("Name");//名称
												String describle = info.getString("Description");//简介
												
												
												erCode.setUserId(userId);
												erCode.setQrCodeUrl(code_url);
												erCode.setTitle_name(title);
												erCode.setWx(wx);
												erCode.setDescription(describle);
												erCode.setType(type);
												erCode.setId(id);
												erCode.setNickName(nickName);
												erCode.setHeadImgUrl(headUrl);
												
												// Each nested object is attached to the card only
												// when it has at least one key.
												JSONObject province_obj = info.getJSONObject("Province");
												if (province_obj!=null&&!province_obj.equals("")&&province_obj.length()>0) {
													Province province=new Province();
													String province_name = province_obj.getString("Name");
													province.setProvince(province_name);
													province.setProvince_code(province_obj.getString("Id"));
													
													erCode.setProvince(province);
												}
												JSONObject city_obj = info.getJSONObject("City");
												if (city_obj!=null&&!city_obj.equals("")&&city_obj.length()>0) {
													City city=new City();
													city.setCity(city_obj.getString("Name"));
													city.setCity_code(city_obj.getString("Id"));
													
													erCode.setCity(city);
												}
												JSONObject industry_obj = info.getJSONObject("Industry");
												if (industry_obj!=null&&!industry_obj.equals("")&&industry_obj.length()>0) {
													Industry industry=new Industry();
													industry.setIuty_Name(industry_obj.getString("Name"));
													industry.setIuty_Id(industry_obj.getString("Id"));
													
													erCode.setIndustry(industry);
												}
												Message msg=new Message();
												msg.arg1=HAD_EXTEND_INFO;
												msg.obj=erCode;
												
												mhandler.sendMessage(msg);
												
											}
						
										}
									}
								
								}
							}
							

							
						}else {
							Log.i(TAG, "--暂无数据，code："+code+"--message: "+message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private Handler mhandler =new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1==HAD_EXTEND_INFO) {
				QrCode erCode=(QrCode) msg.obj;
				//刷新界面设置二维码
				String code_url = erCode.getQrCodeUrl();
				// These fields take the saved values, but onClick reads the edit texts again at
				// publish.
				wx =erCode.getWx();
				title=erCode.getTitle_name();
				introduction=erCode.getDescription();
				// Expects the card to carry Province, City and Industry; getExtendInfo sets each
				// one only when its JSON object has keys.
				String province = erCode.getProvince().getProvince();
				String provinceId = erCode.getProvince().getProvince_code();
				String city = erCode.getCity().getCity();
				String cityId = erCode.getCity().getCity_code();
				String industry = erCode.getIndustry().getIuty_Name();
				String industryId = erCode.getIndustry().getIuty_Id();
				
				//设置图片，文字，下拉框
				if (code_url!=null&&!code_url.equals("")) {
					String url=code_url+"?temp="+System.currentTimeMillis();// 加时间戳避免使用缓存的旧图片
					ImageLoader.getInstance().displayImage(url, personal_card_add_qrcode);
					// qrCodeUrl keeps the address without the timestamp, so a publish can go ahead
					// without a new image.
					qrCodeUrl=code_url;
					Log.i(TAG, "--qrCodeUrl： "+qrCodeUrl);
				}
				if (wx!=null&&!wx.equals("")) {
					personal_card_wx.setText(wx);
				}
				if (title!=null&&!title.equals("")) {
					// A value equal to the text "string" counts as unset and is not shown.
					if (!title.equals("string")) {
						personal_card_title.setText(title);
					}
				}
				
				if (introduction!=null&&!introduction.equals("")) {
					if (!introduction.equals("string")) {
						personal_card_description.setText(introduction);
					}
				}
				// The names "未知地址" and "未知行业" are not shown, but their ids are still copied below.
				if (province!=null&&!province.equals("")&&!province.equals("未知地址")) {
					issue_person_card_province.setText(province);
				}
				if (city!=null&&!city.equals("")&&!city.equals("未知地址")) {
					issue_person_card__city.setText(city);
				}
				
				if (industry!=null&&!industry.equals("")&&!industry.equals("未知行业")) {
					issue_person_card_industry.setText(industry);
				}
				
				// Saved ids become the values sent at publish unless the user picks another item.
				if (provinceId!=null&&!provinceId.equals("")&&provinceId.length()>0) {
					pro_id=provinceId;
				}
				if (cityId!=null&&!cityId.equals("")&&cityId.length()>0) {
					city_id=cityId;
				}
				if (industryId!=null&&!industryId.equals("")&&industryId.length()>0) {
					industry_id=industryId;
				}
			}
		};
	};
	
}
