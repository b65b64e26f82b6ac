package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class SpecialBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String imgUrl;
	private Summary[] summary;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public Summary[] getSummary() {
		return summary;
	}

	public void setSummary(Summary[] summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
