// Stand-in for the Baidu map SDK search: the geocode result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	LatLng mLocation;
	String mAddress;

	public String getAddress() {
		return mAddress;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
