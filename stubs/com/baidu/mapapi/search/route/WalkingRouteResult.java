// Stand-in for the Baidu map SDK search: the walking route result.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {
	List<WalkingRouteLine> mRouteLines;

	public List<WalkingRouteLine> getRouteLines() {
		return mRouteLines;
	}

	/** Taxi fare details; the stand-in has no fare data, so this is null. */
	public TaxiInfo getTaxiInfo() {
		return null;
	}
}
