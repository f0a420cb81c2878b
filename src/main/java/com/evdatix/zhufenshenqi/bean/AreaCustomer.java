/*
 * Plain holder for one customer record: an int type, company, contact name, and up to two mobile
 * and two telephone numbers. Getters and setters do no checks, so any field may be null, and type
 * is 0 until it is set.
 */
package com.evdatix.zhufenshenqi.bean;

/**
 * 区域客户：a company with its contact. type tells which phones are present: 1 mobile and
 * telephone, 2 two mobiles, 3 two telephones, 4 mobile only, 5 telephone only, 6 none.
 */
public class AreaCustomer {

	/**
	 * Kept as a bare int; nothing here checks that the phone fields match the type that was set.
	 */
	private int type;
	private String company;
	private String linkMan;
	private String mobilePhone;
	private String mobilePhone2;
	private String telephone;
	private String telephone2;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getMobilePhone2() {
		return mobilePhone2;
	}

	public void setMobilePhone2(String mobilePhone2) {
		this.mobilePhone2 = mobilePhone2;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getTelephone2() {
		return telephone2;
	}

	public void setTelephone2(String telephone2) {
		this.telephone2 = telephone2;
	}
}
