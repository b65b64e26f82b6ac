/*
 * A serializable holder for a patient's id, identity-card string, name and sex, all stored as
 * Strings with pass-through accessors and no validation.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class HospitalPatientBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String id_card;
	private String name;
	/**
	 * Kept as free text, and no encoding of the value is enforced here.
	 */
	private String sex;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId_card() {
		return id_card;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
