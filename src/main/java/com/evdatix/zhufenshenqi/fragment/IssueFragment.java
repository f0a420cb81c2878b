/*
 * Shows four publishing entries, sizes them at runtime and routes each tap to its publishing
 * screen. onCreateView inflates the layout and hands it to issueView, which looks up the entries,
 * sizes them through setIssueViewScreen and registers the fragment as their click listener.
 * onClick checks login through DatasUtil and sends the user to the login screen instead when not
 * logged in.
 */
package com.evdatix.zhufenshenqi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.activity.IssueHuDongActivity;
import com.evdatix.zhufenshenqi.activity.IssueMassCardActivity;
import com.evdatix.zhufenshenqi.activity.IssuePersonalCardActivity;
import com.evdatix.zhufenshenqi.activity.IssueProductShowActivity;
import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.ImageUtil;
import com.evdatix.zhufenshenqi.utils.ToolsUtil;

import java.util.ArrayList;
import java.util.List;

public class IssueFragment extends Fragment implements View.OnClickListener{
	private RelativeLayout issue_personal_card;
	private RelativeLayout issue_mass_card;
	private RelativeLayout issue_product_show;
	private RelativeLayout issue_hudong;
	/**
	 * Gathers the four entries so setIssueViewScreen can size them in one loop; it is rebuilt each
	 * time the view is created.
	 */
	private List<RelativeLayout> list;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.fragment_issue, null);
		issueView(view);
		return view;
	}
	/**
	 * 发布界面设置
	 * @param view
	 */
	private void issueView(View view) {
		issue_personal_card=(RelativeLayout) view.findViewById(R.id.issue_personal_card);
		issue_mass_card=(RelativeLayout) view.findViewById(R.id.issue_mass_card);
		issue_product_show=(RelativeLayout) view.findViewById(R.id.issue_product_show);
		issue_hudong=(RelativeLayout) view.findViewById(R.id.issue_hudong);
		list=new ArrayList<>();
		list.add(issue_personal_card);
		list.add(issue_mass_card);
		list.add(issue_product_show);
		list.add(issue_hudong);
		// The sizes are written straight into the existing layout params with no relayout request,
		// so this works here because it runs before the view is first laid out.
		setIssueViewScreen(list);
		issue_personal_card.setOnClickListener(this);
		issue_mass_card.setOnClickListener(this);
		issue_product_show.setOnClickListener(this);
		issue_hudong.setOnClickListener(this);
		
	}
	/**
	 * 点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// The login check comes before the id switch, so a tap on any entry goes to LoginActivity
		// when not logged in.
		if(DatasUtil.isLogin(getActivity())){
			// A view id not matched below is ignored.
			switch (v.getId()) {
			case R.id.issue_personal_card:
				ToolsUtil.activitySkip(getActivity(), IssuePersonalCardActivity.class, false);
				break;
			case R.id.issue_mass_card:
				ToolsUtil.activitySkip(getActivity(), IssueMassCardActivity.class, false);
				break;
			case R.id.issue_product_show:
				ToolsUtil.activitySkip(getActivity(), IssueProductShowActivity.class, false);
				break;
			case R.id.issue_hudong:
				ToolsUtil.activitySkip(getActivity(), IssueHuDongActivity.class, false);
				break;
			}
		}else {
			ToolsUtil.activitySkip(getActivity(), LoginActivity.class, false);
		}
	}
	/**
	 * 动态设置发布界面图片宽高
	 * @param list
	 */
	private void setIssueViewScreen(List<RelativeLayout> list) {
		for (int i = 0; i < list.size(); i++) {
			// Every entry gets the same width and the same height, both computed from the host
			// activity by ImageUtil.
			list.get(i).getLayoutParams().width=ImageUtil.setImageHeight(getActivity());
			list.get(i).getLayoutParams().height=ImageUtil.setImageHeight2(getActivity(), 4);
		}
	}

}
