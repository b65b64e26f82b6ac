/*
 * A serializable link between a patient and a card: it stores the card number, the hospital's id
 * and name, its own id and the patient's id, all as Strings through plain getters and setters.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class HospitalPatientCardBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String card_num;
	private String hospital_id;
	private String hospital_name;
	private String id;
	/**
	 * Holds the patient's id as text, and no check ties it to any HospitalPatientBean id.
	 */
	private String patient_id;

	public String getCard_num() {
		return card_num;
	}

	public void setCard_num(String card_num) {
		this.card_num = card_num;
	}

	public String getHospital_id() {
		return hospital_id;
	}

	public void setHospital_id(String hospital_id) {
		this.hospital_id = hospital_id;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPatient_id() {
		return patient_id;
	}

	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}
}
