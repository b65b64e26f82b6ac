// Stand-in for the Baidu map SDK projection: converts between screen points and coordinates of the stand-in map.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
	private final BaiduMap mMap;

	Projection(BaiduMap map) {
		mMap = map;
	}

	public LatLng fromScreenLocation(Point point) {
		return mMap.fromScreen(point.x, point.y);
	}

	public Point toScreenLocation(LatLng latLng) {
		float[] xy = mMap.toScreen(latLng);
		return new Point(Math.round(xy[0]), Math.round(xy[1]));
	}
}
