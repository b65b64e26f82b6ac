package com.zenbefen.android.main.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A server reply of the form {"code":0,"msg":"...","data":...}. code 0 means success; data keeps
 * the "data" value as text. A reply that is not such an object gives code -1.
 */
public class ResultBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public int code = -1;
	public String msg;
	public String data;

	public ResultBean(String content) {
		try {
			JSONObject json = new JSONObject(content);
			code = json.optInt("code", -1);
			msg = json.optString("msg");
			data = json.optString("data");
		} catch (Exception e) {
			msg = e.getMessage();
		}
	}
}
