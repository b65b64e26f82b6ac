/*
 * A serializable photo set with a content URL, a list of ImageData images, a title and further id,
 * count, text, link and share fields, plus one related ImageData. Each setter stores the passed
 * reference without copying, and the getters shown return the same objects.
 */
package com.zenbefen.android.main.bean;

import com.zenbefen.android.main.common.ImageData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class PhotosBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content_url;
	/**
	 * Serializing needs this list and each ImageData in it, as well as relateImg, to be
	 * serializable.
	 */
	private ArrayList<ImageData> imgs;
	private String title;
	private String id;
	/**
	 * child_num and comment_num are Strings, so counts stay as supplied text and are not validated
	 * as numbers.
	 */
	private String child_num;
	private String comment_num;
	private String brief;
	private String bundle_id;
	private String module_id;
	private String content_id;
	private String column_id;
	private String content_fromid;
	private String isComment;
	private String keywords;
	/**
	 * The setter keeps the caller's map itself, so later edits to that map show up here.
	 */
	private Map<String, String> shareMap;
	private String outlink;
	private ImageData relateImg;

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public ArrayList<ImageData> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<ImageData> imgs) {
		this.imgs = imgs;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setChild_num(String child_num) {
		this.child_num = child_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setBundle_id(String bundle_id) {
		this.bundle_id = bundle_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public void setContent_fromid(String content_fromid) {
		this.content_fromid = content_fromid;
	}

	public void setIsComment(String isComment) {
		this.isComment = isComment;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setShareMap(Map<String, String> shareMap) {
		this.shareMap = shareMap;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}

	public void setRelateImg(ImageData relateImg) {
		this.relateImg = relateImg;
	}
}
