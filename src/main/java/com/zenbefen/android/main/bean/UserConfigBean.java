package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Carries six text configuration values in a Serializable holder. These include two hint texts, a
 * type, a url and an opened value, and each is stored and returned as is.
 */
public class UserConfigBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String member_name_hint;
	/**
	 * opened is a String, so any on/off meaning is decided by the code that compares it. Null
	 * means it was never set.
	 */
	private String opened;
	private String password_hint;
	private String text;
	private String type;
	private String url;

	public String getMember_name_hint() {
		return member_name_hint;
	}

	public void setMember_name_hint(String member_name_hint) {
		this.member_name_hint = member_name_hint;
	}

	public String getOpened() {
		return opened;
	}

	public void setOpened(String opened) {
		this.opened = opened;
	}

	public String getPassword_hint() {
		return password_hint;
	}

	public void setPassword_hint(String password_hint) {
		this.password_hint = password_hint;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
