// Stand-in for the Baidu map SDK search: a driving route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
	public static class DrivingStep extends RouteStep {
		String mInstructions;

		DrivingStep(int distance, int duration, List<LatLng> wayPoints, String instructions) {
			super(distance, duration, wayPoints);
			mInstructions = instructions;
		}

		public String getInstructions() {
			return mInstructions;
		}
	}

	DrivingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, List<DrivingStep> steps) {
		set(starting, terminal, distance, duration, steps);
	}
}
