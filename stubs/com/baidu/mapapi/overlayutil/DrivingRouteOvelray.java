// Stand-in for the Baidu map SDK overlay helper: shows a DrivingRouteLine on the map as markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOvelray extends OverlayManager {
	public DrivingRouteOvelray(BaiduMap map) {
		super(map);
	}

	public void setData(DrivingRouteLine line) {
		setRoute(line);
	}
}
