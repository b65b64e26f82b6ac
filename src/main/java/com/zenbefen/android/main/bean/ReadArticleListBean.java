/*
 * A serializable list entry for an article with an int id, title, brief, sort name, picture path,
 * index picture, data and issue ids and an orderId string, each exposed by a plain getter and
 * setter.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class ReadArticleListBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String brief;
	private String dataId;
	private String picPath;
	private String sortName;
	private String title;
	/**
	 * picPath and indexPic are two separate image strings, so setting one leaves the other null if
	 * it was never set.
	 */
	private String indexPic;
	private String issueId;
	/**
	 * Kept as a String, so any ordering by it compares text, putting "10" before "9", unless
	 * callers parse it first.
	 */
	private String orderId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIndexPic() {
		return indexPic;
	}

	public void setIndexPic(String indexPic) {
		this.indexPic = indexPic;
	}

	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
