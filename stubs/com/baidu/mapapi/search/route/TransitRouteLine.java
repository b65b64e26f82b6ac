// Stand-in for the Baidu map SDK search: a public transport route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {
	public static class TransitStep extends RouteStep {
		public enum TransitRouteStepType {
			BUSLINE, SUBWAY, WAKLING
		}

		TransitRouteStepType mType;
		String mInstructions;

		TransitStep(int distance, int duration, List<LatLng> wayPoints, String instructions) {
			super(distance, duration, wayPoints);
			mInstructions = instructions;
		}
		VehicleInfo mVehicleInfo;

		public TransitRouteStepType getStepType() {
			return mType;
		}

		public String getInstructions() {
			return mInstructions;
		}

		/** The bus or subway line of the step; null for walking steps. */
		public VehicleInfo getVehicleInfo() {
			return mVehicleInfo;
		}
	}

	TransitRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration, List<TransitStep> steps) {
		set(starting, terminal, distance, duration, steps);
	}
}
