/*
 * Describes one help account with an id, name, avatar, brief text and sort_id. sort_id is a
 * string, so sorting on it compares text: "10" comes before "9" unless the values are parsed
 * first.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class HelpAccountBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String avatar;
	private String brief;
	private String id;
	private String name;
	private String sort_id;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSort_id() {
		return sort_id;
	}

	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}
}
