package com.obdelin.pager;

import java.io.Serializable;

/**
 * One tab of a TabLayout: the title shown and the object (an id or a bean) it stands for.
 */
public class TabData implements Serializable {
	private String title;
	private Object tag;

	public TabData(String title, Object tag) {
		this.title = title;
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public Object getTag() {
		return tag;
	}
}
