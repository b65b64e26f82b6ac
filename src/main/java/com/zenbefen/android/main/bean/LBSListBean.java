/*
 * A serializable list entry with an id, image, name, an is_last value and a nested list of TagBean
 * items, each held as given.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.List;

public class LBSListBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String image;
	private String name;
	/**
	 * Holds the caller's list itself, and serialization needs every TagBean in it to be
	 * serializable.
	 */
	private List<TagBean> subset;
	private String is_last;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<TagBean> getSubset() {
		return subset;
	}

	public void setSubset(List<TagBean> subset) {
		this.subset = subset;
	}

	public String getIs_last() {
		return is_last;
	}

	public void setIs_last(String is_last) {
		this.is_last = is_last;
	}
}
