package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Holds ten text values describing one playable item, including a video reference, a duration,
 * keywords and two time values. Every accessor passes its value through unchanged, and nothing is
 * parsed or defaulted beyond null.
 */
public class VodBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content_update_time;
	/**
	 * duration is text, so its unit and format come from whoever sets it. Arithmetic needs parsing
	 * first.
	 */
	private String duration;
	private String icon;
	private String id;
	/**
	 * is_audio is a String flag, compared as text by readers.
	 */
	private String is_audio;
	private String keywords;
	private String name;
	private String publish_time;
	private String title;
	private String video;

	public String getContent_update_time() {
		return content_update_time;
	}

	public void setContent_update_time(String content_update_time) {
		this.content_update_time = content_update_time;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_audio() {
		return is_audio;
	}

	public void setIs_audio(String is_audio) {
		this.is_audio = is_audio;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}
}
