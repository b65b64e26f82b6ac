/*
 * A serializable picture entry with an image URL string, an int id and a sort_id kept as a String.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class LBSIndexpicBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String img_url;
	/**
	 * An int, so it reads 0 until set, unlike the String fields, which start as null.
	 */
	private int id;
	private String sort_id;

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSort_id() {
		return sort_id;
	}

	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}
}
