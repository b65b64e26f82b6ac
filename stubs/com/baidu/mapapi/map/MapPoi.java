// Stand-in for the Baidu map SDK point of interest; the stand-in map has none, so none is ever reported.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {
	String mName;
	LatLng mPosition;

	public String getName() {
		return mName;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
