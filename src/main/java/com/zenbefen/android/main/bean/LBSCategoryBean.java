/*
 * A serializable category with an id, a name, a selected flag kept as a String, and a list of
 * TagBean entries beneath it.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.List;

public class LBSCategoryBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String selected;
	/**
	 * The setter keeps the caller's list itself, so later changes to it show here. Serializing
	 * needs each TagBean in the list to be serializable, or writing fails with
	 * NotSerializableException.
	 */
	private List<TagBean> subset;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public List<TagBean> getSubset() {
		return subset;
	}

	public void setSubset(List<TagBean> subset) {
		this.subset = subset;
	}
}
