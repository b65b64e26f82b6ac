// Stand-in for the Baidu map SDK search: taxi fare details (never given by the stand-in).
package com.baidu.mapapi.search.route;

public class TaxiInfo {
	int distance;
	int duration;
	int totalPrice;

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}

	public int getTotalPrice() {
		return totalPrice;
	}
}
