/*
 * Shows daily recommended articles, one row per string map, with an image loaded by url, a title,
 * a time and a formatted read-count line. list is public and is read on every getCount and
 * getView, so a caller that edits it and then calls notifyDataSetChanged sees the change.
 */
package com.evdatix.zhufenshenqi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: DialyNewAdapter
 * @Description: 每日推荐文章adapter。Each map holds NewsDataTime, DialyNewsImageUrl,
 *               DialyNewsTitle, DialyNewsPraiseNum (read count) and DialyNewsUrl.
 */
public class DialyNewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity context;
	/**
	 * Must be non-null: getCount reads its size directly.
	 */
	public List<Map<String, String>> list;

	public DialyNewAdapter(Activity context, List<Map<String, String>> list) {
		this.context = context;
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
		// Returns the position, not the map; callers wanting the data read list.get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_dialy_news, null);
			holder.dialy_news_image = (ImageView) convertView
					.findViewById(R.id.dialy_news_image);
			holder.dialy_news_title = (TextView) convertView
					.findViewById(R.id.dialy_news_title);
			holder.dialy_news_time = (TextView) convertView
					.findViewById(R.id.dialy_news_time);
			holder.dialy_news_read_num = (TextView) convertView
					.findViewById(R.id.dialy_news_read_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> newMap = list.get(position);
		// Each bind asks the shared ImageLoader for this row's url, so a recycled ImageView is
		// refilled with the right image.
		ImageLoader.getInstance().displayImage(newMap.get("DialyNewsImageUrl"),
				holder.dialy_news_image);
		holder.dialy_news_title.setText(newMap.get("DialyNewsTitle"));
		holder.dialy_news_time.setText(newMap.get("NewsDataTime"));
		// The read count fills the placeholder in the dialy_news_read_num string; a map without
		// the key passes null to the format.
		holder.dialy_news_read_num.setText(context.getResources().getString(
				R.string.dialy_news_read_num, newMap.get("DialyNewsPraiseNum")));
		return convertView;
	}

	private static class ViewHolder {
		ImageView dialy_news_image;
		TextView dialy_news_title;
		TextView dialy_news_time;
		TextView dialy_news_read_num;
	}
}
