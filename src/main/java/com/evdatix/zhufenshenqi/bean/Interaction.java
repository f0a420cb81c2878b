/*
 * Holds one interaction entry: id, header id, title, discrible text, up_date string and a list of
 * ImageViewId images, plus three boolean flags. The flags have setters but no getters, so readers
 * use the public fields directly.
 */
package com.evdatix.zhufenshenqi.bean;

import java.util.List;

/**
 * 互动：a sample interaction entry. The three flags are public because the adapter reads them
 * directly.
 */
public class Interaction {

	public boolean isCare;
	public boolean isStore;
	public boolean isJubao;
	private String id;
	private int headerId;
	private String title;
	private String discrible;
	private String up_date;
	/**
	 * Null until setList is called; getList returns the same list object, not a copy.
	 */
	private List<ImageViewId> list;

	public void setCare(boolean isCare) {
		this.isCare = isCare;
	}

	public void setStore(boolean isStore) {
		this.isStore = isStore;
	}

	public void setJubao(boolean isJubao) {
		this.isJubao = isJubao;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getHeaderId() {
		return headerId;
	}

	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDiscrible() {
		return discrible;
	}

	public void setDiscrible(String discrible) {
		this.discrible = discrible;
	}

	public String getUp_date() {
		return up_date;
	}

	public void setUp_date(String up_date) {
		this.up_date = up_date;
	}

	public List<ImageViewId> getList() {
		return list;
	}

	public void setList(List<ImageViewId> list) {
		this.list = list;
	}
}
