/*
 * Describes one doctor: name, title, speciality, index_pic, the hospital and department given as
 * names, and two ids, id and doctor_id. Because hospital and department are names rather than ids,
 * matching a doctor to a HospitalBean or a department entry means comparing names.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class HospitalDoctorBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String department_name;
	/**
	 * doctor_id and id are set by separate setters and may differ, and neither is computed from
	 * the other.
	 */
	private String doctor_id;
	private String hospital_name;
	private String id;
	private String index_pic;
	private String name;
	private String speciality;
	private String title;

	public String getDepartment_name() {
		return department_name;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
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

	public String getIndex_pic() {
		return index_pic;
	}

	public void setIndex_pic(String index_pic) {
		this.index_pic = index_pic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
