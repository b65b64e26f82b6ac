/*
 * Describes one coupon with ten string fields: coupon_id, title, image, outlink, secret,
 * expire_time, star, evaluation, consume and state. The bean does no checking. expire_time is not
 * compared with the clock, star is not parsed as a number, and each field reads null until its
 * setter runs.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class CouponBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String consume;
	private String coupon_id;
	private String evaluation;
	private String expire_time;
	private String image;
	/**
	 * outlink is stored as given, without any format check.
	 */
	private String outlink;
	private String secret;
	private String star;
	/**
	 * state and consume are separate strings set independently, and nothing here keeps them
	 * consistent.
	 */
	private String state;
	private String title;

	public String getConsume() {
		return consume;
	}

	public void setConsume(String consume) {
		this.consume = consume;
	}

	public String getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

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

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
