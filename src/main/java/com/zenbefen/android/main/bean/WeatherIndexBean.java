package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Holds one name and hint text pair. WeatherBean keeps a list of these.
 */
public class WeatherIndexBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String hint;
	private String name;

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
