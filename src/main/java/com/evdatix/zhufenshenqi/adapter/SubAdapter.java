/*
 * Lists the cities of one province in a ListView, one TextView row per City showing its name. The
 * row's TextView is kept as the view's tag, so recycled rows skip the lookup.
 */
package com.evdatix.zhufenshenqi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.City;

import java.util.List;

/**
 * @ClassName: SubAdapter
 * @Description: 城市列表 of the chosen province.
 */
public class SubAdapter extends BaseAdapter {

	private List<City> list;
	private LayoutInflater inflater;

	public SubAdapter(Context context, List<City> list) {
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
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
			convertView = inflater.inflate(R.layout.item_city, null);
			textView = (TextView) convertView.findViewById(R.id.city_name);
			// The tag is the TextView itself rather than a holder object, since each row binds
			// only one field.
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		textView.setText(list.get(position).getCity());
		return convertView;
	}
}
