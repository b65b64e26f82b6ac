// Stand-in for the Baidu map SDK search: the transit route result.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class TransitRouteResult extends SearchResult {
	List<TransitRouteLine> mRouteLines;

	public List<TransitRouteLine> getRouteLines() {
		return mRouteLines;
	}

	/** Taxi fare details; the stand-in has no fare data, so this is null. */
	public TaxiInfo getTaxiInfo() {
		return null;
	}
}
