package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Holds four text values: classa, classno, engine and engineno. Each has its own getter and
 * setter, and no value is checked.
 */
public class WeiZhangCityParamsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Each of the four fields is set and read on its own, and no method derives one from another.
	 */
	private String classa;
	private String classno;
	private String engine;
	private String engineno;

	public String getClassa() {
		return classa;
	}

	public void setClassa(String classa) {
		this.classa = classa;
	}

	public String getClassno() {
		return classno;
	}

	public void setClassno(String classno) {
		this.classno = classno;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public String getEngineno() {
		return engineno;
	}

	public void setEngineno(String engineno) {
		this.engineno = engineno;
	}
}
