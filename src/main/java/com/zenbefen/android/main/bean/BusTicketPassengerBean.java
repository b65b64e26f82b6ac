/*
 * Records one passenger as strings that stay null until set: identity number, mobile, real name,
 * mdid, and the provetype and tickettype values.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class BusTicketPassengerBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * idnum is kept as a string, so leading zeros or letters in it survive unchanged.
	 */
	private String idnum;
	private String mdid;
	private String mobile;
	private String provetype;
	private String realname;
	/**
	 * tickettype and provetype are stored exactly as passed, with no check on their values.
	 */
	private String tickettype;

	public String getIdnum() {
		return idnum;
	}

	public void setIdnum(String idnum) {
		this.idnum = idnum;
	}

	public String getMdid() {
		return mdid;
	}

	public void setMdid(String mdid) {
		this.mdid = mdid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvetype() {
		return provetype;
	}

	public void setProvetype(String provetype) {
		this.provetype = provetype;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getTickettype() {
		return tickettype;
	}

	public void setTickettype(String tickettype) {
		this.tickettype = tickettype;
	}
}
