/*
 * One route step: instruction text plus an int type.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class DiscountStepBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String instructions;
	/**
	 * type is a primitive int, so a step whose type was never set reads 0 rather than null.
	 */
	private int type;

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
