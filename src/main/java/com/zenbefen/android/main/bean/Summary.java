package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Represents one Serializable entry of text values. SpecialBean keeps an array of these, so every
 * field here travels with that bean's serialized form.
 */
public class Summary implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;
	private String title;
	/**
	 * id, outLink and moduleId can only be assigned here.
	 */
	private String id;
	private String outLink;
	private String moduleId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOutLink(String outLink) {
		this.outLink = outLink;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
}
