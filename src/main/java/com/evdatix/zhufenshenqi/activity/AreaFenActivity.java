/*
 * Customer query screen. Province and city come from two popups and an industry from a grid; the
 * query button passes getUrl()'s result to getCustomers, which replaces the list rows. Subclasses
 * change only the layout, the title and getUrl(). onCreate wires the province/city row and the
 * grid only when the current layout contains them. The listeners write pro_id, city_id and
 * industry_id, and getUrl() reads them.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdatix.show.popupwindow.CityPopup;
import com.evdatix.show.popupwindow.ProvincePopup;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.Industry2Adapter;
import com.evdatix.zhufenshenqi.adapter.RegionalCustomerAdapter;
import com.evdatix.zhufenshenqi.bean.AreaCustomer;
import com.evdatix.zhufenshenqi.bean.City;
import com.evdatix.zhufenshenqi.bean.Province;
import com.evdatix.zhufenshenqi.connect.GetProvinceData;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.IndustryArray;
import com.evdatix.zhufenshenqi.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地域粉源：a province (and optionally a city) from area2.json, then the query lists the customers
 * of PHONE_REGIONAL in RegionalCustomerAdapter. IndustryFenActivity and AccurateAddFenActivity
 * extend this screen: the province/city row and the industry grid are set up when their layout
 * has them, and getUrl() builds each screen's query.
 */
public class AreaFenActivity extends Activity implements View.OnClickListener {

	private String TAG = "FenSource";
	private String area_url = "area2.json";
	/** 选中的省份、城市、行业，城市与行业未选时为 "0" */
	protected String pro_id, city_id = "0", industry_id = "0";
	/**
	 * Created on the first tap of the province row and reused after that. cityPopup stays null
	 * until a province is picked and is replaced on every pick; the city row uses this to tell
	 * whether a province has been chosen.
	 */
	private ProvincePopup provincePopup;
	private CityPopup cityPopup;
	private RelativeLayout fen_province_layout, fen_city_layout;
	private TextView fen_province, fen_city;
	private Industry2Adapter inAdapter;
	private RegionalCustomerAdapter customerAdapter;
	protected Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLayoutId() can be overridden, so a subclass's layout is set here before any
		// findViewById below runs.
		setContentView(getLayoutId());
		((TextView) findViewById(R.id.include_title)).setText(getTitleText());
		findViewById(R.id.include_title_lb).setOnClickListener(this);
		findViewById(R.id.fen_query_bt).setOnClickListener(this);
		fen_province_layout = (RelativeLayout) findViewById(R.id.fen_province_layout);
		// findViewById returns null when the layout has no province row. A layout that does have
		// fen_province_layout must also contain fen_city_layout, fen_province and fen_city,
		// because they are used without checks.
		if (fen_province_layout != null) {
			fen_city_layout = (RelativeLayout) findViewById(R.id.fen_city_layout);
			fen_province = (TextView) findViewById(R.id.fen_province);
			fen_city = (TextView) findViewById(R.id.fen_city);
			fen_province_layout.setOnClickListener(this);
			fen_city_layout.setOnClickListener(this);
		}
		GridView fen_industry_gv = (GridView) findViewById(R.id.fen_industry_gv);
		if (fen_industry_gv != null) {
			initIndustry(fen_industry_gv);
		}
		ListView fen_listview = (ListView) findViewById(R.id.fen_listview);
		// The adapter starts empty and lasts for the life of the screen; each query refills its
		// list in place instead of setting a new adapter.
		customerAdapter = new RegionalCustomerAdapter(context, new ArrayList<AreaCustomer>());
		fen_listview.setAdapter(customerAdapter);
	}

	protected int getLayoutId() {
		return R.layout.activity_area_fen;
	}

	protected String getTitleText() {
		return "地域粉源";
	}

	/**
	 * 查询地址；输入不全时提示并返回 null
	 */
	protected String getUrl() {
		if (pro_id == null) {
			LogUtils.showCenterToast(context, "请先选择省份！");
			return null;
		}
		// For example, pro_id "11" with no city picked gives PHONE_REGIONAL followed by
		// "provinceId=11&cityId=0".
		return ServicePort.PHONE_REGIONAL + "provinceId=" + pro_id + "&cityId=" + city_id;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_lb:
			finish();
			break;
		case R.id.fen_province_layout:// 选择省份
			// On later taps the existing popup is dismissed and shown again under the row, so the
			// provinces are read from area2.json only once, when the popup is first made.
			if (provincePopup != null) {
				provincePopup.dismiss();
			} else {
				provincePopup = new ProvincePopup(context, getProvinces(), provinceItemClickListener);
			}
			provincePopup.showUpPop(fen_province_layout);
			break;
		case R.id.fen_city_layout:// 选择城市
			if (cityPopup != null) {
				cityPopup.showUpPop(fen_city_layout);
			} else {
				LogUtils.showCenterToast(context, "请先选择省份！");
			}
			break;
		case R.id.fen_query_bt:
			// getUrl() shows its own prompt and returns null when input is missing, and then no
			// request is sent.
			String url = getUrl();
			if (url != null) {
				getCustomers(url);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 行业表格，第 0 项默认选中
	 */
	private void initIndustry(GridView gridView) {
		inAdapter = new Industry2Adapter(context, IndustryArray.getIndustryList(), false);
		gridView.setAdapter(inAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every view in ttList is restyled: the tapped one white on the selected shape,
				// all the others red on the outlined shape. This relies on ttList indexes matching
				// grid positions.
				for (int i = 0; i < inAdapter.ttList.size(); i++) {
					if (position == i) {
						inAdapter.ttList.get(i).setTextColor(getResources().getColor(R.color.white));
						inAdapter.ttList.get(i).setBackgroundResource(R.drawable.shape_popup_bt_selected);
					} else {
						inAdapter.ttList.get(i).setTextColor(getResources().getColor(R.color.red));
						inAdapter.ttList.get(i).setBackgroundResource(R.drawable.shape_red_stroke_whit_bg);
					}
				}
				industry_id = inAdapter.list.get(position).getIuty_Id();
			}
		});
	}

	/**
	 * 获取省份列表
	 */
	private List<Province> getProvinces() {
		// The empty list is the fallback, so a failed read still opens the popup, just with no
		// rows.
		List<Province> list = new ArrayList<Province>();
		try {
			list = GetProvinceData.getProvincesList(GetProvinceData.getData(GetProvinceData.getJsonObject(area_url, context)));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private AdapterView.OnItemClickListener provinceItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position picks the city list too, so it must follow the order of area2.json.
			fen_province.setText(provincePopup.myAdapter.list.get(position).getProvince());
			// Once set, pro_id is non-null, so getUrl()'s province check passes from then on.
			pro_id = provincePopup.myAdapter.list.get(position).getProvince_code();
			provincePopup.myAdapter.setSelectedPosition(position);
			provincePopup.myAdapter.notifyDataSetInvalidated();
			// A new province clears the city picked before.
			city_id = "0";
			fen_city.setText(R.string.choose_city);
			List<City> cities = new ArrayList<City>();
			try {
				// The asset is parsed again here and the cities are chosen by the same position;
				// on any exception the list stays empty.
				cities = GetProvinceData.getCityList(GetProvinceData.getData(GetProvinceData.getJsonObject(area_url, context)), position);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A new popup replaces the one holding the previous province's cities.
			cityPopup = new CityPopup(context, cities, cityItemClickListener);
			provincePopup.dismiss();
		}
	};

	private AdapterView.OnItemClickListener cityItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			fen_city.setText(cityPopup.list.get(position).getCity());
			city_id = cityPopup.list.get(position).getCity_code();
			cityPopup.dismiss();
		}
	};

	/**
	 * 获取客户数据 {"Code":"0","Data":{"Items":[{Company, LinkMan, MobilePhone, MobilePhone2,
	 * Telephone, Telephone2, Type}]}}
	 */
	private void getCustomers(String url) {
		Log.i(TAG, "--请求url：" + url);
		ApiClientUtil api = new ApiClientUtil();
		api.Get(context, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.showCenterToast(context, "数据加载失败，请检查网络！");
				Log.e(TAG, "网络请求失败：错误码：" + errorNo + ",错误信息：" + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject object = new JSONObject(t.toString());
					String code = object.getString("Code");
					if (!code.equals("0")) {
						LogUtils.showCenterToast(context, object.getString("Message") + ",错误码：" + code);
						return;
					}
					// Each item needs all seven keys. getString and getInt throw JSONException on
					// a missing key, which sends the whole response to the catch and leaves the
					// previous rows shown.
					JSONArray items = object.getJSONObject("Data").getJSONArray("Items");
					List<AreaCustomer> customers = new ArrayList<AreaCustomer>();
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						AreaCustomer customer = new AreaCustomer();
						customer.setCompany(item.getString("Company"));
						customer.setLinkMan(item.getString("LinkMan"));
						customer.setMobilePhone(item.getString("MobilePhone"));
						customer.setMobilePhone2(item.getString("MobilePhone2"));
						customer.setTelephone(item.getString("Telephone"));
						customer.setTelephone2(item.getString("Telephone2"));
						customer.setType(item.getInt("Type"));
						customers.add(customer);
					}
					// The adapter's list is cleared only after every item has parsed, so a bad
					// response never empties the screen.
					customerAdapter.list.clear();
					customerAdapter.list.addAll(customers);
					customerAdapter.notifyDataSetChanged();
					if (customers.size() == 0) {
						LogUtils.showCenterToast(context, "暂无数据！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.showCenterToast(context, "数据加载失败，请稍后重试");
				}
			}
		});
	}
}
