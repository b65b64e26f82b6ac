/*
 * Stores an int id next to two string keys, module_id and data_id. On a new object the id is 0
 * until setId runs, and both keys start as null.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * One read item in FinalDb, kept by ReadedUtil.saveReaded(fdb, module id, data id).
 */
public class DBReadedBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String module_id;
	private String data_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getData_id() {
		return data_id;
	}

	public void setData_id(String data_id) {
		this.data_id = data_id;
	}
}
