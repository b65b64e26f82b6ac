package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Two items shown side by side in one list row.
 */
public class DoubleBaseBean<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	private T bean01;
	private T bean02;

	public T getBean01() {
		return bean01;
	}

	public void setBean01(T bean01) {
		this.bean01 = bean01;
	}

	public T getBean02() {
		return bean02;
	}

	public void setBean02(T bean02) {
		this.bean02 = bean02;
	}
}
