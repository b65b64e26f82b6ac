/*
 * Wraps two text values, copywriting and copywriting_credit, in a Serializable holder. Each pair
 * of accessors stores and returns its value unchanged, and either value may be null.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class ScoreBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String copywriting;
	private String copywriting_credit;

	public String getCopywriting() {
		return copywriting;
	}

	public void setCopywriting(String copywriting) {
		this.copywriting = copywriting;
	}

	public String getCopywriting_credit() {
		return copywriting_credit;
	}

	public void setCopywriting_credit(String copywriting_credit) {
		this.copywriting_credit = copywriting_credit;
	}
}
