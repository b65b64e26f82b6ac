/*
 * A serializable entry with an int id, a data id, an index picture, a name and an isNew value,
 * stored as given with plain accessors.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class ReadBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String dataId;
	private String indexPic;
	/**
	 * isNew is a String rather than a boolean, so the exact text supplied is kept and interpreted
	 * by its readers.
	 */
	private String isNew;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getIndexPic() {
		return indexPic;
	}

	public void setIndexPic(String indexPic) {
		this.indexPic = indexPic;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
