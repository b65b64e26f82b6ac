package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * The envelope of a weizhang service answer: error_code, response text and the result.
 */
public class WeizhangBaseList<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	private String error_code;
	private String response;
	private T result;

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}
}
