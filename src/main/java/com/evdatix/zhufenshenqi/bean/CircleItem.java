/*
 * Serializable data of one circle moment: text, creation time, type, three boolean flags, photo
 * URLs, likes, comments and the author. The lists are stored and returned as given, so a caller
 * that adds a like or comment through a getter changes the item itself. Every nested type is
 * Serializable too, so the whole item can pass through a Bundle or Intent.
 */
package com.evdatix.zhufenshenqi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子（动态）：one moment with its photos, likes and comments. care, store and zan tell whether
 * the current user follows the author, has collected and has liked the moment.
 */
public class CircleItem implements Serializable {

	/**
	 * A fixed version id lets serialized instances keep loading after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private String createTime;
	/**
	 * type and care have setters but no getters here.
	 */
	private String type;
	private boolean care;
	private boolean store;
	private boolean zan;
	/**
	 * These lists stay null until their setters run, so readers must check for null.
	 */
	private List<String> photos;
	private List<FavortItem> favorters;
	private List<CommentItem> comments;
	private User user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCare(boolean care) {
		this.care = care;
	}

	public boolean isStore() {
		return store;
	}

	public void setStore(boolean store) {
		this.store = store;
	}

	public boolean isZan() {
		return zan;
	}

	public void setZan(boolean zan) {
		this.zan = zan;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}

	public List<FavortItem> getFavorters() {
		return favorters;
	}

	public void setFavorters(List<FavortItem> favorters) {
		this.favorters = favorters;
	}

	public List<CommentItem> getComments() {
		return comments;
	}

	public void setComments(List<CommentItem> comments) {
		this.comments = comments;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
