package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Holds four text values, brief, dataId, name and py, in a Serializable holder with no checks.
 */
public class SubmitTagBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String brief;
	private String dataId;
	private String name;
	/**
	 * py can be set but has no getter in this class.
	 */
	private String py;

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPy(String py) {
		this.py = py;
	}
}
