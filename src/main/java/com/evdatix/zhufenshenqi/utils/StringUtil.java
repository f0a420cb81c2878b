/*
 * Splits a photo-link field, written either as a JSON array or as comma-separated text, into an
 * array of links. getListString then trims each entry and drops those that are empty or the text
 * "null".
 */
package com.evdatix.zhufenshenqi.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StringUtil {

	/**
	 * 截取图片链接。photoList是JSON数组的文本（如["http://..","http://.."]），
	 * 或以逗号分隔的链接
	 */
	public static String[] getPhoto(String photoList) {
		// null, the text "null" and blank input all give an empty array.
		if (photoList == null || photoList.equals("null") || photoList.trim().length() <= 0) {
			return new String[0];
		}
		String text = photoList.trim();
		// Text that starts with "[" but is not valid JSON falls through to the comma split, so the
		// brackets stay inside the pieces.
		if (text.startsWith("[")) {
			try {
				JSONArray array = new JSONArray(text);
				String[] photos = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					photos[i] = array.getString(i);
				}
				return photos;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// "a.jpg, ,b.jpg" splits into "a.jpg", " " and "b.jpg"; getListString later drops the
		// blank one.
		return text.split(",");
	}

	/**
	 * 数组转为List，去掉空的项
	 */
	public static List<String> getListString(String[] strs) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < strs.length; i++) {
			String str = strs[i].trim();
			// A JSON null entry comes out of getString as "null" and is dropped here.
			if (str.length() > 0 && !str.equals("null")) {
				list.add(str);
			}
		}
		return list;
	}
}
