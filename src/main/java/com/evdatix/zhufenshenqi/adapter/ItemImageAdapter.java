/*
 * Feeds image urls to a grid or list, loading each one into a single ImageView through the shared
 * ImageLoader. The protected constructor picks the row layout, so a subclass reuses this binding
 * with another layout that holds item_image_img.
 */
package com.evdatix.zhufenshenqi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;

import java.util.List;

/**
 * @ClassName: ItemImageAdapter
 * @Description: 条目图片缩略图。One cell per image uri; a null list gives no cells. Taps are handled
 *               by the grid's owner.
 */
public class ItemImageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> list;
	/**
	 * Inflated for every new cell; it must contain an ImageView with id item_image_img.
	 */
	private int layoutId;

	public ItemImageAdapter(Context context, List<String> list) {
		this(context, list, R.layout.item_item_image);
	}

	/** @param layoutId a layout holding the ImageView item_image_img */
	protected ItemImageAdapter(Context context, List<String> list, int layoutId) {
		this.list = list;
		this.layoutId = layoutId;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells and getItem and getView are
		// never asked for one.
		return list == null ? 0 : list.size();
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
			convertView = inflater.inflate(layoutId, null);
			imageView = (ImageView) convertView.findViewById(R.id.item_image_img);
			// The tag holds the ImageView itself, so a recycled cell needs no second lookup.
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(list.get(position), imageView);
		return convertView;
	}
}
