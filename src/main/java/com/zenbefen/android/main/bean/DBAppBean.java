package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * The cached app menu answer in FinalDb: the menu screens keep one row with its url and data.
 */
public class DBAppBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String url;
	private String data;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
