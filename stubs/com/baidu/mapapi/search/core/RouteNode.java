// Stand-in for the Baidu map SDK search: a route end point.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {
	private final LatLng mLocation;
	private final String mTitle;

	public RouteNode(LatLng location, String title) {
		mLocation = location;
		mTitle = title;
	}

	public LatLng getLocation() {
		return mLocation;
	}

	public String getTitle() {
		return mTitle;
	}
}
