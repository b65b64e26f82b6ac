// Stand-in for the Baidu map SDK search: the walking route request: from and to.
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {
	PlanNode mFrom;
	PlanNode mTo;

	public WalkingRoutePlanOption from(PlanNode from) {
		mFrom = from;
		return this;
	}

	public WalkingRoutePlanOption to(PlanNode to) {
		mTo = to;
		return this;
	}
}
