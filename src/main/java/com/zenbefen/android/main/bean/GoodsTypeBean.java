/*
 * Holds the filter choices for a goods list: a flat list of city items, a flat list of order
 * items, and a list of type groups, where each group has its own id, name and sub list. City,
 * order and sub entries all use GoodsTypeItemBean, an id and name pair, so a two-level type tree
 * sits beside two flat lists.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsTypeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private ArrayList<GoodsTypeItemBean> city;
	private ArrayList<GoodsTypeItemBean> order;
	private ArrayList<GoodsTypeBaseBean> type;

	public ArrayList<GoodsTypeItemBean> getCity() {
		return city;
	}

	public void setCity(ArrayList<GoodsTypeItemBean> city) {
		this.city = city;
	}

	public ArrayList<GoodsTypeItemBean> getOrder() {
		return order;
	}

	public void setOrder(ArrayList<GoodsTypeItemBean> order) {
		this.order = order;
	}

	public ArrayList<GoodsTypeBaseBean> getType() {
		return type;
	}

	public void setType(ArrayList<GoodsTypeBaseBean> type) {
		this.type = type;
	}

	/**
	 * This nested class and GoodsTypeItemBean declare no serialVersionUID, so the JVM derives one
	 * from each class's structure. Any change to their members changes that value.
	 */
	public static class GoodsTypeBaseBean implements Serializable {
		private String id;
		private String name;
		private ArrayList<GoodsTypeItemBean> sub;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ArrayList<GoodsTypeItemBean> getSub() {
			return sub;
		}

		public void setSub(ArrayList<GoodsTypeItemBean> sub) {
			this.sub = sub;
		}
	}

	public static class GoodsTypeItemBean implements Serializable {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
