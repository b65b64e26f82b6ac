package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Holds eleven text values for one content entry. Eight of them have getter and setter pairs that
 * store and return the value unchanged. The rest can only be assigned.
 */
public class SpecialContent implements Serializable {

	private static final long serialVersionUID = 1L;
	private String brief;
	private String childImgPath;
	private String id;
	private String imgUrl;
	private String moduleId;
	/**
	 * outlink is kept exactly as given. The bean neither checks it nor builds a link from it.
	 */
	private String outlink;
	private String specialContentColumn;
	private String title;
	/**
	 * columnId, content_fromid and cssid are write-only through this class. Setters store them,
	 * and Java serialization writes them out together with the other fields.
	 */
	private String columnId;
	private String content_fromid;
	private String cssid;

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getChildImgPath() {
		return childImgPath;
	}

	public void setChildImgPath(String childImgPath) {
		this.childImgPath = childImgPath;
	}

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

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getOutlink() {
		return outlink;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}

	public String getSpecialContentColumn() {
		return specialContentColumn;
	}

	public void setSpecialContentColumn(String specialContentColumn) {
		this.specialContentColumn = specialContentColumn;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public void setContent_fromid(String content_fromid) {
		this.content_fromid = content_fromid;
	}

	public void setCssid(String cssid) {
		this.cssid = cssid;
	}
}
