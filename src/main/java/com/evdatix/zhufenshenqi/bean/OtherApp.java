/*
 * Plain holder for one recommended app entry: title, image URL, link URL and the enAble flag, with
 * plain accessors.
 */
package com.evdatix.zhufenshenqi.bean;

/**
 * 推荐应用：title, icon, link and whether the link may be opened.
 */
public class OtherApp {

	private String title;
	private String imageUrl;
	private String linkUrl;
	/**
	 * A primitive boolean, so it reads false until setEnAble is called.
	 */
	private boolean enAble;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public boolean isEnAble() {
		return enAble;
	}

	public void setEnAble(boolean enAble) {
		this.enAble = enAble;
	}
}
