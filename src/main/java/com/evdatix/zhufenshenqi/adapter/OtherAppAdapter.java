/*
 * Shows recommended apps as rows with an image loaded by url and a title, greying the titles of
 * entries whose isEnAble is false. list is public and read on every bind, so the caller edits it
 * in place and then notifies.
 */
package com.evdatix.zhufenshenqi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.OtherApp;

import java.util.List;

/**
 * @ClassName: OtherAppAdapter
 * @Description: 推荐应用适配器。list is the caller's own list, which it changes before calling
 *               notifyDataSetChanged.
 */
public class OtherAppAdapter extends BaseAdapter {

	public List<OtherApp> list;
	private Context context;
	/**
	 * Supplies the layout inflater; context supplies the colour resources.
	 */
	private Activity activity;

	public OtherAppAdapter(Context context, List<OtherApp> list, Activity activity) {
		this.context = context;
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// list must not be null, since its size is read directly.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the app; callers read list.get(position).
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
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_other_app, null);
			holder.other_app_image = (ImageView) convertView
					.findViewById(R.id.other_app_image);
			holder.other_app_title = (TextView) convertView
					.findViewById(R.id.other_app_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OtherApp app = list.get(position);
		ImageLoader.getInstance().displayImage(app.getImageUrl(),
				holder.other_app_image);
		holder.other_app_title.setText(app.getTitle());
		// Entries that can't be opened are shown greyed.
		if (app.isEnAble()) {
			holder.other_app_title.setTextColor(context.getResources().getColor(
					R.color.black));
		} else {
			holder.other_app_title.setTextColor(context.getResources().getColor(
					R.color.other_app_disabled));
		}
		return convertView;
	}

	private static class ViewHolder {
		public ImageView other_app_image;
		public TextView other_app_title;
	}
}
