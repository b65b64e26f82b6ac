/*
 * Holds one id and text pair as a Serializable bean with a getter and setter for each field.
 */
package com.zenbefen.android.main.vote;

import java.io.Serializable;

public class VoteSortBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
