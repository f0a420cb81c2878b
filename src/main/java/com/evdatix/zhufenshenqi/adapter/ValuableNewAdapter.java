/*
 * Fills list-view rows from string maps, one map per row, showing a nickname, avatar, time,
 * industry, title, picture and praise count. For a new row, getView inflates valuable_news_item
 * and keeps its seven views in a ViewHolder set as the view tag. On reuse it reads them back from
 * the tag. Each view is then filled from the map entry whose key matches the view's name. Both
 * images go through the shared Universal Image Loader instance, which takes the map value as the
 * image URI.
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
import com.evdatix.zhufenshenqi.view.CustomImageView;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: ValuableNewAdapter
 * @Description: 有价值文章adapter
 * 
 */
public class ValuableNewAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Activity context;
	public List<Map<String, String>> list;
	
	public ValuableNewAdapter(Activity context, final List<Map<String, String>> list) {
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
		// Returns the index itself rather than the map, the same value getItemId gives.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holer = null;
		if (convertView == null) {
			holer = new ViewHolder();
			convertView = inflater.inflate(R.layout.valuable_news_item, null);
			holer.valuable_nickName = (TextView) convertView.findViewById(R.id.valuable_nickName);
			holer.valuable_attention_image = (CustomImageView)convertView.findViewById(R.id.valuable_attention_image);
			holer.valuable_dataTime = (TextView) convertView.findViewById(R.id.valuable_dataTime);
			holer.valuable_industry = (TextView) convertView.findViewById(R.id.valuable_industry);
			holer.valuable_news_Title = (TextView) convertView.findViewById(R.id.valuable_news_Title);
			holer.valuable_news_Image = (ImageView)convertView.findViewById(R.id.valuable_news_Image);
			holer.valuable_praiser_Num = (TextView)convertView.findViewById(R.id.valuable_praiser_Num);
			convertView.setTag(holer);
		} else {
			holer = (ViewHolder) convertView.getTag();
		}
		// Each lookup below uses a fixed key; a key missing from this map yields null, which is
		// passed on as is to setText or displayImage.
		Map<String, String> newMap = list.get(position);
		
		ImageLoader.getInstance().displayImage(newMap.get("valuable_attention_image"), holer.valuable_attention_image);
		holer.valuable_nickName.setText(newMap.get("valuable_nickName"));
		holer.valuable_industry.setText(newMap.get("valuable_industry"));
		ImageLoader.getInstance().displayImage(newMap.get("valuable_news_Image"), holer.valuable_news_Image);
		holer.valuable_dataTime.setText(newMap.get("valuable_dataTime"));
		holer.valuable_news_Title.setText(newMap.get("valuable_news_Title"));
		holer.valuable_praiser_Num.setText(newMap.get("valuable_praiser_Num"));
		return convertView;
	}
	
	/**
	 * Declared as a non-static inner class, so each holder keeps a reference to its adapter. The
	 * fields are package-private and are read only in getView.
	 */
	public class ViewHolder {
		TextView valuable_nickName;
		CustomImageView valuable_attention_image;
		TextView valuable_dataTime;
		TextView valuable_industry;
		TextView valuable_news_Title;
		ImageView valuable_news_Image;
		TextView valuable_praiser_Num;
	}

}
