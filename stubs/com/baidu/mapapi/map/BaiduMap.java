// Stand-in for the Baidu map SDK map: keeps its markers, centre, zoom and listeners; no map data.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the overlays it is given, the centre and zoom, and the listeners; MapView draws the
 * markers and passes on taps and drags. The first centre is the location setting
 * (system property "baidu.location" = "lat,lng"), else a fixed test location.
 */
public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView mView;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private LatLng mCenter;
	private float mZoom = 12;
	private float mMinZoom = 3;
	private float mMaxZoom = 19;
	private boolean mTraffic;
	private boolean mMyLocationEnabled;
	private MyLocationConfigeration mMyLocationConfig;
	InfoWindow mInfoWindow;
	OnMapClickListener mMapClickListener;
	OnMarkerClickListener mMarkerClickListener;
	OnMapLoadedCallback mLoadedCallback;
	OnMapStatusChangeListener mStatusListener;

	BaiduMap(MapView view) {
		mView = view;
		mCenter = defaultCenter();
	}

	static LatLng defaultCenter() {
		String setting = System.getProperty("baidu.location");
		if (setting != null) {
			String[] parts = setting.split(",");
			try {
				return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
			} catch (RuntimeException e) {
				// Falls back to the test location below.
			}
		}
		return new LatLng(31.4912, 120.3119);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay(this);
		overlay.mMap = this;
		mOverlays.add(overlay);
		redraw();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
		redraw();
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		mOverlays.clear();
		hideInfoWindow();
		redraw();
	}

	/** The markers in drawing order (lowest z-index first). */
	List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : mOverlays) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		Collections.sort(markers, new Comparator<Marker>() {
			@Override
			public int compare(Marker a, Marker b) {
				return a.mZIndex - b.mZIndex;
			}
		});
		return markers;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			mCenter = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			mZoom = update.zoom;
		}
		mZoom += update.zoomBy;
		mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, mZoom));
		notifyStatus(true);
	}

	/** Same as setMapStatus; the stand-in map moves at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return new MapStatus(mCenter, mZoom);
	}

	/** Limits the zoom to the range between the two levels (in either order). */
	public void setMaxAndMinZoomLevel(float max, float min) {
		mMinZoom = Math.min(max, min);
		mMaxZoom = Math.max(max, min);
		mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, mZoom));
		redraw();
	}

	public void setTrafficEnabled(boolean enabled) {
		mTraffic = enabled;
	}

	public boolean isTrafficEnabled() {
		return mTraffic;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfigeration config) {
		mMyLocationConfig = config;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mLoadedCallback = callback;
		if (mView.isLoaded()) {
			callback.onMapLoaded();
		}
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		mInfoWindow = infoWindow;
		mView.showInfoWindow(infoWindow);
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mView.hideInfoWindow(mInfoWindow);
			mInfoWindow = null;
		}
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	/** Pixels per degree at the current zoom. */
	private double scale() {
		return 256 * Math.pow(2, mZoom) / 360.0 * mView.getResources().getDisplayMetrics().density / 2;
	}

	float[] toScreen(LatLng p) {
		double s = scale();
		float x = (float) (mView.getWidth() / 2.0 + (p.longitude - mCenter.longitude) * s);
		float y = (float) (mView.getHeight() / 2.0 - (p.latitude - mCenter.latitude) * s);
		return new float[] { x, y };
	}

	LatLng fromScreen(float x, float y) {
		double s = scale();
		return new LatLng(mCenter.latitude - (y - mView.getHeight() / 2.0) / s,
				mCenter.longitude + (x - mView.getWidth() / 2.0) / s);
	}

	/** Moves the centre by a drag of dx, dy pixels. */
	void panBy(float dx, float dy) {
		double s = scale();
		mCenter = new LatLng(mCenter.latitude + dy / s, mCenter.longitude - dx / s);
		redraw();
	}

	void notifyStatus(boolean whole) {
		if (mStatusListener != null) {
			MapStatus status = getMapStatus();
			if (whole) {
				mStatusListener.onMapStatusChangeStart(status);
				mStatusListener.onMapStatusChange(status);
				mStatusListener.onMapStatusChangeFinish(status);
			}
		}
		redraw();
	}

	void redraw() {
		mView.requestLayout();
		mView.invalidate();
	}
}
