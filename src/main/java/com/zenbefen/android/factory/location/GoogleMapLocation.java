/*
 * Reads the device's last cached position through the platform location service and passes it on
 * for reverse geocoding. getLocation asks for the best enabled coarse, no-cost provider and falls
 * back to the network provider's cached fix. It returns "lat,lng", or an empty string when nothing
 * is found. getAddress splits that string and hands both parts to
 * LocationUtil.getAccurateLocation, which reports to the same listener.
 */
package com.zenbefen.android.factory.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.listeners.CurrentLocationListener;
import com.zenbefen.android.factory.util.Util;

public class GoogleMapLocation {
	public String getLocation() {
		LocationManager lm = (LocationManager) BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setCostAllowed(false);
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);// 设置精准度，Criteria.ACCURACY_FINE精准度比较高，一般为GPS
		// With enabledOnly set to true, getBestProvider returns null when no enabled provider
		// fits, and the method then returns "".
		String providerName = lm.getBestProvider(criteria, true);
		if (providerName != null) {
			Location location = lm.getLastKnownLocation(providerName);
			// The chosen provider may have no cached fix, so the network provider's last fix is
			// tried as a second source.
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			Util.log("location provider:%0", location == null ? "无法获取位置" : location.getProvider());
			if (location != null) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				Util.log("latitude:%0,longitude:%1", latitude, longitude);
				// Example: latitude 31.2 and longitude 121.5 give "31.2,121.5", which is the comma
				// format getAddress splits.
				return latitude + "," + longitude;
			}
		}
		return "";
	}

	public void getAddress(final CurrentLocationListener l) {
		try {
			// An empty location splits into a single element, so loc[1] throws here and the
			// listener is told the location failed.
			String[] loc = getLocation().split(",");
			String latitude = loc[0];
			String longitude = loc[1];
			LocationUtil.getAccurateLocation(latitude, longitude, l);
		} catch (Exception e) {
			l.onReceiveLocationFail();
		}
	}
}
