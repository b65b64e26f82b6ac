/*
 * Holds a single text value, about, in a Serializable wrapper.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class SettingBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String about;

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}
}
