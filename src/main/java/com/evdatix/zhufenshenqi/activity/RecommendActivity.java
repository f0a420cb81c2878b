/*
 * Shows the details of one QR code card, passed in as the serialized "QrCode" intent extra, and
 * lets the user save the code image or go on to issue a card. onCreate must call init before
 * getParentData, because getParentData writes into the views that init looks up. getParentData
 * also keeps the card and its numeric type in fields that the long-press save, the issue button
 * and the handler read later. The type sets the screen texts, through a message posted to the
 * main-thread handler, and picks which issue screen the button opens. A user who is not logged in
 * is sent to LoginActivity instead.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.QrCode;
import com.evdatix.zhufenshenqi.connect.MyDialogListener;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.ImageStoreUtil;
import com.evdatix.zhufenshenqi.utils.ImageUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.view.MyDialog;
import com.evdatix.zhufenshenqi.view.RoundImageView;

import java.io.IOException;

public class RecommendActivity extends Activity implements View.OnClickListener {

	private ImageButton recommend_qrcode_lbt;
	private RoundImageView recommend_qrcode_header_img;
	private ImageView recommend_qrcode_img;
	private TextView recommend_qrcode_title_text, recommend_qrcode_titles;
	private TextView recommend_qrcode_per_wx, recommend_qrcode_regional,
			recommend_qrcode_introduction;
	private LinearLayout recommend_qrcode_user_guide;
	private LinearLayout recommend_qrcode_look_guide_bt;
	private Button recommend_qrcode_bt;
	private boolean isGuideShow = false;
	private MyDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_qrcode);
		init();
		getParentData();
	}

	private void init() {
		recommend_qrcode_lbt = (ImageButton) findViewById(R.id.recommend_qrcode_lbt);
		recommend_qrcode_title_text = (TextView) findViewById(R.id.recommend_qrcode_title_text);
		recommend_qrcode_img = (ImageView) findViewById(R.id.recommend_qrcode_img);
		// The one ImageUtil.setImageHeight value sets both width and height, so the QR image view
		// is square.
		recommend_qrcode_img.getLayoutParams().width = ImageUtil
				.setImageHeight(RecommendActivity.this);
		recommend_qrcode_img.getLayoutParams().height = ImageUtil
				.setImageHeight(RecommendActivity.this);

		recommend_qrcode_img.setOnLongClickListener(new View.OnLongClickListener() {
		
			@Override
			public boolean onLongClick(View v) {
				Log.i("storeImage", "我在长按你！");
				myDialog = new MyDialog(RecommendActivity.this, "确定要下载该二维码图片？",
						R.style.Mydialog, new MyDialogListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.dialog_button1:
									// The drawing cache is turned on only when a save is
									// confirmed, so getDrawingCache builds a bitmap of what the
									// view shows at that moment; a null result gives the
									// empty-resource toast.
									recommend_qrcode_img
											.setDrawingCacheEnabled(true);
									Bitmap bitmap = recommend_qrcode_img
											.getDrawingCache();
								
									if(bitmap!=null){
										String nickName = qrCode.getNickName();
										// A missing or empty nickname falls back to the current
										// epoch milliseconds as a digit string for the file name.
										if(nickName!=null&&!nickName.equals("")&&nickName.length()>0){
											storeImage(bitmap, nickName);// 保存二维码图片
											if (ImageStoreUtil.isImageExits(nickName)) {
												LogUtils.showCenterToast(RecommendActivity.this, "图片下载成功！");
											} else {
												LogUtils.showCenterToast(RecommendActivity.this, "图片下载失败！");
											}
										}else{
											String name = System.currentTimeMillis()+"";
											storeImage(bitmap, name);// 保存二维码图片
											if (ImageStoreUtil.isImageExits(name)) {
												LogUtils.showCenterToast(RecommendActivity.this, "图片下载成功！");
											} else {
												LogUtils.showCenterToast(RecommendActivity.this, "图片下载失败！");
											}
										}
										
									}else{
										LogUtils.showCenterToast(RecommendActivity.this, "下载失败，图片资源为空！");
									}
									dismissDialog(myDialog);
									break;
								case R.id.dialog_button2:
									dismissDialog(myDialog);
									break;
								}
							}

						});
				myDialog.show();
				return true;
			}
		});
		
		recommend_qrcode_titles = (TextView) findViewById(R.id.recommend_qrcode_titles);
		recommend_qrcode_per_wx = (TextView) findViewById(R.id.recommend_qrcode_per_wx);
		recommend_qrcode_regional = (TextView) findViewById(R.id.recommend_qrcode_regional);
		recommend_qrcode_introduction = (TextView) findViewById(R.id.recommend_qrcode_introduction);
		recommend_qrcode_header_img = (RoundImageView) findViewById(R.id.recommend_qrcode_header_img);
		recommend_qrcode_user_guide = (LinearLayout) findViewById(R.id.recommend_qrcode_user_guide);
		recommend_qrcode_look_guide_bt = (LinearLayout) findViewById(R.id.recommend_qrcode_look_guide_bt);
		recommend_qrcode_bt = (Button) findViewById(R.id.recommend_qrcode_bt);
		recommend_qrcode_lbt.setOnClickListener(this);
		recommend_qrcode_bt.setOnClickListener(this);
		recommend_qrcode_look_guide_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recommend_qrcode_lbt:
			finish(); // 关闭当前Activity
			break;
		case R.id.recommend_qrcode_bt:
			/* 检测用户登录状态 */
			if (DatasUtil.isLogin(RecommendActivity.this)) {
				// The personal issue screen unless the type is 2, so a card of another type
				// still has a target.
				Intent intent = new Intent(RecommendActivity.this,
						IssuePersonalCardActivity.class);
				if (type == 1)
					intent.setClass(RecommendActivity.this,
							IssuePersonalCardActivity.class);
				else if (type == 2)
					intent.setClass(RecommendActivity.this,
							IssueMassCardActivity.class);
				// Both branches finish this activity after starting the next screen, so going back
				// from the issue or login screen does not return here.
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(RecommendActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.recommend_qrcode_look_guide_bt:
			// isGuideShow starts false, so the first tap sets the guide to VISIBLE and each later
			// tap flips it.
			if (isGuideShow) {
				recommend_qrcode_user_guide.setVisibility(View.GONE);
				isGuideShow = false;
			} else {
				recommend_qrcode_user_guide.setVisibility(View.VISIBLE);
				isGuideShow = true;
			}
			break;
		}
	}

	private QrCode qrCode;
	private int type;

	private void getParentData() {
		qrCode = (QrCode) getIntent().getSerializableExtra("QrCode");
		// Integer.parseInt throws NumberFormatException if the type string is not a plain integer,
		// and that exception ends onCreate.
		type = Integer.parseInt(qrCode.getType());
		// The timestamp query makes the URL different on every open, so the image loader's
		// URL-keyed cache misses and the code is fetched again; "…/code.png" becomes
		// "…/code.png?temp=" followed by the current milliseconds.
		String qrCodeUrl = qrCode.getQrCodeUrl() + "?temp="
				+ System.currentTimeMillis();
		ImageLoader.getInstance().displayImage(qrCode.getHeadImgUrl(),
				recommend_qrcode_header_img);
		ImageLoader.getInstance().displayImage(qrCodeUrl, recommend_qrcode_img);
		recommend_qrcode_titles.setText(qrCode.getTitle_name());
		recommend_qrcode_per_wx.setText(qrCode.getWx());
		// The region text is the province name, one space, then the city name.
		recommend_qrcode_regional.setText(qrCode.getProvince().getProvince()
				+ " " + qrCode.getCity().getCity());
		recommend_qrcode_introduction.setText(qrCode.getDescription());

		// The thread only posts message 1; the main thread handles it after onCreate returns.
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates it. This field
	 * initializer runs while the activity is constructed on the main thread, so handleMessage may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.i("QrCode", "--启动线程，填充内容");
				// Types other than 1 and 2 leave the title and button texts as the layout defines
				// them.
				if (type == 2) {
					recommend_qrcode_title_text.setText(getResources()
							.getString(R.string.mass_ercode_details));
					recommend_qrcode_bt.setText(getResources().getString(
							R.string.issue_mass_er_code));
				} else if (type == 1) {
					recommend_qrcode_title_text.setText(getResources()
							.getString(R.string.personal_ercode_details));
					recommend_qrcode_bt.setText(getResources().getString(
							R.string.issue_personal_er_code));
				}
				break;
			}
		}
	};

	/**
	 * An IOException from saving is only printed and logged; the caller judges success by asking
	 * ImageStoreUtil whether the named image exists.
	 */
	private void storeImage(Bitmap bmp, String imgName) {
		try {
			ImageStoreUtil.saveMyBitmap(RecommendActivity.this, bmp, imgName);
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("QrCode", "二维码下载失败！");
		}
	}
	
	/**
	 * 关闭对话框
	 * @param dialog
	 */
	public static void dismissDialog(Dialog dialog) {
		// A null dialog is ignored instead of throwing.
		if (dialog != null) {
			dialog.dismiss();
			Log.i("Fens", "正在调用dismissDialog方法来关闭dialog");
		}
	}
	
	
}
