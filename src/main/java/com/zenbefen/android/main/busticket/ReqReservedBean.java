package com.zenbefen.android.main.busticket;

import java.io.Serializable;

public class ReqReservedBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String busLevel;
	private String free_price_num;
	private String full_price_num;
	private String half_price_num;

	public String getBusLevel() {
		return busLevel;
	}

	public void setBusLevel(String busLevel) {
		this.busLevel = busLevel;
	}

	public String getFree_price_num() {
		return free_price_num;
	}

	public void setFree_price_num(String free_price_num) {
		this.free_price_num = free_price_num;
	}

	public String getFull_price_num() {
		return full_price_num;
	}

	public void setFull_price_num(String full_price_num) {
		this.full_price_num = full_price_num;
	}

	public String getHalf_price_num() {
		return half_price_num;
	}

	public void setHalf_price_num(String half_price_num) {
		this.half_price_num = half_price_num;
	}
}
