/*
 * Carries one record made of an int id and ten text values between whichever code fills it and
 * whichever code reads it. Each setter stores its argument unchanged and each getter returns it,
 * with no validation, conversion or cross-field rule. Being Serializable lets instances be passed
 * through Java serialization.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class ReadMagazineBean implements Serializable {

	/**
	 * Keeping this id at 1L lets data already serialized in this form still load after compatible
	 * edits. Changing a field's type is not such an edit, and old data would then fail to load.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * id is the only int field, so it reads 0 until setId is called. Every String field stays null
	 * until its setter runs.
	 */
	private int id;
	private String dataId;
	private String indexPic;
	/**
	 * isDownload is a String rather than a boolean, so any flag it carries is compared as text by
	 * the reader. The bean itself never interprets the value.
	 */
	private String isDownload;
	private String issue;
	private String name;
	private String picPath;
	private String pubDate;
	private String title;
	private String totalIssue;
	private String year;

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

	public String getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(String isDownload) {
		this.isDownload = isDownload;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTotalIssue() {
		return totalIssue;
	}

	public void setTotalIssue(String totalIssue) {
		this.totalIssue = totalIssue;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
