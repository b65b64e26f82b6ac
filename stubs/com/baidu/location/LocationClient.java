// Stand-in for the Baidu location SDK client: reports a location taken from a setting; no GPS or server.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports, on the main thread after start(), the location given by the setting: system property
 * "baidu.location" = "lat,lng" (default a fixed test location, 31.4912,120.3119). Address parts
 * come from "baidu.location.addr", ".province", ".city", ".district" and ".street" when set (with
 * address wanted in the options); otherwise they are null. There is no GPS or location server.
 */
public class LocationClient {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		mStarted = true;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = current();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	private BDLocation current() {
		BDLocation loc = new BDLocation();
		loc.mLatitude = 31.4912;
		loc.mLongitude = 120.3119;
		String setting = System.getProperty("baidu.location");
		if (setting != null) {
			String[] parts = setting.split(",");
			try {
				loc.mLatitude = Double.parseDouble(parts[0].trim());
				loc.mLongitude = Double.parseDouble(parts[1].trim());
			} catch (RuntimeException e) {
				// The fixed test location stays.
			}
		}
		loc.mRadius = 30;
		if (mOption.isNeedAddress) {
			loc.mAddrStr = System.getProperty("baidu.location.addr");
			loc.mProvince = System.getProperty("baidu.location.province");
			loc.mCity = System.getProperty("baidu.location.city");
			loc.mDistrict = System.getProperty("baidu.location.district");
			loc.mStreet = System.getProperty("baidu.location.street");
		}
		return loc;
	}
}
