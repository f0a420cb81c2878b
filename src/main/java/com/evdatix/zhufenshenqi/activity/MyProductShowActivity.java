/*
 * Lists the user's own products by title. getItem builds a Product from each item of
 * GET_SINGLE_PRODUCT_DATA, with its author, an optional category and a picture list. showList
 * mirrors the titles into a simple adapter, and a tap passes the whole Product to the detail
 * screen.
 */
package com.evdatix.zhufenshenqi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.Industry;
import com.evdatix.zhufenshenqi.bean.Product;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的产品秀：the user's own products (GET_SINGLE_PRODUCT_DATA), by title; a tap opens
 * ProductDetailedActivity with the Serializable extra "product".
 */
public class MyProductShowActivity extends MyListActivity<Product> {

	private ArrayAdapter<String> titleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_product_show);
		TAG = "MyProductShow";
		titleAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		initList("我的产品秀", R.id.my_product_listview, titleAdapter, ServicePort.GET_SINGLE_PRODUCT_DATA);
	}

	/**
	 * 一个产品，键名与 ProductDetailedActivity 相同
	 */
	@Override
	protected Product getItem(JSONObject item) throws JSONException {
		Product product = new Product();
		product.setId(item.getString("Id"));
		product.setTitle(item.getString("Title"));
		product.setDescription(item.getString("Description"));
		product.setContent(item.getString("Content"));
		product.setDate(item.getString("Date"));
		// The author is null when the User object is empty.
		product.setUser(InteractionDetialsActivity.getUser(item.getJSONObject("User")));
		JSONObject category = item.getJSONObject("Category");
		// An empty Category object leaves the product without an industry.
		if (category.length() > 0) {
			Industry industry = new Industry();
			industry.setIuty_Id(category.getString("Id"));
			industry.setIuty_Name(category.getString("Name"));
			product.setIndustry(industry);
		}
		// The picture string is split with the same StringUtil helpers that are used for moments.
		product.setImgList(StringUtil.getListString(StringUtil.getPhoto(item.getString("PhotoList"))));
		return product;
	}

	@Override
	protected void showList() {
		// Rebuilt from scratch so that row i matches list index i, which the base class uses on a
		// tap.
		titleAdapter.clear();
		for (Product product : list) {
			titleAdapter.add(product.getTitle());
		}
	}

	@Override
	protected void open(Product product) {
		Intent intent = new Intent(context, ProductDetailedActivity.class);
		intent.putExtra("product", product);
		startActivity(intent);
	}
}
