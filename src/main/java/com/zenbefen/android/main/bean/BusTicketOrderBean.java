/*
 * Holds one bus ticket order. Its item list and trade info reuse the nested types of
 * BusTicketOrderDetailBean, while the number, status, status text and total fee are plain strings.
 * Getters hand back the stored references, so the list returned by getItemslist is the bean's own
 * list.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BusTicketOrderBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The element type comes from BusTicketOrderDetailBean, so changing that nested class changes
	 * what this list holds and how it serializes.
	 */
	private ArrayList<BusTicketOrderDetailBean.BusItemBean> itemslist;
	private BusTicketOrderDetailBean.TradInfoBean out_trade_info;
	private String req_reserved;
	/**
	 * total_fee is text, so any sum or comparison must parse it first.
	 */
	private String total_fee;
	private String trade_number;
	private String trade_status;
	private String trade_status_text;

	public ArrayList<BusTicketOrderDetailBean.BusItemBean> getItemslist() {
		return itemslist;
	}

	public void setItemslist(ArrayList<BusTicketOrderDetailBean.BusItemBean> itemslist) {
		this.itemslist = itemslist;
	}

	public BusTicketOrderDetailBean.TradInfoBean getOut_trade_info() {
		return out_trade_info;
	}

	public void setOut_trade_info(BusTicketOrderDetailBean.TradInfoBean out_trade_info) {
		this.out_trade_info = out_trade_info;
	}

	public String getReq_reserved() {
		return req_reserved;
	}

	public void setReq_reserved(String req_reserved) {
		this.req_reserved = req_reserved;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public String getTrade_number() {
		return trade_number;
	}

	public void setTrade_number(String trade_number) {
		this.trade_number = trade_number;
	}

	public String getTrade_status() {
		return trade_status;
	}

	public void setTrade_status(String trade_status) {
		this.trade_status = trade_status;
	}

	public String getTrade_status_text() {
		return trade_status_text;
	}

	public void setTrade_status_text(String trade_status_text) {
		this.trade_status_text = trade_status_text;
	}
}
