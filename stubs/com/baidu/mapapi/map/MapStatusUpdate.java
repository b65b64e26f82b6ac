// Stand-in for the Baidu map SDK map state change: a new centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	LatLng target;
	float zoom = Float.NaN;
	float zoomBy;

	MapStatusUpdate() {
	}
}
