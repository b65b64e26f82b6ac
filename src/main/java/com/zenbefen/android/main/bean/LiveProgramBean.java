/*
 * A serializable program item with display, duration, theme, an id, dates, start and end times, an
 * extra stime value, an m3u8 string and a zhi_play string, all held as Strings with plain
 * accessors.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class LiveProgramBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String display;
	private String duration;
	/**
	 * Stored as a plain String, and no format check is made when it is set.
	 */
	private String m3u8;
	/**
	 * start_time, end_time, stime and duration are separate Strings, and nothing here derives one
	 * from another or checks that they agree.
	 */
	private String start_time;
	private String theme;
	private String zhi_play;
	private String id;
	private String end_time;
	private String dates;
	private String stime;

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getM3u8() {
		return m3u8;
	}

	public void setM3u8(String m3u8) {
		this.m3u8 = m3u8;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getZhi_play() {
		return zhi_play;
	}

	public void setZhi_play(String zhi_play) {
		this.zhi_play = zhi_play;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getDates() {
		return dates;
	}

	public void setDates(String dates) {
		this.dates = dates;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}
}
