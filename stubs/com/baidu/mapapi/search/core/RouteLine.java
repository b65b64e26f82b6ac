// Stand-in for the Baidu map SDK search: a route from a start to an end.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {
	private RouteNode mStarting;
	private RouteNode mTerminal;
	private int mDistance;
	private int mDuration;
	private List<T> mSteps;

	protected void set(RouteNode starting, RouteNode terminal, int distance, int duration, List<T> steps) {
		mStarting = starting;
		mTerminal = terminal;
		mDistance = distance;
		mDuration = duration;
		mSteps = steps;
	}

	public RouteNode getStarting() {
		return mStarting;
	}

	public RouteNode getTerminal() {
		return mTerminal;
	}

	/** Metres. */
	public int getDistance() {
		return mDistance;
	}

	/** Seconds. */
	public int getDuration() {
		return mDuration;
	}

	public List<T> getAllStep() {
		return mSteps;
	}
}
