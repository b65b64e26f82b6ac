package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Holds a city_code and city_name pair as text. The setters enforce no pairing between them, so
 * either field can be null while the other is set.
 */
public class WeiZhangCityBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String city_code;
	private String city_name;

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}
