/*
 * A serializable page model built from nested parts: a SlidBean holding two NaviBean lists, a list
 * of AdvBean adverts and a list of GoodsBean items. The nested classes are static, so each can be
 * created and filled on its own without an OrderHomeBean instance, then attached through the outer
 * setters.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderHomeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private SlidBean slid;
	/**
	 * Typed as AdvBean, so plain NaviBean objects cannot be put in this list even though they
	 * carry the same fields.
	 */
	private ArrayList<AdvBean> adv_list;
	private ArrayList<GoodsBean> list;

	public SlidBean getSlid() {
		return slid;
	}

	public void setSlid(SlidBean slid) {
		this.slid = slid;
	}

	public ArrayList<AdvBean> getAdv_list() {
		return adv_list;
	}

	public void setAdv_list(ArrayList<AdvBean> adv_list) {
		this.adv_list = adv_list;
	}

	public ArrayList<GoodsBean> getList() {
		return list;
	}

	public void setList(ArrayList<GoodsBean> list) {
		this.list = list;
	}

	/**
	 * Unlike the outer class, this and the other nested classes declare no serialVersionUID. Java
	 * therefore computes one from the class shape, so adding or changing members makes earlier
	 * serialized copies fail to load.
	 */
	public static class GoodsBean implements Serializable {
		private String brief;
		/**
		 * current_point, market_price and team_price are all Strings, so compare or subtract them
		 * only after parsing.
		 */
		private String current_point;
		private String hot_status;
		private String image;
		private String market_price;
		private String outlink;
		private String team_price;
		private String title;

		public String getBrief() {
			return brief;
		}

		public void setBrief(String brief) {
			this.brief = brief;
		}

		public String getCurrent_point() {
			return current_point;
		}

		public void setCurrent_point(String current_point) {
			this.current_point = current_point;
		}

		public String getHot_status() {
			return hot_status;
		}

		public void setHot_status(String hot_status) {
			this.hot_status = hot_status;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getMarket_price() {
			return market_price;
		}

		public void setMarket_price(String market_price) {
			this.market_price = market_price;
		}

		public String getOutlink() {
			return outlink;
		}

		public void setOutlink(String outlink) {
			this.outlink = outlink;
		}

		public String getTeam_price() {
			return team_price;
		}

		public void setTeam_price(String team_price) {
			this.team_price = team_price;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * navi and point hold the same element type and differ only in which list a caller fills.
	 */
	public static class SlidBean implements Serializable {
		private ArrayList<NaviBean> navi;
		private ArrayList<NaviBean> point;

		public ArrayList<NaviBean> getNavi() {
			return navi;
		}

		public void setNavi(ArrayList<NaviBean> navi) {
			this.navi = navi;
		}

		public ArrayList<NaviBean> getPoint() {
			return point;
		}

		public void setPoint(ArrayList<NaviBean> point) {
			this.point = point;
		}
	}

	/**
	 * The parent of AdvBean, so fields added here also appear in every advert.
	 */
	public static class NaviBean implements Serializable {
		private String image;
		private String title;
		private String outlink;

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getOutlink() {
			return outlink;
		}

		public void setOutlink(String outlink) {
			this.outlink = outlink;
		}
	}

	/** An advert: a picture, a title and a link, as a navigation entry has. */
	public static class AdvBean extends NaviBean {
	}
}
