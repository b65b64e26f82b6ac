/*
 * Holds one comment: the writer's userName and avatar, the content and pubTime. pubTime is a plain
 * string, so sorting by time must parse it first, and each field is null until set.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class CommentBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String avatar;
	private String content;
	private String pubTime;
	private String userName;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
