/*
 * Turns the hospital module's JSON answer text into lists of hospital, department, doctor,
 * reservation, order, patient and patient-card beans. Each method passes the text unchanged to
 * BeanUtils.parseList with its own bean class. They share no state, and they can be called in any
 * order.
 */
package com.zenbefen.android.main.util;

import com.zenbefen.android.main.bean.HospitalBean;
import com.zenbefen.android.main.bean.HospitalDepartmentParentBean;
import com.zenbefen.android.main.bean.HospitalDoctorBean;
import com.zenbefen.android.main.bean.HospitalDoctorReserveBean;
import com.zenbefen.android.main.bean.HospitalOrderBean;
import com.zenbefen.android.main.bean.HospitalPatientBean;
import com.zenbefen.android.main.bean.HospitalPatientCardBean;

import java.util.List;

/**
 * Parses the answers of the hospital appointment module.
 */
public class HospitalJsonParse {

	/**
	 * The result for empty or malformed text is whatever BeanUtils.parseList returns; this class
	 * adds no checks of its own.
	 */
	public static List<HospitalBean> getHospitalList(String json) {
		return BeanUtils.parseList(json, HospitalBean.class);
	}

	public static List<HospitalDepartmentParentBean> getDepartmentList(String json) {
		return BeanUtils.parseList(json, HospitalDepartmentParentBean.class);
	}

	public static List<HospitalDoctorBean> getDoctorList(String json) {
		return BeanUtils.parseList(json, HospitalDoctorBean.class);
	}

	public static List<HospitalDoctorReserveBean> getDoctorResrveList(String json) {
		return BeanUtils.parseList(json, HospitalDoctorReserveBean.class);
	}

	public static List<HospitalOrderBean> getOrderList(String json) {
		return BeanUtils.parseList(json, HospitalOrderBean.class);
	}

	public static List<HospitalPatientBean> getPatientList(String json) {
		return BeanUtils.parseList(json, HospitalPatientBean.class);
	}

	public static List<HospitalPatientCardBean> getPatientCardList(String json) {
		return BeanUtils.parseList(json, HospitalPatientCardBean.class);
	}
}
