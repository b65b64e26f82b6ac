package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Holds one message: four text values and a read flag, each with plain accessors.
 */
public class UserMessageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String detail;
	private String id;
	private String time;
	private String title;
	/**
	 * isRead starts false, so a new instance counts as unread until setRead(true). The
	 * isRead/setRead pair follows the JavaBeans pattern for a boolean property named read.
	 */
	private boolean isRead;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
}
