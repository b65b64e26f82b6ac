package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Describes one item with an id, an image link, a title and an array of Summary entries. Outlink,
 * brief and the two time fields are also stored by their setters.
 */
public class SpecialBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String imgUrl;
	/**
	 * getSummary returns the stored array itself, so writing to its elements changes this bean.
	 * Summary is Serializable, so the array is written out along with the bean.
	 */
	private Summary[] summary;
	private String title;
	private String outlink;
	private String brief;
	private String create_time;
	private String update_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public Summary[] getSummary() {
		return summary;
	}

	public void setSummary(Summary[] summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
