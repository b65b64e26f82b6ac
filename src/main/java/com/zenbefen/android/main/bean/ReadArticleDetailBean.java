/*
 * A serializable article detail holding an int id, brief, content, title, sort name, data and
 * issue ids, and the nextId and preId strings, each with a plain getter and setter.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class ReadArticleDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * An int that reads 0 until set, while dataId and issueId are separate Strings that this id
	 * does not determine.
	 */
	private int id;
	private String brief;
	private String content;
	/**
	 * nextId and preId are kept as Strings, so an absent neighbour reads as null here unless the
	 * supplier sets something else.
	 */
	private String nextId;
	private String preId;
	private String sortName;
	private String title;
	private String dataId;
	private String issueId;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNextId() {
		return nextId;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}

	public String getPreId() {
		return preId;
	}

	public void setPreId(String preId) {
		this.preId = preId;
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

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}
}
