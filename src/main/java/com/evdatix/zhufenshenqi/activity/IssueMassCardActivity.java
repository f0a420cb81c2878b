/*
 * Runs the screen where a user publishes or edits a group card: WeChat ID, title, description,
 * province, city, industry and a QR code image. onCreate binds the views, parses the province list
 * on a worker thread and requests the user's saved card; each card item of Type "2" reaches
 * mhandler, which fills the form and the id fields. Picking an image (camera then crop, or
 * gallery) uploads it at once through upLoadQRCode, which stores the returned server path in
 * qrCodeUrl. Publishing asks for confirmation, then handler runs beginUpData, which posts the form
 * as JSON on a worker thread and reports back through handler, which closes the dialogs and
 * finishes the activity on success.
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

public class IssueMassCardActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; cropImage reuses SELECT_PICTURE, so a cropped
	 * camera shot is handled by the same branch as a gallery pick.
	 */
	private int SELECT_PICTURE = 1;
	private int TAKE_PICTURE = 2;
	private int CROP_PICTURE = 4;
	/**
	 * Status values carried in Message.arg1, not in what; handler checks the IMG pair and the
	 * form-post pair, while mhandler only checks HAD_EXTEND_INFO.
	 */
	private int UPDATA_SUCCESS = 0;
	private int UPDATA_FAILED = -1;
	private int HAD_EXTEND_INFO = 3;
	private int UPDATA_IMG_SUCCESS = 5;
	private int UPDATA_IMG_FAILED = -5;

	/**
	 * Filled by the worker thread in getProvinceData; the province popup does not read it but
	 * calls getProvinces again.
	 */
	private List<Province> provinceList;
	/**
	 * Replaced each time a province is tapped, and then handed to a new CityPopup.
	 */
	private List<City> cities;
	private MyDialog myDialog;
	private PopupWindow qrCodePopup;// 上传二维码弹出窗
	private PopupWindow industryPopup;// 行业弹出窗
	private ProvincePopup provincePopup;// 省份弹出窗
	private CityPopup cityPopup;// 城市弹出窗

	/**
	 * Valid as a field initializer because the activity itself is the Context.
	 */
	private Context context = this;
	/**
	 * Asset name given to GetProvinceData.getJsonObject; both the province list and every city
	 * list are parsed from this same file.
	 */
	private String area_url = "area2.json";
	private MyProgressDialog progressDialog = null;
	private String TAG = "massCard";
	/**
	 * Empty means no image is on the server yet; publishing is refused while this is empty and
	 * myBitmap is null.
	 */
	private String qrCodeUrl = "";//接口返回的二维码图片地址
	private String wx, title, introduction;// 微信号 、标题和介绍
	/**
	 * Unset ids are replaced by "0" when the publish button is pressed.
	 */
	private String industry_id, city_id, pro_id;//省份、城市、行业id
	private int mScreenWidth, mScreenHeight, mPopupWindth, mPopupHeight;// 屏幕宽度
	private Bitmap myBitmap;
	private Industry2Adapter inAdapter;

	private ImageView mass_card_add_qrcode;// 添加二维码
	private ImageButton include_title_lb;// 返回按钮
	private TextView include_title,get_qrCode_help_tbt2;// 标题
	private Button issue_mass_card_bt;// 发布按钮
	private ImageView issue_mass_card_province_xial, issue_mass_card__city_xial, issue_mass_card_industry_xial;// 下拉展开弹窗
	private RelativeLayout issue_mass_card_province_layout,
			issue_mass_card_city_layout;
	private TextView issue_mass_card_province, issue_mass_card__city,issue_mass_card_industry;
	private EditText mass_card_wx, mass_card_title, mass_card_description;
	// 弹出窗布局控件
	private Button take_photos_bt, getpic_from_sd, change_head_cancle_bt;
	private LinearLayout change_code_dimiss;
	// 行业弹出窗布局控件
	private GridView industry_issue_gridView;// 行业选择网格

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_mass_card);
		// view() must run before getExtendInfo2, because the saved card is written into the views
		// that view() looks up.
		view();
		getProvinceData();
		getExtendInfo2(DatasUtil.getUserInfo(context, "Id"));
		
	}

	/**
	 * 初始化控件
	 */
	private void view() {
		include_title_lb = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		include_title.setText("发布群名片");// 设置标题
		mass_card_add_qrcode = (ImageView) findViewById(R.id.mass_card_add_qrcode);
		get_qrCode_help_tbt2 =(TextView) findViewById(R.id.get_qrCode_help_tbt2);
		// Gives press feedback by switching the text color and opens the help screen with extra
		// qrcode_help=1 on ACTION_UP; returning false leaves the event to the view's own handling.
		get_qrCode_help_tbt2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					Log.e(TAG, "按下");
					get_qrCode_help_tbt2.setTextColor(getResources().getColor(R.color.blue_bg));
					break;
				case MotionEvent.ACTION_UP:// 抬起
					Log.e(TAG, "抬起");
					get_qrCode_help_tbt2.setTextColor(getResources().getColor(R.color.red));
					Intent intent = new Intent(context, GetQrCodeHelp.class);
					intent.putExtra("qrcode_help", 1);
					startActivity(intent);
					break;
				default:
					break;
				}

				return false;
			}
		});
		
		mass_card_wx = (EditText) findViewById(R.id.mass_card_wx);
		mass_card_title = (EditText) findViewById(R.id.mass_card_title);
		mass_card_description = (EditText) findViewById(R.id.mass_card_description);
		issue_mass_card_province_xial = (ImageView) findViewById(R.id.issue_mass_card_province_xial);
		issue_mass_card__city_xial = (ImageView) findViewById(R.id.issue_mass_card__city_xial);
		issue_mass_card_industry_xial = (ImageView) findViewById(R.id.issue_mass_card_industry_xial);
		issue_mass_card_province_layout = (RelativeLayout) findViewById(R.id.issue_mass_card_province_layout);
		issue_mass_card_city_layout = (RelativeLayout) findViewById(R.id.issue_mass_card_city_layout);
		issue_mass_card_province = (TextView) findViewById(R.id.issue_mass_card_province);
		issue_mass_card__city = (TextView) findViewById(R.id.issue_mass_card__city);
		issue_mass_card_industry = (TextView) findViewById(R.id.issue_mass_card_industry);
		issue_mass_card_bt = (Button) findViewById(R.id.issue_mass_card_bt);

		include_title_lb.setOnClickListener(this);
		mass_card_add_qrcode.setOnClickListener(this);
		issue_mass_card_bt.setOnClickListener(this);
		issue_mass_card_province_xial.setOnClickListener(this);
		issue_mass_card__city_xial.setOnClickListener(this);
		issue_mass_card_industry_xial.setOnClickListener(this);

	}
	
	/**
	 * Created during field initialization on the main thread, so its messages run on the UI
	 * thread, where toasts, dialogs and finish() are allowed.
	 */
	private Handler handler = new Handler() { // handle
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The image step leads into the form post; both failure codes close the dialogs and
			// keep the screen, and only UPDATA_SUCCESS also calls finish().
			if (msg.arg1 == UPDATA_IMG_SUCCESS) {
				beginUpData();
			}else if(msg.arg1 == UPDATA_IMG_FAILED){
				String errMsg = (String) msg.obj;
				LogUtils.showCenterToast(context,errMsg);
				dismissDialog(myDialog);
				stopProgressDialog();
				
			} else if (msg.arg1 == UPDATA_SUCCESS) {
				String message = (String) msg.obj;
				LogUtils.showCenterToast(context, message);
				dismissDialog(myDialog);
				stopProgressDialog();
				finish();
			} else if (msg.arg1 == UPDATA_FAILED) {
				String message = (String) msg.obj;
				LogUtils.showCenterToast(context, message);
				dismissDialog(myDialog);
				stopProgressDialog();
			}
		}
	};
	
	/**
	 * Copies a saved card into the form; both the widgets and the wx, title, introduction and id
	 * fields are set, so an unchanged republish sends the old values.
	 */
	private Handler mhandler = new Handler() { // handle
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == HAD_EXTEND_INFO) {
				QrCode erCode = (QrCode) msg.obj;
				String code_url = erCode.getQrCodeUrl();
				wx = erCode.getWx();
				title = erCode.getTitle_name();
				introduction = erCode.getDescription();
				String province = erCode.getProvince().getProvince();
				String city =   erCode.getCity().getCity();
				String industry = erCode.getIndustry().getIuty_Name();
				String provinceId = erCode.getProvince().getProvince_code();
				String cityId = erCode.getCity().getCity_code();
				String industryId = erCode.getIndustry().getIuty_Id();
				
				
				if (code_url != null && !code_url.equals("")) {
					Log.i(TAG, "--头像加载的url： "+code_url);
					// The timestamp query makes the URL differ on each load, so ImageLoader
					// fetches the image again instead of showing an earlier copy stored under the
					// same URL.
					String url =code_url + "?temp=" + System.currentTimeMillis();
					ImageLoader.getInstance().displayImage(
							url,
							mass_card_add_qrcode);
					// The plain URL without the temp parameter is kept, so publishing without
					// picking a new image resends the existing image path.
					qrCodeUrl =code_url;
				} 
				
				if (wx != null && !wx.equals("")) {
					mass_card_wx.setText(wx);
				}
				// The literal text "string" is treated like an empty value and leaves the field
				// blank.
				if (title != null && !title.equals("") && !title.equals("string")) {
					mass_card_title.setText(title);
				}
				if (introduction != null && !introduction.equals("") && !introduction.equals("string")) {
					mass_card_description.setText(introduction);
				}
				
				// "未知地址" and "未知行业" count as unset, so the view keeps its default text.
				if (province != null && !province.equals("") && !province.equals("未知地址")) {
					issue_mass_card_province.setText(province);
				}
				
				if (city != null && !city.equals("") && !city.equals("未知地址")) {
					issue_mass_card__city.setText(city);
				}
				
				if (industry != null && !industry.equals("") && !industry.equals("未知行业")) {
					issue_mass_card_industry.setText(industry);
				}
				
				// Ids are only overwritten when non-empty; an empty id leaves the field null, and
				// it becomes "0" at publish time.
				if (provinceId != null && !provinceId.equals("") && provinceId.length() > 0) {
					pro_id = provinceId;
				}
				
				if (cityId != null && !cityId.equals("") && cityId.length() > 0) {
					city_id = cityId;
				}
				
				if (industryId != null && !industryId.equals("") && industryId.length() > 0) {
					industry_id = industryId;
				}
				
			}
		};
	};

	@Override
	public void onClick(View v) {
		// A single click handler for both the activity's own views and the buttons of the QR code
		// popup, which getQrCodePopup also routes here.
		switch (v.getId()) {
		case R.id.mass_card_add_qrcode:// 上传二维码图片
			// 弹窗选择拍照、从手机获取
			getHeadPopup();
			qrCodePopup.showAsDropDown(v);
			break;
		case R.id.issue_mass_card_province_xial:// 选择省份
			// The popup is built once, reading the province asset at that time; later taps dismiss
			// and reshow the same instance.
			if(provincePopup != null){
				provincePopup.dismiss();
			}else{
				provincePopup = new ProvincePopup(context,getProvinces(),provinceItemClickListener);
			}
			provincePopup.showUpPop(issue_mass_card_province_layout);
			break;

		case R.id.issue_mass_card__city_xial:// 选择城市
			// cityPopup only exists after a province has been tapped, because
			// provinceItemClickListener creates it.
			if (cityPopup != null) {
				cityPopup.showUpPop(issue_mass_card_city_layout);
			} else{
				LogUtils.showCenterToast(context, "请先选择省份！");
			}
			break;
		case R.id.issue_mass_card_industry_xial:// 选择行业
			// setIndustryPopupWindow assigns industryPopup, so it is non-null by the
			// showAsDropDown call below.
			if(industryPopup != null){
				industryPopup.dismiss();
			}else{
				setIndustryPopupWindow();
			}
			industryPopup.showAsDropDown(v);
			break;
		case R.id.issue_mass_card_bt:// 发布
			// The field values are refreshed here because the beginUpData thread reads wx, title
			// and introduction from the fields, not from the views.
			wx = mass_card_wx.getText().toString();
			title = mass_card_title.getText().toString();
			introduction = mass_card_description.getText().toString();
			Log.i(TAG, "--上传的数据：wx:"+wx+"--title:"+title+"--introduction:"+introduction);
			Log.i(TAG, "--设置的proId:"+pro_id+"--cityId:"+city_id+"--industryID:"+industry_id);
			// For example, if the user never picks a city, city_id is null and is sent as City Id
			// "0".
			if(pro_id == null || pro_id.equals("") || pro_id.length() <0 || pro_id.length() ==0){
				pro_id = "0";
			}
			if(city_id == null || city_id.equals("")|| city_id.length() <0|| city_id.length() ==0){
				city_id = "0";
			}
			if(industry_id == null || industry_id.equals("")|| industry_id.length() <0|| industry_id.length() ==0){
				industry_id = "0";
			}
			if(myBitmap == null && qrCodeUrl.equals("")){
				LogUtils.showCenterToast(context, "请选择上传的二维码图片！");
			}else if(isNull(title)){
				myDialog = new MyDialog(
						context,
						"请确保信息无误，再点击确定发送",
						R.style.Mydialog,
						new MyDialogListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.dialog_button1:
									// startProgressDialog also closes the confirmation dialog, so
									// only the spinner stays on screen.
									startProgressDialog();
									// Without a pending bitmap the image is already on the server
									// as qrCodeUrl, so UPDATA_IMG_SUCCESS is sent directly to
									// start the form post.
									if(myBitmap != null){
										upLoadQRCode(myBitmap,getUpLoadCodeUrl(DatasUtil.getUserInfo(context, "Id")));
									}else{
										Message msg = new Message();
										msg.arg1 = UPDATA_IMG_SUCCESS;
										handler.sendMessage(msg);
									}//判断二维码上传
									break;
								case R.id.dialog_button2:
									dismissDialog(myDialog);
									break;
								}
							}
						});
				myDialog.show();
			}else{
				LogUtils.showCenterToast(context, "标题不能为空！");
				mass_card_title.requestFocus();
			}
			break;
		case R.id.include_title_lb:// 返回
			finish();
			break;

		// The root layout of the popup, so a tap outside its buttons closes it.
		case R.id.change_head_dimiss:// 消失整个弹出窗
			// 关闭popup
			qrCodePopup.dismiss();
			break;
		case R.id.take_photos_bt:// 拍照
			takePhotos();
			qrCodePopup.dismiss();
			break;
		case R.id.getpic_from_sd:// 从本地相册选择
			getFromCd();
			qrCodePopup.dismiss();
			break;
		case R.id.change_head_cancle_bt:// 取消按钮
			// 关闭popup
			qrCodePopup.dismiss();
			break;
		}
	}
	/**
	 * 获取省份列表
	 */
	private List<Province> getProvinces(){
		// Starts as an empty list, so a parse failure gives an empty popup rather than a null
		// list.
		List<Province> list = new ArrayList<Province>();
		try {
			list = GetProvinceData.getProvincesList(GetProvinceData.getData(GetProvinceData.getJsonObject(area_url, context)));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "--获取的provinceList ： "+list.toString());
		return list;
	}
	
	/**
	 * 开线程获取省份列表
	 */
	private void getProvinceData(){
		// Parses the asset off the main thread; provinceList is assigned from this worker thread.
		new Thread(){
			public void run(){
				try {
					provinceList = GetProvinceData.getProvincesList(GetProvinceData.getData(GetProvinceData.getJsonObject(area_url, context)));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i(TAG, "--provincelist size is "+provinceList.size()+" --data:"+provinceList.toString());
			}
		}.start();
	}

	/**
	 * 行业popup
	 */
	private void setIndustryPopupWindow() {
		View popupView = LayoutInflater.from(context).inflate(
				R.layout.popup_industry_issue, null);
		industry_issue_gridView = (GridView) popupView
				.findViewById(R.id.industry_issue_gridView);

		// The true flag is passed to Industry2Adapter along with the fixed list from
		// IndustryArray.
		inAdapter = new Industry2Adapter(context, IndustryArray.getIndustryList(),true);
		industry_issue_gridView.setAdapter(inAdapter);
		industry_issue_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "点击了"+inAdapter.list.get(position).getIuty_Name());
				// ttList holds the adapter's item TextViews; the tapped one gets white text on the
				// selected shape, and every other one is reset to black text on the plain
				// background.
				for(int i =0;i<inAdapter.ttList.size();i++){
					if(position==i){
						inAdapter.ttList.get(i).setTextColor(getResources().getColor(R.color.white));
						inAdapter.ttList.get(i).setBackgroundResource(R.drawable.shape_popup_bt_selected);
					}else{
						inAdapter.ttList.get(i).setTextColor(getResources().getColor(R.color.black));
						inAdapter.ttList.get(i).setBackgroundResource(R.drawable.industry_bg_selected2);
					}
				}
				// The id and the label come from the same list position, so what is shown and what
				// is sent always match.
				industry_id = inAdapter.list.get(position).getIuty_Id();
				Log.i(TAG, "--选择了industry:"+inAdapter.list.get(position).getIuty_Name()+"--industry_id:"+industry_id);
				issue_mass_card_industry.setText(inAdapter.list.get(position).getIuty_Name());
				industryPopup.dismiss();
			}
		});
		
		industryPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 让popup可以获取焦点
		industryPopup.setFocusable(true);
		/* 否则按返回键会退出整个应用程序或者activity，而不是让popup消失 */
		industryPopup.setBackgroundDrawable(new BitmapDrawable());
		// The width is then set to the measured screen width, replacing the MATCH_PARENT given to
		// the constructor.
		mScreenWidth = Util.getScreenWidth(this);
		mScreenHeight = Util.getScreenHeight(this);
		industryPopup.setWidth(mScreenWidth);
		industryPopup.setHeight(LayoutParams.WRAP_CONTENT);
		
	}

	
	private AdapterView.OnItemClickListener provinceItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes the popup adapter's list, which gives both the name and the
			// code of the province.
			String province = provincePopup.myAdapter.list.get(position).getProvince();
			pro_id = provincePopup.myAdapter.list.get(position).getProvince_code();
			Log.i(TAG, "--点击的省份 ： "+province+"--省份Id："+pro_id);
			issue_mass_card_province.setText(province);
			provincePopup.myAdapter.setSelectedPosition(position);
			provincePopup.myAdapter.notifyDataSetInvalidated();//更新时设置选中的position
			try {
				// Re-parses the same asset and selects the cities by the same position, so the
				// adapter's order must match the order of provinces in the file.
				cities = GetProvinceData.getCityList(GetProvinceData.getData(GetProvinceData.getJsonObject(area_url, context)),position);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A new CityPopup is built for each province pick, and the city button uses it from
			// then on.
			cityPopup = new CityPopup(context,cities,cityItemClickListener);
			provincePopup.dismiss();
		}
	};
		
	private AdapterView.OnItemClickListener cityItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// City name and code come from the same entry of the popup's list; city_id is what
			// beginUpData later sends.
			String city = cityPopup.list.get(position).getCity();
			issue_mass_card__city.setText(city);
			city_id = cityPopup.list.get(position).getCity_code();
			cityPopup.dismiss();
		}
	};
	
	/**
	 * 字符串非空时返回true
	 */
	private boolean isNull(String str){
		// For example, "abc" returns true, while null or "" returns false; callers use it as a
		// "has text" check.
		if (str == null || str.equals("") || str.length() ==0) {
			return false;
		}else{
			return true;
		}
	}

	/**
	 * 二维码图片popup
	 */
	private void getHeadPopup() {
		// The first call builds the popup; any later call only dismisses it, leaving the caller to
		// show it again.
		if(qrCodePopup != null){
			qrCodePopup.dismiss();
		}else{
			getQrCodePopup();
		}
	}
	/**
	 * 设置二维码图片弹出对话框
	 */
	public void getQrCodePopup() {
		View headPopup = LayoutInflater.from(context).inflate(R.layout.pupup_change_headimg, null);
		take_photos_bt = (Button)  headPopup.findViewById(R.id.take_photos_bt);
		getpic_from_sd = (Button)  headPopup.findViewById(R.id.getpic_from_sd);
		change_head_cancle_bt = (Button) headPopup.findViewById(R.id.change_head_cancle_bt);
		change_code_dimiss = (LinearLayout) headPopup.findViewById(R.id.change_head_dimiss);
		// Every popup button, and the popup root, reports to the activity's onClick, which tells
		// them apart by view id.
		take_photos_bt.setOnClickListener(this);
		getpic_from_sd.setOnClickListener(this);
		change_head_cancle_bt.setOnClickListener(this);
		change_code_dimiss.setOnClickListener(this);
		qrCodePopup = new PopupWindow(headPopup,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		qrCodePopup.setFocusable(true);
		qrCodePopup.setBackgroundDrawable(new BitmapDrawable());
		mScreenWidth = Util.getScreenWidth(this);
		mScreenHeight = Util.getScreenHeight(this);
		// The size given to the constructor is replaced here: screen width and wrapped height.
		qrCodePopup.setWidth(mScreenWidth);
		qrCodePopup.setHeight(LayoutParams.WRAP_CONTENT);
	}

	private void takePhotos() {
		// 判断是否有SD卡
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The camera app writes the photo to temp.jpg in external storage, and the
			// TAKE_PICTURE branch of onActivityResult crops that same path.
			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
			startActivityForResult(intent, TAKE_PICTURE);
		} else {
			LogUtils.showCenterToast(this, "没有SDCard");
		}

	}

	private void getFromCd() {
		// 调用系统图库
		int PHOTO_SIZE = 300;
		
		// outputFormat and return-data are each put twice; the later put replaces the earlier one,
		// so the request ends with JPEG and return-data false, and the result may come back as a
		// URI rather than a "data" bitmap.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", PHOTO_SIZE);
		intent.putExtra("outputY", PHOTO_SIZE);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				SELECT_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored; only RESULT_OK is handled.
		if (resultCode == RESULT_OK) {// 响应事件
			if (requestCode == SELECT_PICTURE) {
				// 更换二维码图片
				if (data == null) {
					LogUtils.showCenterToast(context, "图片没找到");
					return;
				} else {
					// Set when a crop returns its image inline, as cropImage requests with
					// return-data true; otherwise the URI branch below is used.
					Bitmap bitmapData = data.getParcelableExtra("data");
					if (bitmapData != null) {
						String headDir = Environment.getExternalStorageDirectory() + "/ZhuFenShenQi";
						File file = new File(headDir);
						if (!file.exists()) {
							file.mkdirs();
						}
						// The bitmap is written to a fixed file, read back downscaled by
						// PictureUtil.getSmallBitmap and uploaded; the file can be deleted right
						// away because upLoadQRCode works from the in-memory Bitmap.
						String headPath = headDir + "/mass_qr_code.jpeg";
						File headFile = new File(headPath);
						try {
							FileOutputStream fos = new FileOutputStream(headFile);
							bitmapData.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.close();
							Bitmap smallBitmap = PictureUtil.getSmallBitmap(headPath);
							Log.i(TAG, "--上传压缩过的图片！-");
							upLoadQRCode(smallBitmap, getUpLoadCodeUrl(DatasUtil.getUserInfo(context, "Id")));
							// This toast appears as soon as the upload has started, before the
							// server answers.
							LogUtils.showCenterToast(this, "加载成功");
							new File(headPath).delete();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						Uri mImageCaptureUri = data.getData();
						// A URI with an authority is treated as a content URI and queried in
						// MediaStore before the image is loaded; a URI without one is loaded
						// directly in the else branch.
						if (!TextUtils.isEmpty(mImageCaptureUri.getAuthority())) {
							String[] proj = { MediaStore.Images.Media.DATA };
							Cursor cursor = getContentResolver().query(
									mImageCaptureUri, proj, null, null, null);
							if (cursor == null) {
								LogUtils.showCenterToast(context, "图片没找到");
								return;
							} else {
								cursor.moveToFirst();
								cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

								ContentResolver resolver = getContentResolver();
								try {
									// Loads the full-size image from the URI; it is then saved and
									// downscaled like the inline bitmap above.
									Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver, mImageCaptureUri);
									String headDir = Environment.getExternalStorageDirectory()
											+ "/ZhuFenShenQi";
									File file = new File(headDir);
									if (!file.exists()) {
										file.mkdirs();
									}
									String headPath = headDir + "/mass_qr_code.jpeg";
									File headFile = new File(headPath);
									try {
										FileOutputStream fos = new FileOutputStream(headFile);
										bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
										fos.close();
										Bitmap smallBitmap = PictureUtil.getSmallBitmap(headPath);
										upLoadQRCode(smallBitmap, getUpLoadCodeUrl(DatasUtil.getUserInfo(context, "Id")));
										new File(headPath).delete();
										Log.i("head", "head ====>" + headPath);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
								} catch (FileNotFoundException e1) {
									e1.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							cursor.close();
						} else {
							// Same save, downscale, upload and delete steps as above, without the
							// MediaStore query.
							ContentResolver resolver = getContentResolver();
							try {
								Bitmap bitmap = MediaStore.Images.Media
										.getBitmap(resolver, mImageCaptureUri);
								String headDir = Environment
										.getExternalStorageDirectory()
										+ "/ZhuFenShenQi";
								File file = new File(headDir);
								if (!file.exists()) {
									file.mkdirs();
								}
								String headPath = headDir + "/mass_qr_code.jpeg";
								File headFile = new File(headPath);
								try {
									FileOutputStream fos = new FileOutputStream(headFile);
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
									fos.close();
									Bitmap smallBitmap = PictureUtil.getSmallBitmap(headPath);
									upLoadQRCode(smallBitmap, getUpLoadCodeUrl(DatasUtil.getUserInfo(context, "Id")));
									new File(headPath).delete();
									Log.i("head", "head ====>" + headPath);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

			}

			// The photo is not uploaded directly; it goes through the crop step, whose result
			// comes back as SELECT_PICTURE.
			if (requestCode == TAKE_PICTURE) {
				cropImage(Uri.fromFile(new File(Environment
						.getExternalStorageDirectory() + "/temp.jpg")));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 截取
	 */
	private void cropImage(Uri uri) {

		final int PHOTO_SIZE = 300;
		// Sends the image to the system crop action for a 1:1 crop of 300 by 300 pixels.
		Intent in = new Intent("com.android.camera.action.CROP");// Action
		in.setDataAndType(uri, "image/*");
		in.putExtra("crop", "true");// crop
									// =true是设置在开启的Intent中设置显示的VIEW可裁剪
		in.putExtra("outputX", PHOTO_SIZE);// outputX
											// outputY 是裁剪图片宽高
		in.putExtra("outputY", PHOTO_SIZE);
		in.putExtra("aspectX", 1);// aspectX aspectY 是宽高的比例
		in.putExtra("aspectY", 1);
		in.putExtra("return-data", true);// return-data=true传递的为缩略图，小散大
		// SELECT_PICTURE is used on purpose, so the cropped bitmap goes through the same upload
		// path as a gallery pick.
		startActivityForResult(in, SELECT_PICTURE);
	}

	/**
	 * 上传二维码图片
	 */
	private void upLoadQRCode(final Bitmap bitmap,final String url) {
		// ts and sign come from the same millisecond string, so they must be sent as a pair. If
		// ts were "123", sign would be the MD5 of the fixed prefix followed by "123".
		String ts = System.currentTimeMillis() + "";
		String sign = MD5Utils.toMd5("YOUR_APP_SECRET-" + ts);
		// Sent as the DeviceId header together with the app id, ts and sign.
		String deviceId = SystemMsgUtil.getSingleKey(context);
		
		// Parallel arrays: the header name and value at each index belong together, and the loop
		// in doInBackground relies on that alignment.
		final String[] headerName = {"AppId","ts","sign","DeviceId"};
		final String[] headerValue = {"YOUR_APP_ID",ts,sign,deviceId};
		// onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker; the
		// server's reply string flows from doInBackground to onPostExecute, where null or empty
		// means failure.
		new AsyncTask<Bitmap,Void,String>(){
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
					File dirFile = new File(Environment.getExternalStorageDirectory(), "android"
							+ "/" + "cache");
					if (!dirFile.exists()) {
						dirFile.mkdirs(); // Creates the folders if they are
											// not created
					}

					// The bitmap is first written as a PNG file, because the multipart body sends
					// the image as a FileBody.
					File file = new File(dirFile, "photo.png");
					FileOutputStream fos = new FileOutputStream(file);
					boolean saved = params[0].compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
					// If compress returns false nothing is sent, null is returned and the user
					// sees "上传失败".
					if (saved) {
						System.out.println("保存图片成功");
						HttpClient client = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(url);
						MultipartEntity entity = new MultipartEntity();
						String miUserName = "GuKDdJVZXBpjrX3JmumCDkgIzjlGcEfpy9ty+Gpwt5fNDopuM1KqNMTmMy0eflplRoJFj8A0tw4e66ib+wfPB7YXxSk836s+yk7MvrmF289u5o2nBzb+roEGZhEjlmCGheXgC4EBWcHqR2Sp+lVzQLE/yELJE9uXG1YKQuYqvpY=";
						// The multipart form has three parts: the fixed acc value, the extension
						// "png" and the image file.
						entity.addPart("acc", new StringBody(miUserName));
						entity.addPart("ext", new StringBody("png"));
						entity.addPart("img", new FileBody(file));
						

						for(int i=0; i<headerName.length; i++){
							httpPost.setHeader(headerName[i], headerValue[i]);
						}
						
			
						httpPost.setEntity(entity);

						HttpResponse response = client.execute(httpPost);

						// Only status 200 reads the body; any other status falls through to return
						// null.
						if (response.getStatusLine().getStatusCode() == 200) {
							InputStream in = response.getEntity().getContent();
							// The body is read in chunks of up to 1024 bytes until read returns
							// -1, and each chunk is decoded as UTF-8 and appended.
							byte[] buffer = new byte[1024];
							int len = 0;
							StringBuffer stringBuffer = new StringBuffer();
							while (true) {
								len = in.read(buffer);
								if (len == -1) {
									break;
								}
								stringBuffer.append(new String(buffer, 0, len,"utf-8"));
							}
							System.out.println("stringBuffer = "	+ stringBuffer.toString().trim());
							file.delete();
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
				// The progress dialog is closed first, so it goes away whatever the outcome.
				progressDialog.dismiss();
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject jsonObject = new JSONObject(result);
						Log.i(TAG, "上传二维码返回对象"+jsonObject);
						if(jsonObject != null && jsonObject.length() >0){
							// A missing Code, Data or Message key throws JSONException, which is
							// caught below with no toast.
							String code = jsonObject.getString("Code");
							String imagePath = jsonObject.getString("Data");
							Log.i(TAG, "返回的二维码地址："+imagePath);
							// For example, {"Code":"0","Data":"<path>","Message":"..."} shows the
							// bitmap in the preview and stores Data in qrCodeUrl; any other code
							// only shows the server's Message.
							if(code != null && code.equals("0")){
								mass_card_add_qrcode.setImageBitmap(bitmap);
								if(imagePath != null && !imagePath.equals("")){
									qrCodeUrl = imagePath;
									LogUtils.showCenterToast(context, jsonObject.getString("Message"));
								}
							}else{
								LogUtils.showCenterToast(context, jsonObject.getString("Message"));
							}
						}else{
							LogUtils.showCenterToast(context, "二维码图片上传失败，请稍后再试！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					LogUtils.showCenterToast(context, "上传失败");
				}
			}	
		}.execute(bitmap);
	}
	
	/**
	 * 上传二维码的地址
	 * @return
	 */
	private String getUpLoadCodeUrl(String userId){
		// For example, userId "42" gives ServicePort.UP_LOAD_QR_CODE followed by
		// "userId=42&type=2".
		String url = ServicePort.UP_LOAD_QR_CODE+"userId="+userId+"&type=2";
		Log.i(TAG, "上传二维码地址："+url);
		return url;
	}
	
	/**
	 * 更新二维码信息
	 * @param userId
	 * @param wx
	 * @param title
	 * @param description
	 * @param codeUrl
	 * @param proId
	 * @param cityId
	 * @param industryID
	 * @param type
	 * @return 接口返回的json对象
	 * @throws IOException
	 * @throws JSONException
	 */  
	private JSONObject upDataQRCodeMsg(String userId, String wx, String title, String description, String codeUrl, String proId, String cityId, String industryID, String type) throws IOException, JSONException{
		// Every value goes through JSONObject.quote, which escapes it and wraps it in quotes;
		// province, city and industry are nested as objects holding only Id, and Type is sent as
		// the string "2".
		String json = "{\"UserId\":"+JSONObject.quote(userId)+",\"Name\":"+JSONObject.quote(title)+",\"Description\":"+JSONObject.quote(description)+",\"WeixinNum\":"+JSONObject.quote(wx)+",\"QRCodeImageUrl\":"+JSONObject.quote(codeUrl)+",\"Province\":{\"Id\":"+JSONObject.quote(proId)+"},\"City\":{\"Id\":"+JSONObject.quote(cityId)+"},\"Industry\":{\"Id\":"+JSONObject.quote(industryID)+"},\"Type\":"+JSONObject.quote(type)+"}";
		Log.i(TAG, "--post 参数json："+json);
		// A blocking network call, so it must run off the main thread, as beginUpData does.
		String responce = ConnectUtils.getResponceString2(context, ServicePort.UPDATE_QR_CODE, "POST", json);
		// Throws JSONException if the reply is not a JSON object; beginUpData turns that into an
		// UPDATA_FAILED message.
		return new JSONObject(responce);
	}
	
	
	private void beginUpData() {
		// The post runs on a worker thread, and every outcome is handed back through handler so
		// the UI work happens on the main thread.
		new Thread(){
			public void run(){
				try {
					JSONObject jsonObject = upDataQRCodeMsg(DatasUtil.getUserInfo(context, "Id"), wx, title, introduction, qrCodeUrl,pro_id, city_id, industry_id, "2");
					if(jsonObject != null && !jsonObject.equals("") && jsonObject.length() >0){
						String data = jsonObject.getString("Data");
						String message = jsonObject.getString("Message");
						String code = jsonObject.getString("Code");
						Message msg = new Message();
						// The server's Code "0" marks success; either way the server's Message is
						// what the user sees.
						if(code.equals("0")){
							Log.i(TAG, "--post 返回结果：data："+data+"--msg:"+msg+"--code :"+code);
							msg.arg1 = UPDATA_SUCCESS;
							msg.obj = message;
							handler.sendMessage(msg);
						}else{
							msg.arg1 = UPDATA_FAILED;
							msg.obj = message;
							handler.sendMessage(msg);
							Log.i(TAG, "--post 返回结果：data："+data+"--msg:"+msg+"--code :"+code);
						}	
					}
				} catch (IOException e) {
					e.printStackTrace();
					// obtainMessage(what, arg1, arg2, obj) places UPDATA_FAILED in arg1, the field
					// that handler checks.
					handler.sendMessage(handler.obtainMessage(0, UPDATA_FAILED, 0, "网络请求失败，请检查您的网络设置！"));
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(0, UPDATA_FAILED, 0, "数据请求失败，请稍后重试！"));
				}
			}
		}.start();
	}
	
	/**
	 * 异步请求获取符合条件的数据
	 * @param userId
	 */
	private void getExtendInfo2(String userId) {
		// A GET for the user's saved cards; the reply is parsed in onSuccess below.
		String url = ServicePort.UPDATE_QR_CODE +"?2&userId="+userId;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(context, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The reply is expected as
				// {"Code","Message","Data":{"Items":[...],"Page","Count","TotalCount"}}; only Code
				// "0" with a non-empty Items array is handled.
				String resp = t.toString();
				Log.i(TAG, "--返回请求结果："+resp);
				JSONObject object;
				try {
					object = new JSONObject(resp);
					if (object != null && object.length() >0) {
						String code = object.getString("Code");
						String message = object.getString("Message");
						if (code.equals("0")) {
							Log.i(TAG, "--code-" + code);
							JSONObject data = object.getJSONObject("Data");
							if (data != null && data.length() > 0) {
								JSONArray Items = data.getJSONArray("Items");
								Log.i(TAG, "--data 不为空--infolist size is :"+ Items.length());
								if (Items != null && Items.length() > 0) {
									String page = data.getString("Page");
									String count = data.getString("Count");
									String totalCount = data.getString("TotalCount");
									Log.i(TAG, "--返回数据data: page is "+page+"--count is "+count+"--total count is "+totalCount);

									// Each matching item sends its own message; mhandler handles
									// them in order, so with several Type "2" items the last one
									// ends up in the form.
									for (int i = 0; i < Items.length(); i++) {
										JSONObject info = Items.getJSONObject(i);
										if (info != null && info.length() > 0) {
											Log.i(TAG, "--info 不为空--infolist size is :"+ info.length());
											String type = info.getString("Type");
											if(type.equals("2")){//过滤一次type不为群名片的信息
												QrCode erCode = new QrCode();
												String userId = info.getString("UserId");
												String id= info.getString("Id");
												String nickName = info.getString("NickName");
												String headUrl = info.getString("HeadImageUrl");
												String code_url = info.getString("QRCodeImageUrl");//二维码地址
												String wx = info.getString("WeixinNum");
												String title = info.getString("Name");
												String describle = info.getString("Description");
												Log.i(TAG, "--info 不为空--userId is :"+ userId);
												erCode.setUserId(userId);
												erCode.setQrCodeUrl(code_url);
												erCode.setTitle_name(title);
												erCode.setWx(wx);
												erCode.setDescription(describle);
												erCode.setType(type);
												erCode.setId(id);
												erCode.setNickName(nickName);
												erCode.setHeadImgUrl(headUrl);
												
												//省、市、行业信息
												JSONObject province_obj = info.getJSONObject("Province");
												// getJSONObject throws when Province, City or
												// Industry is missing, which ends the whole loop in
												// the catch below.
												if(province_obj != null && !province_obj.equals("")&&province_obj.length() >0){
													Province province = new Province();
													province.setProvince(province_obj.getString("Name"));
													province.setProvince_code(province_obj.getString("Id"));
													erCode.setProvince(province);
												}
												
												JSONObject city_obj = info.getJSONObject("City");
												if(city_obj != null && !city_obj.equals("")&&city_obj.length() >0){
													City city = new City();
													city.setCity(city_obj.getString("Name"));
													city.setCity_code(city_obj.getString("Id"));
													erCode.setCity(city);
												}
												
												JSONObject industry_obj = info.getJSONObject("Industry");
												if(industry_obj != null && !industry_obj.equals("")&& industry_obj.length() >0){
													Industry industry = new Industry();
													industry.setIuty_Name(industry_obj.getString("Name"));
													industry.setIuty_Id(industry_obj.getString("Id"));
													erCode.setIndustry(industry);
												}
												
												// The QrCode is handed to mhandler, which writes the
												// form fields from it.
												Message msg = new Message();
												msg.arg1 = HAD_EXTEND_INFO;
												msg.obj = erCode;
												mhandler.sendMessage(msg);
												
											}
										}
									}
								}	
							}
						} else {
							Log.i(TAG, "--暂无数据，code："+code + "--message: "+message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 取消mydialog
	 */
	public static void dismissDialog(Dialog dialog){
		// A null-safe static helper, so callers may pass myDialog before any confirmation dialog
		// has been built.
		if (dialog != null) {
			dialog.dismiss();
			Log.i("Fens","正在调用dismissDialog方法来关闭dialog");
		}
	}
	
	/**
	 * 旋转的progressDialog
	 */
	private void startProgressDialog() {
		Log.i("Fens","----启动进程----");
		// Built lazily and reused until stopProgressDialog clears the field.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.creatDialog(context);
			progressDialog.setMessage("正在处理，请稍后....");
		}
		// Closes the confirmation dialog so it does not stay on screen under the spinner.
		dismissDialog(myDialog);
		progressDialog.show();
	}
	// 停止旋转的progressDialog
	private void stopProgressDialog() {
		Log.i("Fens","----停止进程----");
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next startProgressDialog build a new dialog.
			progressDialog = null;
		}
		dismissDialog(myDialog);
	}

}
