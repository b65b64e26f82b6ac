package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds the details of one playable item: text identifiers, links, times, a logo, two int ratio
 * values and a share map. All values pass through setters and getters unchanged. No field is
 * derived from another and none is checked. The map is kept by reference, so the bean and the
 * caller share it.
 */
public class VodDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String column_id;
	private String content_fromid;
	private String content_url;
	private String id;
	private String indexpic;
	private String is_audio;
	private String publish_time;
	private String title;
	private String video;
	/**
	 * ratioWidth and ratioHeight default to 0. A caller deriving an aspect ratio must guard
	 * against that. For example, 16 and 9 give 16/9, but dividing by an unset height of 0 in int
	 * arithmetic throws ArithmeticException.
	 */
	private int ratioWidth;
	private int ratioHeight;
	private String logo;
	private String bundle_id;
	private String module_id;
	/**
	 * shareMap is stored and returned by reference, so changes made through getShareMap alter this
	 * bean. Serialization succeeds only if the map class passed in is serializable.
	 */
	private Map<String, String> shareMap;
	private String outlink;

	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public String getContent_fromid() {
		return content_fromid;
	}

	public void setContent_fromid(String content_fromid) {
		this.content_fromid = content_fromid;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(String indexpic) {
		this.indexpic = indexpic;
	}

	public String getIs_audio() {
		return is_audio;
	}

	public void setIs_audio(String is_audio) {
		this.is_audio = is_audio;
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

	public int getRatioWidth() {
		return ratioWidth;
	}

	public void setRatioWidth(int ratioWidth) {
		this.ratioWidth = ratioWidth;
	}

	public int getRatioHeight() {
		return ratioHeight;
	}

	public void setRatioHeight(int ratioHeight) {
		this.ratioHeight = ratioHeight;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getBundle_id() {
		return bundle_id;
	}

	public void setBundle_id(String bundle_id) {
		this.bundle_id = bundle_id;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public Map<String, String> getShareMap() {
		return shareMap;
	}

	public void setShareMap(Map<String, String> shareMap) {
		this.shareMap = shareMap;
	}

	public String getOutlink() {
		return outlink;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}
}
