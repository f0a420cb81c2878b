/*
 * Hosts three child fragments in a ViewPager under three text tabs, with a line under the tabs
 * that tracks the pager. onCreateView builds the page list and sizes the line to one tab's share
 * of the screen width. It then wires both directions: tapping a tab sets the pager's page, and
 * page changes recolour the tabs through changeState and slide the line.
 */
package com.evdatix.zhufenshenqi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.evdatix.zhufenshenqi.R;

import java.util.ArrayList;

public class WxHuFenFragment extends Fragment{
	
	private TextView tab_addfens;
	private TextView tab_fansRank;
	private TextView tab_setTop;
	/**
	 * Static, so all instances share it and each onCreateView overwrites it with its own pager.
	 */
	public static ViewPager viewPager;
	private FragmentManager fragmentManager;
	private ArrayList<Fragment> fragments;
	private View line;
	private int line_width;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wx_hufen, null);
		fragmentManager = getFragmentManager();
		tab_addfens = (TextView) view.findViewById(R.id.tab_addfens);
		tab_fansRank = (TextView) view.findViewById(R.id.tab_fansRank);
		tab_setTop = (TextView) view.findViewById(R.id.tab_setTop);
		
		line = view.findViewById(R.id.line);
		// List order fixes the tab indices: 0 AddFragment, 1 FansRankFragment, 2 SetTopFragment,
		// matching the tab clicks and changeState.
		fragments = new ArrayList<Fragment>();
		fragments.add(new AddFragment());
		fragments.add(new FansRankFragment());
		fragments.add(new SetTopFragment());

		
		// Example: a 1080 px wide display gives a 360 px line, one third per tab.
		line_width = getActivity().getWindowManager().getDefaultDisplay().getWidth()/fragments.size();
		line.getLayoutParams().width = line_width;
		line.requestLayout();
		
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// The child fragment manager ties the pages to this fragment; getItem returns the
		// instances already held in fragments rather than new ones.
		viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeState(position);
			} 

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Moves the tab indicator line along with the pager scroll
				float tagerX = line_width*position+positionOffsetPixels/fragments.size();
				// Duration 0 moves the line at once on each scroll callback.
				ViewPropertyAnimator.animate(line).translationX(tagerX).setDuration(0); 
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		tab_addfens.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A change of page fires onPageSelected, which recolours the tabs through
				// changeState.
				viewPager.setCurrentItem(0);
				
			}
		});
		tab_fansRank.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
				
			}
		});
		tab_setTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
				
			}
		});
		return view;
	}
	
	/**
	 * Marks the selected tab red and the other two black; a position outside 0 to 2 changes
	 * nothing.
	 */
	private void changeState(int position){
		switch (position) {
			case 0:
				tab_addfens.setTextColor(getResources().getColor(R.color.red));
				tab_setTop.setTextColor(getResources().getColor(R.color.black));
				tab_fansRank.setTextColor(getResources().getColor(R.color.black));
				break;
			case 1:
				tab_fansRank.setTextColor(getResources().getColor(R.color.red));
				tab_addfens.setTextColor(getResources().getColor(R.color.black));
				tab_setTop.setTextColor(getResources().getColor(R.color.black));
				break;
			case 2:
				tab_setTop.setTextColor(getResources().getColor(R.color.red));
				tab_addfens.setTextColor(getResources().getColor(R.color.black));
				tab_fansRank.setTextColor(getResources().getColor(R.color.black));				
				break;
		}	
	}
}
