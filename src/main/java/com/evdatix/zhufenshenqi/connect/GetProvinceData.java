/*
 * Reads the area JSON from assets and turns it into Province objects with their cities. Callers
 * chain the calls: getJsonObject loads and parses the file, getData picks the provinces array, and
 * getProvincesList walks it, calling getCityList for each index. A missing key or wrong type
 * throws JSONException and a missing file throws IOException, so no partial list is returned.
 */
package com.evdatix.zhufenshenqi.connect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.evdatix.zhufenshenqi.bean.City;
import com.evdatix.zhufenshenqi.bean.Province;

/**
 * 解析assets中的地域文件（area2.json）：
 * {"provinces":[{"name":..,"code":..,"cities":[{"name":..,"code":..},..]},..]}
 */
public class GetProvinceData {

	/**
	 * 读取assets中的json文件
	 */
	public static JSONObject getJsonObject(String fileName, Context context)
			throws IOException, JSONException {
		InputStream in = context.getAssets().open(fileName);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Copying in 1024-byte chunks until read returns -1 gathers the whole file, whatever
			// its size.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} finally {
			// Closing in finally releases the asset stream even when a read fails; the in-memory
			// stream needs no close.
			in.close();
		}
		// Decodes explicitly as UTF-8, so non-ASCII names do not depend on the platform's default
		// charset.
		return new JSONObject(bos.toString("UTF-8"));
	}

	/**
	 * 省份数组
	 */
	public static JSONArray getData(JSONObject object) throws JSONException {
		return object.getJSONArray("provinces");
	}

	/**
	 * 省份列表，每个省份带有它的城市列表
	 */
	public static List<Province> getProvincesList(JSONArray array) throws JSONException {
		List<Province> list = new ArrayList<Province>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Province province = new Province();
			province.setProvince(item.getString("name"));
			province.setProvince_code(item.getString("code"));
			// Passes the whole array plus the index, so getCityList looks up the same province
			// object again by position.
			province.setList(getCityList(array, i));
			list.add(province);
		}
		return list;
	}

	/**
	 * 第position个省份的城市列表
	 */
	public static List<City> getCityList(JSONArray array, int position) throws JSONException {
		List<City> list = new ArrayList<City>();
		// A province without a "cities" array throws here instead of yielding an empty list.
		JSONArray cities = array.getJSONObject(position).getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			JSONObject item = cities.getJSONObject(i);
			City city = new City();
			city.setCity(item.getString("name"));
			city.setCity_code(item.getString("code"));
			list.add(city);
		}
		return list;
	}
}
