// Stand-in for the Baidu map SDK marker description: position, icon, z-index and extra data.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private int mZIndex;
	private Bundle mExtraInfo;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
		return this;
	}

	@Override
	Overlay createOverlay(BaiduMap map) {
		if (mPosition == null) {
			throw new IllegalArgumentException("when you add marker, you must set the position");
		}
		// A null icon is accepted here and the marker is built without one, whereas the Baidu SDK
		// throws when a marker is added with no icon set.
		Marker marker = new Marker(mPosition, mIcon);
		marker.mZIndex = mZIndex;
		marker.mExtraInfo = mExtraInfo;
		return marker;
	}
}
