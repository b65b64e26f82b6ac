/*
 * A serializable description of one field: its key, type, a display name, a selected flag, a list
 * of image strings, an id, a batch value and a remark, all held as given with plain accessors.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LBSFieldBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String field;
	/**
	 * Declared as ArrayList rather than List, so callers must pass an ArrayList, and the setter
	 * stores that same list without copying.
	 */
	private ArrayList<String> imgs;
	private String selected;
	private String type;
	private String zh_name;
	private String id;
	private String batch;
	private String remark;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public ArrayList<String> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getZh_name() {
		return zh_name;
	}

	public void setZh_name(String zh_name) {
		this.zh_name = zh_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
