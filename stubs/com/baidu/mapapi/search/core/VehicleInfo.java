// Stand-in for the Baidu map SDK search: the bus or subway line of a transit step.
package com.baidu.mapapi.search.core;

public class VehicleInfo {
	String mTitle;

	public String getTitle() {
		return mTitle;
	}
}
