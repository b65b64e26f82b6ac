/*
 * Groups five text values into one Serializable holder. Each value is stored and returned exactly
 * as given, with no checks and no defaults other than null.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class RegisterBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String indexpic;
	/**
	 * prize and process are free text. Nothing here limits their length or format.
	 */
	private String prize;
	private String process;
	private String title;
	private String url;

	public String getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(String indexpic) {
		this.indexpic = indexpic;
	}

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
