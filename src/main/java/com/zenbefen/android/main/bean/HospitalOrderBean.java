/*
 * A serializable record of ten String fields describing a booked registration: hospital,
 * department, doctor and patient names, the date, time and weekday, an id, and a status with its
 * display text. Each getter returns the stored value and each setter overwrites it as given, with
 * no parsing, checks or defaults, so an unset field reads as null.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class HospitalOrderBean implements Serializable {

	/**
	 * Fixed so that compatible member changes keep older serialized copies readable; changing this
	 * number makes those copies fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private String department_name;
	private String doctor_name;
	private String hospital_name;
	private String id;
	private String patient_name;
	private String reg_date;
	private String reg_time;
	/**
	 * status and status_text are set independently, and nothing here keeps them consistent with
	 * each other.
	 */
	private String status;
	private String status_text;
	private String week_day;

	public String getDepartment_name() {
		return department_name;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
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

	public String getPatient_name() {
		return patient_name;
	}

	public void setPatient_name(String patient_name) {
		this.patient_name = patient_name;
	}

	public String getReg_date() {
		return reg_date;
	}

	public void setReg_date(String reg_date) {
		this.reg_date = reg_date;
	}

	public String getReg_time() {
		return reg_time;
	}

	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus_text() {
		return status_text;
	}

	public void setStatus_text(String status_text) {
		this.status_text = status_text;
	}

	public String getWeek_day() {
		return week_day;
	}

	public void setWeek_day(String week_day) {
		this.week_day = week_day;
	}
}
