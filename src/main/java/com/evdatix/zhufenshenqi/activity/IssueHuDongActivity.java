/*
 * Composes a text moment with optional pictures and posts it. Each return from PhotoAlbumActivity
 * appends the picked items to photoList. The inline grid adapter draws that list from local file
 * paths. The publish button trims the text, refuses it when empty, and then issueCircle sends a
 * multipart POST with Content plus file0, file1 and so on in list order. The response is handled
 * by SubmitCallBack.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.Item;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.SubmitCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;


/**
 * 发布互动：a text (required) and optional pictures from PhotoAlbumActivity, posted to
 * ISSUE_CIRCLE; the screen closes when the server accepts it.
 */
public class IssueHuDongActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code used to recognise the album's answer in onActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private EditText issue_hudong_content;
	private GridView issue_hudong_gv;
	/**
	 * Shared by the grid adapter and the upload, so the grid order and the file index order match.
	 */
	private ArrayList<Item> photoList = new ArrayList<Item>();
	private BaseAdapter photoAdapter;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_hu_dong);
		((TextView) findViewById(R.id.include_title)).setText("发布互动");
		issue_hudong_content = (EditText) findViewById(R.id.issue_hudong_content);
		issue_hudong_gv = (GridView) findViewById(R.id.issue_hudong_gv);
		photoAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return photoList.size();
			}

			@Override
			public Object getItem(int position) {
				return photoList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled views are reused as they are; layout params and scale type are set only
				// when a new view is made.
				ImageView img = (ImageView) convertView;
				if (img == null) {
					img = new ImageView(context);
					img.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							(int) (80 * getResources().getDisplayMetrics().density)));
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				ImageLoader.getInstance().displayImage("file://" + photoList.get(position).getPhotoPath(), img);
				return img;
			}
		};
		issue_hudong_gv.setAdapter(photoAdapter);
		findViewById(R.id.include_title_lb).setOnClickListener(this);
		findViewById(R.id.issue_hudong_add_photo).setOnClickListener(this);
		findViewById(R.id.issue_hudong_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_lb:
			finish();
			break;
		case R.id.issue_hudong_add_photo:
			startActivityForResult(new Intent(context, PhotoAlbumActivity.class), PHOTO_PICKED_WITH_DATA);
			break;
		case R.id.issue_hudong_bt:
			// Trimming means text made only of spaces counts as empty. Pictures without text are
			// never sent.
			String content = issue_hudong_content.getText().toString().trim();
			if (content.equals("")) {
				LogUtils.showCenterToast(context, "内容不能为空！");
			} else {
				issueCircle(content);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without data, leaves the list unchanged.
		if (requestCode == PHOTO_PICKED_WITH_DATA && resultCode == RESULT_OK && data != null) {
			ArrayList<Item> tempFiles = data.getParcelableArrayListExtra("fileNames");
			if (tempFiles != null) {
				// New picks are appended. Nothing here removes a picture, and a photo picked twice
				// appears, and is uploaded, twice.
				photoList.addAll(tempFiles);
				photoAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 发布圈子：Content 与每张图片（file0、file1……）
	 */
	private void issueCircle(String content) {
		// The user Id is appended directly to ISSUE_CIRCLE.
		String url = ServicePort.ISSUE_CIRCLE + DatasUtil.getUserInfo(context, "Id");
		AjaxParams params = new AjaxParams();
		params.put("Content", content);
		try {
			for (int i = 0; i < photoList.size(); i++) {
				// AjaxParams throws FileNotFoundException when a path no longer exists. The whole
				// post is then dropped after a toast, even if the other files are present.
				params.put("file" + i, new File(photoList.get(i).getPhotoPath()));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LogUtils.showCenterToast(context, "图片没找到！");
			return;
		}
		ApiClientUtil api = new ApiClientUtil();
		// The activity is given to SubmitCallBack, which reacts to the server's answer.
		api.Post(context, url, params, new SubmitCallBack(this));
	}
}
