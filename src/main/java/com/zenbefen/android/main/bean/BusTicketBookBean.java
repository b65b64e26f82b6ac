/*
 * Groups an address list and a coupon list. Both element types are Serializable, so the whole bean
 * serializes whenever each list is null or holds those beans.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BusTicketBookBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private ArrayList<BusTicketAddressBean> addresslist;
	private ArrayList<BusTicketCouponBean> couponlist;

	public ArrayList<BusTicketAddressBean> getAddresslist() {
		return addresslist;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later edits to that list show through
	 * getAddresslist.
	 */
	public void setAddresslist(ArrayList<BusTicketAddressBean> addresslist) {
		this.addresslist = addresslist;
	}

	public ArrayList<BusTicketCouponBean> getCouponlist() {
		return couponlist;
	}

	public void setCouponlist(ArrayList<BusTicketCouponBean> couponlist) {
		this.couponlist = couponlist;
	}
}
