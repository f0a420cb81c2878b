/*
 * Builds a screen listing three hard-coded Interaction entries. onCreateView inflates the layout,
 * and initView attaches an InteractionAdapter, filled by getList, to a ListViewForScrollView. Item
 * clicks only log the tapped position. getList fills each entry from parallel arrays by the same
 * index, and gives entry i the images from index i to the end, so the three entries carry 5, 4 and
 * 3 images.
 */
package com.evdatix.zhufenshenqi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.InteractionAdapter;
import com.evdatix.zhufenshenqi.bean.ImageViewId;
import com.evdatix.zhufenshenqi.bean.Interaction;
import com.evdatix.zhufenshenqi.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class InteractionFragment extends Fragment {
	
	private ListViewForScrollView second_page_listview;
	private InteractionAdapter huDongAdatper;
	private String TAG = "Interaction";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_interaction_page, null);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		second_page_listview = (ListViewForScrollView) view
				.findViewById(R.id.second_page_listview);
		huDongAdatper = new InteractionAdapter(getActivity(),
				getList());
		second_page_listview.setAdapter(huDongAdatper);
		second_page_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The click handler only logs, for example "点击了：2" for the third row; it
						// does not open anything.
						Log.i(TAG, "点击了："+position);
					}
				});
	}
	private List<Interaction> getList() {
		List<Interaction> list = new ArrayList<Interaction>();
		// headerId, isCare, title, discrible and time are read at the same index i, so each must
		// hold at least three entries to match the loop bound below.
		int[] headerId = {R.drawable.header_pic1,R.drawable.header_pic2,R.drawable.header_pic1};
		boolean[] isCare = {true,false,true};
		String[] title = {"郎平夺冠后微博获近百万网友点赞","奥运也可以这么玩","只有一张gif图"};
		String[] discrible = {"女排时隔21年后再夺奥运会冠军，是本届奥运会期间最大的全民情绪引爆点。微博作为网友了解和参……","奥运作为四年一度世界级团结的大会、奋进的大会一直……","不一样的视角，不一样的奥运"};
		int[] imageId = {R.drawable.icon_1, R.drawable.icon_2,R.drawable.icon_3,R.drawable.icon_4, R.drawable.icon_5};
		// ImageUrl must stay the same length and order as imageId, because the inner loop reads
		// both at index j but is bounded only by imageId.length.
		String[] ImageUrl = {"drawable://" + R.drawable.icon_1, "drawable://" + R.drawable.icon_2,"drawable://" + R.drawable.icon_3,"drawable://" + R.drawable.icon_4, "drawable://" + R.drawable.icon_5};
		String[] time = {"四分钟前","10分钟前","1小时前"};
		for (int i = 0; i < 3; i++) {
			Interaction huDong = new Interaction();
			huDong.setId(i+"");
			huDong.setHeaderId(headerId[i]);
			huDong.setCare(isCare[i]);
			huDong.setTitle(title[i]);
			// isCare also drives the store and jubao flags, so entries 0 and 2 have all three set
			// and entry 1 has none.
			huDong.setStore(isCare[i]);
			huDong.setJubao(isCare[i]);
			huDong.setDiscrible(discrible[i]);
			huDong.setUp_date(time[i]);
			
			List<ImageViewId> viewList = new ArrayList<ImageViewId>();
			// Starting at j = i shrinks each entry's image list. For i = 1 the loop takes icon_2
			// through icon_5, which is four images.
			for (int j = i; j < imageId.length; j++) {
				ImageViewId imageViewId = new ImageViewId();
				imageViewId.setImg_id(imageId[j]);
				imageViewId.setImageUrl(ImageUrl[j]);
				viewList.add(imageViewId);
			}
			huDong.setList(viewList);
			list.add(huDong);
		}
		
		return list;
	}
	

}
