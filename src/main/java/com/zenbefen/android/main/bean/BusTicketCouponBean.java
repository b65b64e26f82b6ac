/*
 * Describes one coupon as four strings: id, price, required and title. Number-like values such as
 * price are not parsed here, so callers must convert them before doing arithmetic.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class BusTicketCouponBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String price;
	private String required;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
