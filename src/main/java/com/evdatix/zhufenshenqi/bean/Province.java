/*
 * Serializable province name and code with its City list, built by
 * GetProvinceData.getProvincesList. The list is held by reference, so SubAdapter can show it
 * directly.
 */
package com.evdatix.zhufenshenqi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 省份：name, id and the cities of the province.
 */
public class Province implements Serializable {

	private static final long serialVersionUID = 1L;

	private String province;
	private String province_code;
	/**
	 * Each City is Serializable, so a Province serializes together with all of its cities.
	 */
	private List<City> list;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince_code() {
		return province_code;
	}

	public void setProvince_code(String province_code) {
		this.province_code = province_code;
	}

	public List<City> getList() {
		return list;
	}

	public void setList(List<City> list) {
		this.list = list;
	}
}
