package com.evdatix.zhufenshenqi.bean;

/**
 * An image of a sample interaction: its drawable id and its full-size image uri.
 */
public class ImageViewId {

	private int img_id;
	private String imageUrl;

	public void setImg_id(int img_id) {
		this.img_id = img_id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
