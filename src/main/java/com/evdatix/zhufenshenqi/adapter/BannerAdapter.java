package com.evdatix.zhufenshenqi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.activity.HelpActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: BannerAdapter
 * @Description: 广告栏适配器。The pages are the image views the caller has already loaded; data
 *               holds for each page its "BannerUrl" and "BannerLink", in the same order.
 */
public class BannerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> data;
	private List<ImageView> views;

	public BannerAdapter(Context context, ArrayList<HashMap<String, String>> data,
			List<ImageView> views) {
		this.context = context;
		this.data = data;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = views.get(position);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A banner without a link only shows its picture.
				String link = data.get(position).get("BannerLink");
				if (link == null || link.length() <= 0) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("Title",
						context.getResources().getString(R.string.banner_title));
				intent.putExtra("Url", link);
				intent.setClass(context, HelpActivity.class);
				context.startActivity(intent);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
