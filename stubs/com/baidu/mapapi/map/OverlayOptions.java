// Stand-in for the Baidu map SDK overlay description: what BaiduMap.addOverlay turns into an overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay createOverlay(BaiduMap map);
}
