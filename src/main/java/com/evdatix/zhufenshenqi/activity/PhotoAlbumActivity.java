/*
 * Lists the device's images in a grid for multiple choice and returns the chosen ones to the
 * caller. getPhotos fills list once in onCreate, and checked is then sized to match. Position i in
 * the grid, in list and in checked therefore always means the same photo. A tap flips that photo's
 * flag and redraws the grid. The sure button collects the flagged items and finishes with them, or
 * asks for a choice when none is flagged.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.Item;
import com.evdatix.zhufenshenqi.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册多选：the device's images from MediaStore in a grid. The sure button returns RESULT_OK with
 * "fileNames" (ArrayList<Item>, photoID = Images._ID, photoPath = the file path).
 */
public class PhotoAlbumActivity extends Activity implements View.OnClickListener {

	private GridView photo_album_gv;
	private List<Item> list = new ArrayList<Item>();
	/**
	 * Allocated after getPhotos in onCreate. Its length equals list.size(), and neither changes
	 * afterwards.
	 */
	private boolean[] checked;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		((TextView) findViewById(R.id.include_title)).setText("相册");
		findViewById(R.id.include_title_lb).setOnClickListener(this);
		findViewById(R.id.photo_album_bt).setOnClickListener(this);
		// Must run before checked is created; otherwise the array would have length 0 and the
		// first tap would index past its end.
		getPhotos();
		checked = new boolean[list.size()];
		photo_album_gv = (GridView) findViewById(R.id.photo_album_gv);
		final AlbumAdapter adapter = new AlbumAdapter();
		photo_album_gv.setAdapter(adapter);
		photo_album_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				checked[position] = !checked[position];
				adapter.notifyDataSetChanged();
			}
		});
		if (list.size() == 0) {
			LogUtils.showCenterToast(context, "图库中找不到照片");
		}
	}

	/**
	 * 查询手机中的图片
	 */
	private void getPhotos() {
		// Newest first by DATE_ADDED. The two projected columns are read below by index, 0 for _ID
		// and 1 for DATA, so their order here must not change.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null,
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the list empty, and onCreate then reports that no photos were
		// found.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Item item = new Item();
				item.setPhotoID(cursor.getLong(0));
				item.setPhotoPath(cursor.getString(1));
				list.add(item);
			}
			cursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_lb:
			finish();
			break;
		case R.id.photo_album_bt:
			ArrayList<Item> fileNames = new ArrayList<Item>();
			// Walks the list in grid order, not tap order, so the result comes out newest first,
			// as the grid shows it.
			for (int i = 0; i < list.size(); i++) {
				if (checked[i]) {
					fileNames.add(list.get(i));
				}
			}
			if (fileNames.size() == 0) {
				LogUtils.showCenterToast(context, "请选择图片！");
			} else {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("fileNames", fileNames);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating with the parent and false gives the cell the grid's layout params
				// without attaching it a second time.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_album, parent, false);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.photo_album_img);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.photo_album_check);
			ImageLoader.getInstance().displayImage("file://" + list.get(position).getPhotoPath(), img);
			check.setChecked(checked[position]);
			return convertView;
		}
	}
}
