/*
 * A serializable entry with an id, name, logo, module_id, a program string, a time string and an
 * audio_only value, each stored as a String and returned unchanged.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class LiveBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a String rather than a boolean, so whatever text was supplied, including null, is
	 * stored as is and any interpretation is left to readers.
	 */
	private String audio_only;
	private String id;
	private String logo;
	private String module_id;
	private String name;
	private String program;
	private String time;

	public String getAudio_only() {
		return audio_only;
	}

	public void setAudio_only(String audio_only) {
		this.audio_only = audio_only;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
