// Stand-in for the Baidu map SDK overlay helper: shows a TransitRouteLine on the map as markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

public class TransitRouteOverlay extends OverlayManager {
	public TransitRouteOverlay(BaiduMap map) {
		super(map);
	}

	public void setData(TransitRouteLine line) {
		setRoute(line);
	}
}
