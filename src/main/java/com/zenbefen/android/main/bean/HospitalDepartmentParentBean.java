/*
 * Groups department entries under a name, using a Map from string keys to lists of
 * HospitalDepartmentChildBean.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HospitalDepartmentParentBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Serializing works only if the Map and List objects set here are Serializable. getMap returns
	 * the stored map itself, not a copy.
	 */
	private Map<String,List<HospitalDepartmentChildBean>> map;
	private String name;

	public Map<String,List<HospitalDepartmentChildBean>> getMap() {
		return map;
	}

	public void setMap(Map<String,List<HospitalDepartmentChildBean>> map) {
		this.map = map;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
