// Stand-in for the Baidu map SDK map options: whether the zoom buttons show.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	boolean zoomControlsEnabled = true;

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		return this;
	}
}
