/*
 * Serializable holder for two lookup lists: ProvinceBean entries, each a province_code with a
 * province_name, and HpzlBean entries, each an id with a car text. Both lists are stored and
 * returned as the same objects, not copies, and are null until set.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WeizhangBaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private ArrayList<ProvinceBean> province;
	private ArrayList<HpzlBean> hpzl;

	public ArrayList<ProvinceBean> getProvince() {
		return province;
	}

	public void setProvince(ArrayList<ProvinceBean> province) {
		this.province = province;
	}

	public ArrayList<HpzlBean> getHpzl() {
		return hpzl;
	}

	public void setHpzl(ArrayList<HpzlBean> hpzl) {
		this.hpzl = hpzl;
	}

	/**
	 * Plain pair of strings with no checks; nothing here keeps ids unique.
	 */
	public static class HpzlBean implements Serializable {
		private String car;
		private String id;

		public String getCar() {
			return car;
		}

		public void setCar(String car) {
			this.car = car;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

	public static class ProvinceBean implements Serializable {
		private String province_code;
		private String province_name;

		public String getProvince_code() {
			return province_code;
		}

		public void setProvince_code(String province_code) {
			this.province_code = province_code;
		}

		public String getProvince_name() {
			return province_name;
		}

		public void setProvince_name(String province_name) {
			this.province_name = province_name;
		}
	}
}
