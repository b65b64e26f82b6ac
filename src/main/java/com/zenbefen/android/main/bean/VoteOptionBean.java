package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Holds one option as three text values: count, dataId and name.
 */
public class VoteOptionBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * count is text, so "3" + "4" gives "34". It must be parsed to int before summing.
	 */
	private String count;
	private String dataId;
	private String name;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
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
}
