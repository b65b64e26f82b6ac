// Stand-in for the Baidu map SDK search: the transit route request: from and to and city.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
	PlanNode mFrom;
	PlanNode mTo;

	public TransitRoutePlanOption from(PlanNode from) {
		mFrom = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		mTo = to;
		return this;
	}

	String mCity;

	public TransitRoutePlanOption city(String city) {
		mCity = city;
		return this;
	}
}
