/*
 * A serializable item with a credit1 string, a title, a remark and an ImageData icon.
 */
package com.zenbefen.android.main.bean;

import com.zenbefen.android.main.common.ImageData;

import java.io.Serializable;

public class MyJiFenItemBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String credit1;
	/**
	 * Unlike the other fields this is not a String, and writing this bean with Java serialization
	 * requires ImageData to be serializable.
	 */
	private ImageData icon;
	private String remark;
	private String title;

	public String getCredit1() {
		return credit1;
	}

	public void setCredit1(String credit1) {
		this.credit1 = credit1;
	}

	public ImageData getIcon() {
		return icon;
	}

	public void setIcon(ImageData icon) {
		this.icon = icon;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
