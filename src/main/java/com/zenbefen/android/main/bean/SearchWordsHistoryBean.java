/*
 * Stores one saved keyword with an int id and a time kept as text.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class SearchWordsHistoryBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * id starts at 0 until set. A 0 therefore cannot be told apart from "not assigned" without
	 * other state.
	 */
	private int id;
	private String keyword;
	private String time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
