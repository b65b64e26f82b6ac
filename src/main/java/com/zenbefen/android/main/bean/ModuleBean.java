/*
 * A serializable module entry holding an id, module_id, title, brief, type with its type_name, an
 * outlink, a force value and three icon strings named icon, icon2 and icon4, each kept as a
 * String.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class ModuleBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String brief;
	private String icon;
	/**
	 * icon, icon2 and icon4 are separate fields with separate accessors. None falls back to
	 * another when unset, so each reads null until its own setter runs.
	 */
	private String icon4;
	private String id;
	private String module_id;
	private String outlink;
	private String title;
	private String type;
	/**
	 * force is a String, so any flag meaning it carries is decided by its readers, not here.
	 */
	private String force;
	private String type_name;
	private String icon2;

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon4() {
		return icon4;
	}

	public void setIcon4(String icon4) {
		this.icon4 = icon4;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getOutlink() {
		return outlink;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getForce() {
		return force;
	}

	public void setForce(String force) {
		this.force = force;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getIcon2() {
		return icon2;
	}

	public void setIcon2(String icon2) {
		this.icon2 = icon2;
	}
}
