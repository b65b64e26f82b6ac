// Stand-in for the Baidu location SDK fix: coordinates and address parts.
package com.baidu.location;

public class BDLocation {
	public static final int TypeNetWorkLocation = 161;

	double mLatitude;
	double mLongitude;
	float mRadius;
	String mAddrStr;
	String mProvince;
	String mCity;
	String mDistrict;
	String mStreet;
	int mLocType = TypeNetWorkLocation;

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getStreet() {
		return mStreet;
	}

	public int getLocType() {
		return mLocType;
	}
}
