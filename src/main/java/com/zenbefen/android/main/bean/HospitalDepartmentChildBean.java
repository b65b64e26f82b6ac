/*
 * Describes one department entry with its own id, a department_id and a name, all strings. id and
 * department_id are set separately, so one may be present while the other is null.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class HospitalDepartmentChildBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String department_id;
	private String id;
	private String name;

	public String getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}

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
