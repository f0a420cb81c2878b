/*
 * Serializable like record holding an id, a date string, an int type and the User who gave the
 * like; date and type have setters only.
 */
package com.evdatix.zhufenshenqi.bean;

import java.io.Serializable;

/**
 * 赞：one like of a moment and the user who gave it.
 */
public class FavortItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String date;
	private int type;
	private User user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setType(int type) {
		this.type = type;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
