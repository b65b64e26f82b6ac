/*
 * Carries eight strings, set and read through plain accessors with no checks or conversion. Being
 * Serializable, it can travel as one Intent or Bundle extra.
 */
package com.zenbefen.android.main.wxapi;

import java.io.Serializable;

public class WXPayBean implements Serializable {

	/**
	 * Fixed at 1, so Java serialization still accepts a stream written before the fields change:
	 * fields missing from the stream come back null, and unknown ones are dropped.
	 */
	private static final long serialVersionUID = 1L;
	private String appid;
	private String noncestr;
	private String partnerid;
	private String prepayid;
	private String sign;
	private String timestamp;
	private String wxpackage;
	private String appkey;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getWxpackage() {
		return wxpackage;
	}

	public void setWxpackage(String wxpackage) {
		this.wxpackage = wxpackage;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}
}
