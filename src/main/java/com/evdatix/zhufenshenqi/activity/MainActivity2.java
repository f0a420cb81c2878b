package com.evdatix.zhufenshenqi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.fragment.AddFansFragment;
import com.evdatix.zhufenshenqi.fragment.InteractionFragment2;
import com.evdatix.zhufenshenqi.fragment.IssueFragment;
import com.evdatix.zhufenshenqi.fragment.MineFragment;
import com.evdatix.zhufenshenqi.utils.SysApplication;

/**
 * Main screen: a bottom bar of four tabs, 1 加粉 (AddFansFragment), 2 互动 (InteractionFragment2),
 * 3 发布 (IssueFragment), 4 我的 (MineFragment). Each page is made the first time its tab is chosen
 * and afterwards only hidden and shown again, so it keeps its state. Activity results reach the
 * fragments through FragmentActivity.onActivityResult, which this class does not override.
 */
public class MainActivity2 extends FragmentActivity implements View.OnClickListener {
	private static final String[] TAGS = { "tab1", "tab2", "tab3", "tab4" };
	private Button[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		SysApplication.getInstance().addActivity(this);
		tabs = new Button[] { (Button) findViewById(R.id.main2_tab_addfans),
				(Button) findViewById(R.id.main2_tab_interaction),
				(Button) findViewById(R.id.main2_tab_issue),
				(Button) findViewById(R.id.main2_tab_mine) };
		for (Button tab : tabs) {
			tab.setOnClickListener(this);
		}
		changeFrame(1);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				changeFrame(i + 1);
			}
		}
	}

	/** Shows tab index (1..4) and marks its button. */
	public void changeFrame(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 1; i <= TAGS.length; i++) {
			Fragment f = getSupportFragmentManager().findFragmentByTag(TAGS[i - 1]);
			if (i == index) {
				if (f == null) {
					ft.add(R.id.main2_container, newPage(i), TAGS[i - 1]);
				} else {
					ft.show(f);
				}
			} else if (f != null) {
				ft.hide(f);
			}
			tabs[i - 1].setTextColor(getResources().getColor(i == index ? R.color.red : R.color.black));
		}
		ft.commit();
	}

	private Fragment newPage(int index) {
		switch (index) {
		case 1:
			return new AddFansFragment();
		case 2:
			return new InteractionFragment2();
		case 3:
			return new IssueFragment();
		default:
			return new MineFragment();
		}
	}
}
