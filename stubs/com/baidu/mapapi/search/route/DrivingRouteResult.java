// Stand-in for the Baidu map SDK search: the driving route result.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {
	List<DrivingRouteLine> mRouteLines;

	public List<DrivingRouteLine> getRouteLines() {
		return mRouteLines;
	}

	/** Taxi fare details; the stand-in has no fare data, so this is null. */
	public TaxiInfo getTaxiInfo() {
		return null;
	}
}
