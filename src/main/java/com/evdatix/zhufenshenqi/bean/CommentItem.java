package com.evdatix.zhufenshenqi.bean;

import java.io.Serializable;

/**
 * 评论：one comment of a moment. Which of user and toReplyUser holds the author depends on the
 * reader that filled it (see the callers).
 */
public class CommentItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String momentId;
	private String content;
	private String date;
	private User user;
	private User toReplyUser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMomentId(String momentId) {
		this.momentId = momentId;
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

	public User getToReplyUser() {
		return toReplyUser;
	}

	public void setToReplyUser(User toReplyUser) {
		this.toReplyUser = toReplyUser;
	}
}
