/*
 * Describes one registration time for a doctor: reg_date, reg_time and week_day, a price, and
 * order_status with its order_text, all kept as strings.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class HospitalDoctorReserveBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * order_status and order_text are set separately, so a new status needs its text updated too
	 * or the two will disagree.
	 */
	private String order_status;
	private String order_text;
	private String price;
	private String reg_date;
	private String reg_time;
	/**
	 * week_day is stored as given rather than computed from reg_date, so the two can disagree if
	 * only one is changed.
	 */
	private String week_day;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getOrder_text() {
		return order_text;
	}

	public void setOrder_text(String order_text) {
		this.order_text = order_text;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getReg_date() {
		return reg_date;
	}

	public void setReg_date(String reg_date) {
		this.reg_date = reg_date;
	}

	public String getReg_time() {
		return reg_time;
	}

	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}

	public String getWeek_day() {
		return week_day;
	}

	public void setWeek_day(String week_day) {
		this.week_day = week_day;
	}
}
