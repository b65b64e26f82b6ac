/*
 * A serializable entry with an id, name, title, brief, icon, index picture, mobile value, net and
 * net_name strings, an is_last value, and a string-to-string map, all stored by reference with
 * plain accessors.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.Map;

public class MobileBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String brief;
	private String icon;
	private String id;
	private String indexPic;
	private String is_last;
	/**
	 * The setter keeps the caller's map object itself, so later changes to it appear here.
	 * Serialization also needs that map implementation to be serializable, or writing throws
	 * NotSerializableException.
	 */
	private Map<String,String> map;
	private String mobile;
	private String name;
	/**
	 * net and net_name are independent fields, so setting one does not update the other.
	 */
	private String net;
	private String net_name;
	private String title;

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIndexPic() {
		return indexPic;
	}

	public void setIndexPic(String indexPic) {
		this.indexPic = indexPic;
	}

	public String getIs_last() {
		return is_last;
	}

	public void setIs_last(String is_last) {
		this.is_last = is_last;
	}

	public Map<String,String> getMap() {
		return map;
	}

	public void setMap(Map<String,String> map) {
		this.map = map;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNet() {
		return net;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public String getNet_name() {
		return net_name;
	}

	public void setNet_name(String net_name) {
		this.net_name = net_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
