/*
 * Static helper around the system LocationManager that reports a device position. initGPS must run
 * first: it gets the manager from the application and creates the listener, and callLocation and
 * registerGPS use the manager without a null check. callLocation reports the last known GPS fix,
 * falls back to the network provider, and otherwise reports failure. registerGPS and unregisterGPS
 * start and stop GPS updates with the shared listener.
 */
package com.zenbefen.android.main.home;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.main.MainApplication;

public class GPSLocation {

  /**
   * Coordinates are passed as decimal strings made by string concatenation.
   */
  public interface DBLocationListener {
    public void getLocationSuccess(String latitude, String longitude);

    public void getLocationFail();
  }

  static LocationManager mLocationManager;
  static Location location = null;
  static Location lastKnownLocation;
  static String mProviderName;//获取位置信息的提供者

  public static void initGPS() {
    mLocationManager = (LocationManager) MainApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
    location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    initLocationListener();
  }

  /**
   * Synchronous, and calls exactly one callback. mProviderName becomes the network provider only
   * on the fallback path.
   */
  public static void callLocation(final DBLocationListener listener) {
    lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    if (lastKnownLocation == null) {
      lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      mProviderName = LocationManager.NETWORK_PROVIDER;
      if (lastKnownLocation != null) {
        listener.getLocationSuccess(lastKnownLocation.getLatitude() + "", lastKnownLocation.getLongitude() + "");
      } else {
        listener.getLocationFail();//都没有打开定位，失败返回
      }
    } else {
      listener.getLocationSuccess(lastKnownLocation.getLatitude() + "", lastKnownLocation.getLongitude() + "");
    }
  }

  /**
   * Updates at most every 1000 ms and every 1 metre. initLocationListener must have run, because
   * the framework rejects a null listener.
   */
  public static void registerGPS() {
    mProviderName = LocationManager.GPS_PROVIDER;
    if (!TextUtils.isEmpty(mProviderName)) {
      mLocationManager.requestLocationUpdates(mProviderName, 1000, 1, mLocationListener);
    }
  }

  /**
   * The null check allows a call before initGPS.
   */
  public static void unregisterGPS() {
    if (mLocationManager != null) {
      mLocationManager.removeUpdates(mLocationListener);
    }
  }

  static LocationListener mLocationListener;

  /**
   * All four callbacks are empty, so delivered fixes and provider changes are ignored.
   */
  public static void initLocationListener() {
    mLocationListener = new LocationListener() {
      @Override public void onLocationChanged(Location location) {
      }

      @Override public void onStatusChanged(String provider, int status, Bundle extras) {
      }

      @Override public void onProviderEnabled(String provider) {
      }

      @Override public void onProviderDisabled(String provider) {
      }
    };
  }
}
