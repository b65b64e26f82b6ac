// Stand-in for the Baidu map SDK search: answers route searches with a straight line between the given points; no route server.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers each search on the main thread with one straight route from the start to the end:
 * its length is the distance between the two points, its time that length at the mode's speed
 * (driving 30 km/h, transit 15 km/h, walking 4.5 km/h). A search without both locations answers
 * RESULT_NOT_FOUND. There is no route server and no road data.
 */
public class RoutePlanSearch {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;
	private boolean mDestroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
	}

	private static boolean located(PlanNode from, PlanNode to) {
		return from != null && to != null && from.mLocation != null && to.mLocation != null;
	}

	private static int seconds(double metres, double kmh) {
		return (int) Math.round(metres / (kmh * 1000 / 3600));
	}

	private static String distanceText(int metres) {
		return metres >= 1000 ? String.format("%.1f公里", metres / 1000.0) : metres + "米";
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		if (!located(option.mFrom, option.mTo)) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			LatLng a = option.mFrom.mLocation, b = option.mTo.mLocation;
			int d = (int) Math.round(LatLng.distance(a, b));
			DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep(d, seconds(d, 30), Arrays.asList(a, b),
					"从起点行驶" + distanceText(d) + "到达终点");
			List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
			steps.add(step);
			result.mRouteLines = new ArrayList<DrivingRouteLine>();
			result.mRouteLines.add(new DrivingRouteLine(new RouteNode(a, "起点"), new RouteNode(b, "终点"), d,
					step.getDuration(), steps));
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mListener != null) {
					mListener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		// The city set on the option is never read here, while the Baidu SDK needs it to know
		// which city's transit lines to search.
		if (!located(option.mFrom, option.mTo)) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			LatLng a = option.mFrom.mLocation, b = option.mTo.mLocation;
			int d = (int) Math.round(LatLng.distance(a, b));
			TransitRouteLine.TransitStep step = new TransitRouteLine.TransitStep(d, seconds(d, 15), Arrays.asList(a, b),
					"步行" + distanceText(d) + "到达终点");
			// The only step is a walking step with no VehicleInfo, so a transit result from this
			// stub never names a bus or subway line, unlike real transit routes from the Baidu
			// service.
			step.mType = TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING;
			List<TransitRouteLine.TransitStep> steps = new ArrayList<TransitRouteLine.TransitStep>();
			steps.add(step);
			result.mRouteLines = new ArrayList<TransitRouteLine>();
			result.mRouteLines.add(new TransitRouteLine(new RouteNode(a, "起点"), new RouteNode(b, "终点"), d,
					step.getDuration(), steps));
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mListener != null) {
					mListener.onGetTransitRouteResult(result);
				}
			}
		});
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		if (!located(option.mFrom, option.mTo)) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			LatLng a = option.mFrom.mLocation, b = option.mTo.mLocation;
			int d = (int) Math.round(LatLng.distance(a, b));
			WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep(d, seconds(d, 4.5), Arrays.asList(a, b),
					"从起点步行" + distanceText(d) + "到达终点");
			List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
			steps.add(step);
			result.mRouteLines = new ArrayList<WalkingRouteLine>();
			result.mRouteLines.add(new WalkingRouteLine(new RouteNode(a, "起点"), new RouteNode(b, "终点"), d,
					step.getDuration(), steps));
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mListener != null) {
					mListener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}
}
