/*
 * Industry picker: the grid shows IndustryArray's list through Industry2Adapter, and a tap saves
 * the chosen industry's name and id and closes the screen. No activity result is set, so the
 * choice reaches other screens only through the saved preferences.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.Industry2Adapter;
import com.evdatix.zhufenshenqi.bean.Industry;
import com.evdatix.zhufenshenqi.utils.IndustryArray;

/**
 * Industry grid. The tapped industry goes into the "CashInfo" preferences (Industry, Industry_Id),
 * where PersonalInformationActivity picks it up, and the screen closes.
 */
public class IndustryChoiceActivity extends Activity {

	private ImageButton include_title_lb;
	private TextView include_title;
	private GridView industry_choice_gridview;
	private Industry2Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_industry_choice);
		include_title_lb = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		include_title.setText("选择行业");
		include_title_lb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		industry_choice_gridview = (GridView) findViewById(R.id.industry_choice_gridview);
		adapter = new Industry2Adapter(this, IndustryArray.getIndustryList(), true);
		industry_choice_gridview.setAdapter(adapter);
		industry_choice_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes the adapter's own list, so the grid order and the
				// list order must agree.
				Industry industry = adapter.list.get(position);
				SharedPreferences.Editor editor = getSharedPreferences("CashInfo", MODE_PRIVATE).edit();
				editor.putString("Industry", industry.getIuty_Name());
				editor.putString("Industry_Id", industry.getIuty_Id());
				// commit() writes synchronously before finish(), so the values are already saved
				// when the previous screen resumes and reads them.
				editor.commit();
				finish();
			}
		});
	}
}
