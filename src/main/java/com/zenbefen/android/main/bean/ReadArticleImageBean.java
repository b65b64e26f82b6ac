/*
 * A serializable image record with an int id, an imgPath, an indexPic, issue and data ids and an
 * aid string, all passed through plain accessors.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class ReadArticleImageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The id is an int and reads 0 until set.
	 */
	private int id;
	/**
	 * imgPath and indexPic are independent Strings, and neither is filled from the other.
	 */
	private String imgPath;
	private String indexPic;
	private String issueId;
	private String dataId;
	private String aid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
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

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}
}
