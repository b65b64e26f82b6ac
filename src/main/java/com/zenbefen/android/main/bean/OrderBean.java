/*
 * A serializable order entry with a title, image, outlink, star value, team_price string and two
 * status strings named state and vstate, all stored as given.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String image;
	private String outlink;
	private String star;
	/**
	 * state and vstate are set separately, and nothing here keeps them consistent.
	 */
	private String state;
	/**
	 * Held as a String, so the price text is kept exactly as supplied and any arithmetic needs
	 * parsing first.
	 */
	private String team_price;
	private String title;
	private String vstate;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getOutlink() {
		return outlink;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTeam_price() {
		return team_price;
	}

	public void setTeam_price(String team_price) {
		this.team_price = team_price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVstate() {
		return vstate;
	}

	public void setVstate(String vstate) {
		this.vstate = vstate;
	}
}
