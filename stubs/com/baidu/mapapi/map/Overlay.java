// Stand-in for the Baidu map SDK overlay: something kept on a BaiduMap.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
	BaiduMap mMap;
	int mZIndex;
	Bundle mExtraInfo;

	public int getZIndex() {
		return mZIndex;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}

	public void remove() {
		if (mMap != null) {
			mMap.removeOverlay(this);
		}
	}
}
