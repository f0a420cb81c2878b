/*
 * Builds a new list on each call, pairing IDS and NAMES by index, so the two arrays have to stay
 * the same length and in the same order.
 */
package com.evdatix.zhufenshenqi.utils;

import java.util.ArrayList;

import com.evdatix.zhufenshenqi.bean.Industry;

/**
 * 行业列表，第0项为“全部”（id "0"）
 */
public class IndustryArray {
	private static final String[] IDS = { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "10", "11", "12" };
	private static final String[] NAMES = { "全部", "微商", "淘宝", "服装", "美妆",
			"母婴", "食品", "数码", "教育", "金融", "房产", "旅游", "汽车" };

	public static ArrayList<Industry> getIndustryList() {
		ArrayList<Industry> list = new ArrayList<Industry>();
		// The loop follows IDS.length; a shorter NAMES would throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < IDS.length; i++) {
			Industry industry = new Industry();
			industry.setIuty_Id(IDS[i]);
			industry.setIuty_Name(NAMES[i]);
			list.add(industry);
		}
		return list;
	}
}
