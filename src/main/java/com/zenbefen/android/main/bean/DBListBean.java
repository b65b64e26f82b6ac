package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * A cached list answer in FinalDb: Util.save and Util.find keep the data of one url, with the
 * time it was saved.
 */
public class DBListBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String url;
	private String data;
	private String save_time;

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

	public String getSave_time() {
		return save_time;
	}

	public void setSave_time(String save_time) {
		this.save_time = save_time;
	}
}
