/*
 * Serializable pair of a city name and its code, filled by GetProvinceData from each city's "name"
 * and "code" keys and shown by SubAdapter.
 */
package com.evdatix.zhufenshenqi.bean;

import java.io.Serializable;

/**
 * 城市：name and id.
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private String city;
	private String city_code;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}
}
