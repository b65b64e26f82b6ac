// Stand-in for the Baidu map SDK search: the driving route request: from and to.
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {
	PlanNode mFrom;
	PlanNode mTo;

	public DrivingRoutePlanOption from(PlanNode from) {
		mFrom = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		mTo = to;
		return this;
	}
}
