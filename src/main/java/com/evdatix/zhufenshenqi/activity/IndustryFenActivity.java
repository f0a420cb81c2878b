package com.evdatix.zhufenshenqi.activity;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.connect.ServicePort;

/**
 * 行业粉源：an industry from the grid, then the query lists the customers of PHONE_INDUSTRY
 * (the list and the query are AreaFenActivity's).
 */
public class IndustryFenActivity extends AreaFenActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_industry_fen;
	}

	@Override
	protected String getTitleText() {
		return "行业粉源";
	}

	@Override
	protected String getUrl() {
		return ServicePort.PHONE_INDUSTRY + industry_id;
	}
}
