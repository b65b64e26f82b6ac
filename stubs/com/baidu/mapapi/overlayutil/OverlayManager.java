// Stand-in for the Baidu map SDK overlay helper: puts a route on the map as markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/** Puts a route on a map: a marker at its start, at each step's points and at its end. */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap mMap;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private RouteLine<?> mRoute;

	protected OverlayManager(BaiduMap map) {
		mMap = map;
	}

	protected void setRoute(RouteLine<?> route) {
		mRoute = route;
	}

	private List<LatLng> points() {
		List<LatLng> points = new ArrayList<LatLng>();
		if (mRoute == null) {
			return points;
		}
		if (mRoute.getStarting() != null && mRoute.getStarting().getLocation() != null) {
			points.add(mRoute.getStarting().getLocation());
		}
		if (mRoute.getAllStep() != null) {
			for (RouteStep step : mRoute.getAllStep()) {
				if (step.getWayPoints() != null) {
					for (LatLng p : step.getWayPoints()) {
						if (!points.contains(p)) {
							points.add(p);
						}
					}
				}
			}
		}
		if (mRoute.getTerminal() != null && mRoute.getTerminal().getLocation() != null
				&& !points.contains(mRoute.getTerminal().getLocation())) {
			points.add(mRoute.getTerminal().getLocation());
		}
		return points;
	}

	public final void addToMap() {
		removeFromMap();
		for (LatLng p : points()) {
			// Only a plain marker with no icon is added for each point, and no line joins them;
			// the Baidu route overlays also draw the route itself as a polyline.
			mOverlays.add(mMap.addOverlay(new MarkerOptions().position(p)));
		}
	}

	public final void removeFromMap() {
		for (Overlay o : mOverlays) {
			o.remove();
		}
		mOverlays.clear();
	}

	/** Centres the map on the middle of the route's points. */
	public void zoomToSpan() {
		List<LatLng> points = points();
		if (points.isEmpty()) {
			return;
		}
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng p : points) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		// The zoom level is left as it is; the Baidu helper instead builds a LatLngBounds from the
		// route's markers and applies newLatLngBounds, so it also zooms until the whole route fits
		// on screen.
		mMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return mOverlays.contains(marker);
	}
}
