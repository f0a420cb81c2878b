/*
 * Full-screen image pager. The URL array from the intent backs a PagerAdapter that makes one
 * ImageView per page when needed and removes it when the pager lets it go, with ImageLoader
 * fetching each image.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;

/**
 * 图片浏览：pages through the extra "image_urls" (String[]) starting at "image_index" (int).
 */
public class ImagePagerActivity extends Activity {

	private ViewPager image_pager;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		urls = getIntent().getStringArrayExtra("image_urls");
		// A missing extra becomes an empty array, so getCount() returns 0 and the pager shows
		// nothing.
		if (urls == null) {
			urls = new String[0];
		}
		int index = getIntent().getIntExtra("image_index", 0);
		image_pager = (ViewPager) findViewById(R.id.image_pager);
		image_pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The ImageView itself is returned as the page key, which is why isViewFromObject
				// compares by reference.
				ImageView img = new ImageView(ImagePagerActivity.this);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(urls[position], img);
				container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Called after setAdapter so the index applies to the loaded pages; ViewPager clamps an
		// index outside 0..count-1 to the nearest page.
		image_pager.setCurrentItem(index);
	}
}
