package com.zenbefen.android.main.bean;

import com.zenbefen.android.main.common.ImageData;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotosBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content_url;
	private ArrayList<ImageData> imgs;
	private String title;

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public ArrayList<ImageData> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<ImageData> imgs) {
		this.imgs = imgs;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
