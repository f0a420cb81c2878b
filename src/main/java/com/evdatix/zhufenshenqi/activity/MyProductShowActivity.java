package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.Industry;
import com.evdatix.zhufenshenqi.bean.Product;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的产品秀：the user's own products (GET_SINGLE_PRODUCT_DATA), by title; a tap opens
 * ProductDetailedActivity with the Serializable extra "product".
 */
public class MyProductShowActivity extends Activity {

	private String TAG = "MyProductShow";
	private List<Product> products = new ArrayList<Product>();
	private ArrayAdapter<String> titleAdapter;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_product_show);
		((TextView) findViewById(R.id.include_title)).setText("我的产品秀");
		findViewById(R.id.include_title_lb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView my_product_listview = (ListView) findViewById(R.id.my_product_listview);
		titleAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		my_product_listview.setAdapter(titleAdapter);
		my_product_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ProductDetailedActivity.class);
				intent.putExtra("product", products.get(position));
				startActivity(intent);
			}
		});
		getProductData();
	}

	/**
	 * 获取我的产品，键名与 ProductDetailedActivity 相同
	 */
	private void getProductData() {
		String url = ServicePort.GET_SINGLE_PRODUCT_DATA + "userId=" + DatasUtil.getUserInfo(context, "Id");
		Log.i(TAG, "--请求url：" + url);
		ApiClientUtil api = new ApiClientUtil();
		api.Get(context, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.showCenterToast(context, "数据加载失败，请检查网络！");
				Log.e(TAG, "网络请求失败，错误码：" + errorNo + "，错误信息：" + strMsg);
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
					JSONArray items = object.getJSONObject("Data").getJSONArray("Items");
					List<Product> listTemp = new ArrayList<Product>();
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						Product product = new Product();
						product.setId(item.getString("Id"));
						product.setTitle(item.getString("Title"));
						product.setDescription(item.getString("Description"));
						product.setContent(item.getString("Content"));
						product.setDate(item.getString("Date"));
						product.setUser(InteractionDetialsActivity.getUser(item.getJSONObject("User")));
						JSONObject category = item.getJSONObject("Category");
						if (category.length() > 0) {
							Industry industry = new Industry();
							industry.setIuty_Id(category.getString("Id"));
							industry.setIuty_Name(category.getString("Name"));
							product.setIndustry(industry);
						}
						product.setImgList(StringUtil.getListString(StringUtil.getPhoto(item.getString("PhotoList"))));
						listTemp.add(product);
					}
					products.clear();
					products.addAll(listTemp);
					titleAdapter.clear();
					for (Product product : products) {
						titleAdapter.add(product.getTitle());
					}
					if (products.size() == 0) {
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
