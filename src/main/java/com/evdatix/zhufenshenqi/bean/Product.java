/*
 * Serializable product record: id, title, description, content, date, owner User, Industry and a
 * list of image URLs. date and industry have setters but no getters here. The nested User and
 * Industry are Serializable too, so a whole Product can travel in an Intent extra.
 */
package com.evdatix.zhufenshenqi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 产品秀：a published product with its owner, industry and image urls.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String description;
	private String content;
	private String date;
	private User user;
	private Industry industry;
	/**
	 * Stored as given and may be null until set.
	 */
	private List<String> imgList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setIndustry(Industry industry) {
		this.industry = industry;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}
}
