/*
 * User reference whose id, name, head URL and QR code URL are set only through the constructor.
 * There are no setters, so changing a user means building a new object. It is Serializable so it
 * can ride inside CircleItem, CommentItem and Product.
 */
package com.evdatix.zhufenshenqi.bean;

import java.io.Serializable;

/**
 * 用户：filled from the JSON keys Id, NickName, HeadImageUrl, QRCodeImageUrl in that order.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String headUrl;
	private String qrCodeUrl;

	/**
	 * All four arguments are Strings, so passing them in the wrong order still compiles.
	 */
	public User(String id, String name, String headUrl, String qrCodeUrl) {
		this.id = id;
		this.name = name;
		this.headUrl = headUrl;
		this.qrCodeUrl = qrCodeUrl;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getQrCodeUrl() {
		return qrCodeUrl;
	}
}
