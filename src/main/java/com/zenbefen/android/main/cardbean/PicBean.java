package com.zenbefen.android.main.cardbean;

import java.io.Serializable;

public class PicBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
