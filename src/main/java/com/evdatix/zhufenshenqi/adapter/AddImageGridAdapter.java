/*
 * Shows a list of bitmaps as grid cells, one ImageView per position. The list is held by
 * reference, so the caller changes it and then calls notifyDataSetChanged for the grid to follow.
 */
package com.evdatix.zhufenshenqi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdatix.zhufenshenqi.R;

import java.util.ArrayList;

/**
 * @ClassName: AddImageGridAdapter
 * @Description: 待上传图片网格。One cell per bitmap of the caller's list; the caller keeps the
 *               "add" tile as its last bitmap.
 */
public class AddImageGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Bitmap> list;

	public AddImageGridAdapter(Context context, ArrayList<Bitmap> list) {
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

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
		ImageView imageView;
		if (convertView == null) {
			// A new cell keeps its ImageView as its tag, so recycled cells skip findViewById.
			// Inflating with a null parent drops the layout root's own layout params.
			convertView = inflater.inflate(R.layout.item_add_image, null);
			imageView = (ImageView) convertView.findViewById(R.id.add_image_item);
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		// Set on each call, since a recycled cell still shows the bitmap of its old position.
		imageView.setImageBitmap(list.get(position));
		return convertView;
	}
}
