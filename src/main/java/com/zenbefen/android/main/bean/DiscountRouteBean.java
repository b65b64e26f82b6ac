/*
 * Describes one route with its distance, duration, route text, a step string and a list of
 * DiscountStepBean steps.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.List;

public class DiscountRouteBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String distance;
	private String duration;
	private String route;
	private String step;
	/**
	 * Declared as List, so serializing this bean works only if the list object assigned here is
	 * itself Serializable. setSteps keeps the caller's list, not a copy.
	 */
	private List<DiscountStepBean> steps;

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public List<DiscountStepBean> getSteps() {
		return steps;
	}

	public void setSteps(List<DiscountStepBean> steps) {
		this.steps = steps;
	}
}
