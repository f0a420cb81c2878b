/*
 * Serializable pair of an industry name and its id, both strings kept exactly as set, with plain
 * accessors and no checks.
 */
package com.evdatix.zhufenshenqi.bean;

import java.io.Serializable;

/**
 * 行业：name and id.
 */
public class Industry implements Serializable {

	private static final long serialVersionUID = 1L;

	private String iuty_Name;
	private String iuty_Id;

	public String getIuty_Name() {
		return iuty_Name;
	}

	public void setIuty_Name(String iuty_Name) {
		this.iuty_Name = iuty_Name;
	}

	public String getIuty_Id() {
		return iuty_Id;
	}

	public void setIuty_Id(String iuty_Id) {
		this.iuty_Id = iuty_Id;
	}
}
