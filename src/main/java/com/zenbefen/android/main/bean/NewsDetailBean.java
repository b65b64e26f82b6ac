/*
 * A serializable detail record holding an item's text (title, brief, content, source, keywords),
 * timing strings, several URL and id strings, a material array, integer width and height ratios, a
 * list of NewsBean items and a share map. Setters store each value by reference with no parsing or
 * copying, so the object is filled field by field from whatever source supplies it.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class NewsDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String brief;
	private String content;
	/**
	 * content_material_list is a single String, separate from the material array, and neither is
	 * derived from the other here.
	 */
	private String content_material_list;
	private String content_url;
	private String indexpic;
	/**
	 * The setter keeps the caller's array itself, so writing into that array later changes this
	 * bean's contents too.
	 */
	private String[] material;
	private String module_id;
	private String publish_time;
	private String source;
	private String title;
	private String video_url;
	/**
	 * id, content_id, column_id, bundle_id and content_fromid are independent Strings, so setting
	 * one leaves the others unchanged.
	 */
	private String id;
	private String comm_num;
	private String column_name;
	private String duration;
	private String column_id;
	private String content_id;
	private String bundle_id;
	private String keywords;
	private String isComment;
	private String content_fromid;
	/**
	 * These are ints, unlike the String fields, so they read 0 rather than null until their
	 * setters run.
	 */
	private int ratio_width;
	private int ratio_height;
	/**
	 * Serializing this bean needs every NewsBean in the list to be serializable, or
	 * ObjectOutputStream throws NotSerializableException.
	 */
	private ArrayList<NewsBean> specialData;
	/**
	 * The map object is kept as passed, and its implementation must be serializable for this bean
	 * to serialize.
	 */
	private Map<String, String> shareMap;

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_material_list() {
		return content_material_list;
	}

	public void setContent_material_list(String content_material_list) {
		this.content_material_list = content_material_list;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(String indexpic) {
		this.indexpic = indexpic;
	}

	public String[] getMaterial() {
		return material;
	}

	public void setMaterial(String[] material) {
		this.material = material;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setComm_num(String comm_num) {
		this.comm_num = comm_num;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public void setBundle_id(String bundle_id) {
		this.bundle_id = bundle_id;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setIsComment(String isComment) {
		this.isComment = isComment;
	}

	public void setContent_fromid(String content_fromid) {
		this.content_fromid = content_fromid;
	}

	public void setRatio_width(int ratio_width) {
		this.ratio_width = ratio_width;
	}

	public void setRatio_height(int ratio_height) {
		this.ratio_height = ratio_height;
	}

	public void setSpecialData(ArrayList<NewsBean> specialData) {
		this.specialData = specialData;
	}

	public void setShareMap(Map<String, String> shareMap) {
		this.shareMap = shareMap;
	}
}
