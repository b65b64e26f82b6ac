package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Holds five text values, color, id, linkUrl, name and title, each stored and returned unchanged.
 * No field is required, and all of them start as null.
 */
public class TagBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * color is kept as text in whatever form the source gave it.
	 */
	private String color;
	private String id;
	private String linkUrl;
	private String name;
	private String title;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
