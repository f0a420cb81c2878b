/*
 * Lists provinces by name and highlights one chosen row with red text on white, while other rows
 * get black text on the normal area background. The selection is only an index, kept until
 * setSelectedPosition is called again.
 */
package com.evdatix.zhufenshenqi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.Province;

import java.util.List;

/**
 * @ClassName: MyAdapter
 * @Description: 省份列表。setSelectedPosition marks the chosen row; no row is marked until it is
 *               called.
 */
public class MyAdapter extends BaseAdapter {

	public List<Province> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * -1 matches no row, so nothing is highlighted at first.
	 */
	private int selectedPosition = -1;

	public MyAdapter(Context context, List<Province> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only stores the index; the highlight shows on the next bind, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		TextView textView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_province, null);
			textView = (TextView) convertView.findViewById(R.id.province_name);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		textView.setText(list.get(position).getProvince());
		// Both branches set both colours, because a recycled row may carry the previous row's
		// highlight.
		if (position == selectedPosition) {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			textView.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.area_normal_bg));
			textView.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}
}
