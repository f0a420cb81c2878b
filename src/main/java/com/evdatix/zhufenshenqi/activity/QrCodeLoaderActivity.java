/*
 * Shows one user's QR code image as a square and saves what the image view currently renders to
 * local storage. onCreate reads a serialized User from the intent extra "User", loads its QR code
 * URL into the view with Universal Image Loader, and turns on the view's drawing cache. The
 * download button and a confirmed long press both read that cache and pass it to storeImage. They
 * then ask ImageStoreUtil whether a file under the same name now exists, and that answer picks the
 * success or failure toast.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.User;
import com.evdatix.zhufenshenqi.connect.MyDialogListener;
import com.evdatix.zhufenshenqi.utils.ImageStoreUtil;
import com.evdatix.zhufenshenqi.utils.ImageUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.view.MyDialog;

import java.io.IOException;

public class QrCodeLoaderActivity extends Activity{

	private LinearLayout qr_code_loder_bt;
	private ImageView qr_code_img;
	private MyDialog myDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.popup_qrcode_loader);
		// 初始化
		int width = ImageUtil.setScreenWidth(QrCodeLoaderActivity.this);
		final User user = (User)getIntent().getSerializableExtra("User");
		qr_code_img = (ImageView) findViewById(R.id.qr_code_img);
		qr_code_img.getLayoutParams().width = width;
		qr_code_img.getLayoutParams().height = width;
		ImageLoader.getInstance().displayImage(user.getQrCodeUrl(), qr_code_img);
		// The drawing cache is turned on once here so that getDrawingCache in both handlers can
		// build a bitmap of what the view shows; a null result leads to the empty-resource toast.
		qr_code_img.setDrawingCacheEnabled(true);
		
		qr_code_loder_bt = (LinearLayout) findViewById(R.id.qr_code_loder_bt);
		// 设置保存二维码到本地监听器
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// This is the view's rendering at its square layout size, not the downloaded
				// source image.
				Bitmap bitmap = qr_code_img.getDrawingCache();
				if(bitmap!=null){
					String userName = user.getName();
					// A missing or empty user name falls back to the current epoch milliseconds as
					// a digit string, so unnamed saves made in different milliseconds get
					// different file names.
					if(userName!=null&&!userName.equals("")&&userName.length()>0){
						storeImage(bitmap, userName);// 保存二维码图片
						if (ImageStoreUtil.isImageExits(userName)) {
							LogUtils.showCenterToast(QrCodeLoaderActivity.this, "图片下载成功！");
						} else {
							LogUtils.showCenterToast(QrCodeLoaderActivity.this, "图片下载失败！");
						}
					}else{
						String name = System.currentTimeMillis()+"";
						storeImage(bitmap, name);// 保存二维码图片
						if (ImageStoreUtil.isImageExits(name)) {
							LogUtils.showCenterToast(QrCodeLoaderActivity.this, "图片下载成功！");
						} else {
							LogUtils.showCenterToast(QrCodeLoaderActivity.this, "图片下载失败！");
						}
					}
					
				}else{
					LogUtils.showCenterToast(QrCodeLoaderActivity.this, "下载失败，图片资源为空！");
				}
			}
		};
		
		qr_code_loder_bt.setOnClickListener(listener);
		//添加图标长按监听
		qr_code_img.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Log.i("storeImage", "我在长按你！");
				myDialog = new MyDialog(QrCodeLoaderActivity.this, "确定要下载该二维码图片？",
						R.style.Mydialog, new MyDialogListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.dialog_button1:
									// This is the same save path as the download button, run only
									// when the user confirms with dialog_button1; both dialog
									// buttons then dismiss the dialog.
									Bitmap bitmap = qr_code_img.getDrawingCache();
									if(bitmap!=null){
										String userName = user.getName();
										if(userName!=null&&!userName.equals("")&&userName.length()>0){
											storeImage(bitmap, userName);// 保存二维码图片
											if (ImageStoreUtil.isImageExits(userName)) {
												LogUtils.showCenterToast(QrCodeLoaderActivity.this, "图片下载成功！");
											} else {
												LogUtils.showCenterToast(QrCodeLoaderActivity.this, "图片下载失败！");
											}
										}else{
											String name = System.currentTimeMillis()+"";
											storeImage(bitmap, name);// 保存二维码图片
											if (ImageStoreUtil.isImageExits(name)) {
												LogUtils.showCenterToast(QrCodeLoaderActivity.this, "图片下载成功！");
											} else {
												LogUtils.showCenterToast(QrCodeLoaderActivity.this, "图片下载失败！");
											}
										}
										
									}else{
										LogUtils.showCenterToast(QrCodeLoaderActivity.this, "下载失败，图片资源为空！");
									}
									myDialog.dismiss();
									break;
								case R.id.dialog_button2:
									myDialog.dismiss();
									break;
								}
							}

						});
				myDialog.show();
				// Returning true marks the long press as handled.
				return true;
			}
		});
	}

	/**
	 * An IOException is only logged here. The caller checks the file and shows the matching toast.
	 */
	private void storeImage(Bitmap bmp, String imgName) {
		try {
			ImageStoreUtil.saveMyBitmap(QrCodeLoaderActivity.this, bmp, imgName);
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("QrCode", "二维码下载失败！");
		}
	}
}
