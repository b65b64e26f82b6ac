/*
 * Serializable holder of an ad's material, time, type and link, each kept as a String exactly as
 * set and null until set.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class AdBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private String material;
	private String time;
	private String type;
	private String link;

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
