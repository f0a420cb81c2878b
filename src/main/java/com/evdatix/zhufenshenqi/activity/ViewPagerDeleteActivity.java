/*
 * Pages through the passed pictures and lets the user delete them one at a time, then reports
 * which were deleted. shownIndexs maps each pager position to an index in files, and files itself
 * is never changed. The reported indices therefore stay valid for the caller's own list. Each way
 * out shown here goes through backWithResult: the title button, back, and deleting the last
 * picture. The caller so always gets RESULT_OK.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.Item;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 图片预览删除：pages through the extra "files" (ArrayList<Item>, shown by photoPath) from
 * "currentIndex". The delete button drops the shown picture. Leaving returns RESULT_OK with
 * "deleteIndexs": the deleted indices into "files", ascending, possibly empty.
 */
public class ViewPagerDeleteActivity extends Activity implements View.OnClickListener {

	private ViewPager view_pager_delete_vp;
	private ArrayList<Item> files;
	// Indices into files of the pictures still shown, in order.
	private ArrayList<Integer> shownIndexs = new ArrayList<Integer>();
	/**
	 * Original indices in the order they were deleted. backWithResult sorts them.
	 */
	private ArrayList<Integer> deleteIndexs = new ArrayList<Integer>();
	private PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager_delete);
		((TextView) findViewById(R.id.include_title)).setText("预览");
		findViewById(R.id.include_title_lb).setOnClickListener(this);
		findViewById(R.id.view_pager_delete_bt).setOnClickListener(this);
		files = getIntent().getParcelableArrayListExtra("files");
		if (files == null) {
			files = new ArrayList<Item>();
		}
		// Starts as 0..n-1, so a pager position equals the file index until the first delete.
		for (int i = 0; i < files.size(); i++) {
			shownIndexs.add(i);
		}
		view_pager_delete_vp = (ViewPager) findViewById(R.id.view_pager_delete_vp);
		adapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return shownIndexs.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// Pages are rebuilt after a delete, so each shows the right picture.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView img = new ImageView(ViewPagerDeleteActivity.this);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The position is looked up through shownIndexs. After index 1 of three files is
				// deleted, position 1 shows files[2].
				ImageLoader.getInstance().displayImage(
						"file://" + files.get(shownIndexs.get(position)).getPhotoPath(), img);
				container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		};
		view_pager_delete_vp.setAdapter(adapter);
		// Without the extra, the pager opens on the first picture.
		view_pager_delete_vp.setCurrentItem(getIntent().getIntExtra("currentIndex", 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_lb:
			backWithResult();
			break;
		case R.id.view_pager_delete_bt:
			if (shownIndexs.size() > 0) {
				// getCurrentItem() returns an int, so remove works by position and returns the
				// original index, which is recorded. With shownIndexs [0,2,3] at position 1, this
				// records 2 and leaves [0,3].
				deleteIndexs.add(shownIndexs.remove(view_pager_delete_vp.getCurrentItem()));
				adapter.notifyDataSetChanged();
			}
			// Deleting the last remaining picture leaves the screen at once with the result.
			if (shownIndexs.size() == 0) {
				backWithResult();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		backWithResult();
	}

	private void backWithResult() {
		// Sorted ascending. A caller that removes these from its own list must go from the highest
		// index down, or earlier removals shift the later indices.
		Collections.sort(deleteIndexs);
		Intent intent = new Intent();
		intent.putIntegerArrayListExtra("deleteIndexs", deleteIndexs);
		setResult(RESULT_OK, intent);
		finish();
	}
}
