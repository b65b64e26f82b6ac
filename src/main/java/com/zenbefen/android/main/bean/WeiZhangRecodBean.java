/*
 * Serializable holder for one hphm value, the WeiZhangRecodDetailBean records that go with it, and
 * two parallel groups of summary fields: total, total_fen and total_money, and untreated,
 * untreated_fen and untreated_money. Every value is kept as a String exactly as set, with no
 * parsing, defaults or checks, so a null or non-numeric total passes through unchanged.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WeiZhangRecodBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String hphm;
	/**
	 * Holds the list passed to setLists itself, not a copy, so later changes to that list show
	 * through getLists; null until set.
	 */
	private ArrayList<WeiZhangRecodDetailBean> lists;
	/**
	 * The total and untreated fields are independent of each other and of lists; nothing here
	 * keeps them consistent.
	 */
	private String total;
	private String total_fen;
	private String total_money;
	private String untreated;
	private String untreated_fen;
	private String untreated_money;

	public String getHphm() {
		return hphm;
	}

	public void setHphm(String hphm) {
		this.hphm = hphm;
	}

	public ArrayList<WeiZhangRecodDetailBean> getLists() {
		return lists;
	}

	public void setLists(ArrayList<WeiZhangRecodDetailBean> lists) {
		this.lists = lists;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTotal_fen() {
		return total_fen;
	}

	public void setTotal_fen(String total_fen) {
		this.total_fen = total_fen;
	}

	public String getTotal_money() {
		return total_money;
	}

	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}

	public String getUntreated() {
		return untreated;
	}

	public void setUntreated(String untreated) {
		this.untreated = untreated;
	}

	public String getUntreated_fen() {
		return untreated_fen;
	}

	public void setUntreated_fen(String untreated_fen) {
		this.untreated_fen = untreated_fen;
	}

	public String getUntreated_money() {
		return untreated_money;
	}

	public void setUntreated_money(String untreated_money) {
		this.untreated_money = untreated_money;
	}

	/**
	 * Static nested class, so a record can be built and serialized without an outer
	 * WeiZhangRecodBean; every field is text, and pic is a list of strings.
	 */
	public static class WeiZhangRecodDetailBean implements Serializable {
		private String date;
		private String area;
		private String money;
		private String fen;
		private String handled;
		private String act;
		private ArrayList<String> pic;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getArea() {
			return area;
		}

		public void setArea(String area) {
			this.area = area;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getFen() {
			return fen;
		}

		public void setFen(String fen) {
			this.fen = fen;
		}

		public String getHandled() {
			return handled;
		}

		public void setHandled(String handled) {
			this.handled = handled;
		}

		public String getAct() {
			return act;
		}

		public void setAct(String act) {
			this.act = act;
		}

		public ArrayList<String> getPic() {
			return pic;
		}

		public void setPic(ArrayList<String> pic) {
			this.pic = pic;
		}
	}
}
