package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Holds one stored record with an int id and thirteen text values, including car_province, city,
 * hphm, hpzl, totals and two time values. Setters keep each value unchanged and getters return it.
 * No totals are computed here, so the totals are whatever the setter was given.
 */
public class WeiZhangHistoryBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * id stays 0 until setId is called.
	 */
	private int id;
	private String car_province;
	private String city;
	private String classno;
	private String engineno;
	private String filepath;
	private String hphm;
	private String hpzl;
	/**
	 * last_date and time are plain Strings. No date parsing or ordering happens here.
	 */
	private String last_date;
	private String note;
	/**
	 * total, totalfen and totalmoney are text copies of figures and are not recomputed. For
	 * example, summing "100" and "50" needs parsing first, or the result becomes "10050".
	 */
	private String total;
	private String totalfen;
	private String totalmoney;
	private String time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCar_province() {
		return car_province;
	}

	public void setCar_province(String car_province) {
		this.car_province = car_province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getClassno() {
		return classno;
	}

	public void setClassno(String classno) {
		this.classno = classno;
	}

	public String getEngineno() {
		return engineno;
	}

	public void setEngineno(String engineno) {
		this.engineno = engineno;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getHphm() {
		return hphm;
	}

	public void setHphm(String hphm) {
		this.hphm = hphm;
	}

	public String getHpzl() {
		return hpzl;
	}

	public void setHpzl(String hpzl) {
		this.hpzl = hpzl;
	}

	public String getLast_date() {
		return last_date;
	}

	public void setLast_date(String last_date) {
		this.last_date = last_date;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTotalfen() {
		return totalfen;
	}

	public void setTotalfen(String totalfen) {
		this.totalfen = totalfen;
	}

	public String getTotalmoney() {
		return totalmoney;
	}

	public void setTotalmoney(String totalmoney) {
		this.totalmoney = totalmoney;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
