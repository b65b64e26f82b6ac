/*
 * Holds one contact entry for bus ticket booking as three string fields with plain getters and
 * setters. Every field stays null until its setter runs, and isdefault is text rather than a
 * boolean.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class BusTicketAddressBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String contact_name;
	private String isdefault;
	private String mobile;

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
