/*
 * A serializable group pairing one dateline string with a list of MyJiFenItemBean entries.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyJiFenBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String dateline;
	/**
	 * Serializing needs each MyJiFenItemBean, including its ImageData icon, to be serializable.
	 */
	private ArrayList<MyJiFenItemBean> lists;

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public ArrayList<MyJiFenItemBean> getLists() {
		return lists;
	}

	public void setLists(ArrayList<MyJiFenItemBean> lists) {
		this.lists = lists;
	}
}
