/*
 * Holds one row of the fans ranking: image URL, phone, user id, nick name, sex, industry and area.
 * All are strings with plain accessors and no validation, so each stays null until its setter is
 * called.
 */
package com.evdatix.zhufenshenqi.bean;

/**
 * 积分排行：one ranked user.
 */
public class FansRank {

	private String imageUrl;
	private String phone;
	private String userId;
	private String nickName;
	/**
	 * sex is kept as a plain string, exactly as set, not mapped to any code.
	 */
	private String sex;
	private String industry;
	private String area;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
