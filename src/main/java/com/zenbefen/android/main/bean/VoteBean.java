package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Holds five text values for one vote entry: dataID, isLogin, picUrl, status_flag and title. Each
 * is stored without checks.
 */
public class VoteBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String dataID;
	/**
	 * isLogin and status_flag are Strings, so their meanings depend on text comparison by readers.
	 */
	private String isLogin;
	private String picUrl;
	private String status_flag;
	private String title;

	public String getDataID() {
		return dataID;
	}

	public void setDataID(String dataID) {
		this.dataID = dataID;
	}

	public String getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(String isLogin) {
		this.isLogin = isLogin;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getStatus_flag() {
		return status_flag;
	}

	public void setStatus_flag(String status_flag) {
		this.status_flag = status_flag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
