package com.evdatix.zhufenshenqi.activity;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.LogUtils;

/**
 * 精准加粉：a province (and optionally a city) and an industry, then the query lists the customers
 * of PHONE_PRECISE (the pickers, the list and the query are AreaFenActivity's).
 */
public class AccurateAddFenActivity extends AreaFenActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_accurate_add_fen;
	}

	@Override
	protected String getTitleText() {
		return "精准加粉";
	}

	@Override
	protected String getUrl() {
		if (pro_id == null) {
			LogUtils.showCenterToast(context, "请先选择省份！");
			return null;
		}
		return ServicePort.PHONE_PRECISE + "provinceId=" + pro_id + "&cityId=" + city_id
				+ "&industryId=" + industry_id;
	}
}
