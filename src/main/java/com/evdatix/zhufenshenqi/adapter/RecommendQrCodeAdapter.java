/*
 * Feeds a ListView with QrCode rows taken from a list that the caller owns and may replace through
 * the public field. Each row shows a head image, loaded asynchronously by Universal Image Loader,
 * plus three text fields. getView inflates a row once and caches its four child views in a
 * ViewHolder kept as the view's tag. On recycled rows it only rebinds the data.
 */
package com.evdatix.zhufenshenqi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.QrCode;

import java.util.List;

/**
 * @ClassName: RecommendQrCodeAdapter
 * @Description: 推荐名片列表。list is the caller's own list, indexed by row.
 */
public class RecommendQrCodeAdapter extends BaseAdapter {

	/**
	 * Public and stored by reference, not copied. A caller that changes this list must call
	 * notifyDataSetChanged so that getCount and getView agree on the size.
	 */
	public List<QrCode> list;
	private LayoutInflater inflater;

	public RecommendQrCodeAdapter(Context context, List<QrCode> list) {
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list gives an empty ListView instead of a crash.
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_recommend_qrcode, null);
			holder.recommend_qrcode_header = (ImageView) convertView
					.findViewById(R.id.recommend_qrcode_header);
			holder.recommend_qrcode_title = (TextView) convertView
					.findViewById(R.id.recommend_qrcode_title);
			holder.recommend_qrcode_name = (TextView) convertView
					.findViewById(R.id.recommend_qrcode_name);
			holder.recommend_qrcode_description = (TextView) convertView
					.findViewById(R.id.recommend_qrcode_description);
			// Storing the holder as the tag lets the else branch skip the findViewById lookups
			// when the ListView hands back a recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebinding on every call is needed because a recycled row still shows the previous item's
		// image and text until these calls replace them.
		QrCode qrCode = list.get(position);
		ImageLoader.getInstance().displayImage(qrCode.getHeadImgUrl(),
				holder.recommend_qrcode_header);
		holder.recommend_qrcode_title.setText(qrCode.getTitle_name());
		holder.recommend_qrcode_name.setText(qrCode.getNickName());
		holder.recommend_qrcode_description.setText(qrCode.getDescription());
		return convertView;
	}

	private static class ViewHolder {
		public ImageView recommend_qrcode_header;
		public TextView recommend_qrcode_title;
		public TextView recommend_qrcode_name;
		public TextView recommend_qrcode_description;
	}
}
