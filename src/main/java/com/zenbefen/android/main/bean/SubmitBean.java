package com.zenbefen.android.main.bean;

import com.zenbefen.android.main.common.ImageData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collects the values of one submitted entry: text fields, an ImageData avatar, two picture lists
 * and a share map. Callers fill it through setters and read back the subset that has getters.
 * Nothing links one field to another, and no setter validates or copies its argument, so lists and
 * maps stay shared with the caller. Because the class is Serializable, the whole object graph must
 * be serializable for the bean to serialize.
 */
public class SubmitBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * avatarUrl is the only field of a project type. Serializing the bean succeeds only if this
	 * value is null or an instance of a serializable class; otherwise writeObject throws
	 * NotSerializableException.
	 */
	private ImageData avatarUrl;
	private String brief;
	private String client;
	private String create_time;
	private String id;
	private String indexPic;
	/**
	 * is_audio is text, not a boolean, so readers compare its string value.
	 */
	private String is_audio;
	private String module_id;
	private String name;
	private String opinion;
	private String photolog;
	/**
	 * picList is declared as ArrayList, which serializes its String elements. picsList is any
	 * List, so serialization depends on the class of the list passed to setPicsList. Both getters
	 * return the stored list, so adding to it changes the bean.
	 */
	private ArrayList<String> picList;
	private List<String> picsList;
	private String tel;
	private String text;
	private String title;
	private String userName;
	private String videoSource;
	private String videoUrl;
	private String videolog;
	/**
	 * audit, duration, dname, zt_text, pj and sj_dept have setters but no getters here, so their
	 * values leave the object through serialization.
	 */
	private String audit;
	private String duration;
	private String dname;
	private String zt_text;
	private String pj;
	private String sj_dept;
	/**
	 * shareMap is stored by reference. It serializes only if the map passed in is of a
	 * serializable class such as HashMap.
	 */
	private Map<String, String> shareMap;

	public ImageData getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(ImageData avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIndexPic() {
		return indexPic;
	}

	public void setIndexPic(String indexPic) {
		this.indexPic = indexPic;
	}

	public String getIs_audio() {
		return is_audio;
	}

	public void setIs_audio(String is_audio) {
		this.is_audio = is_audio;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getPhotolog() {
		return photolog;
	}

	public void setPhotolog(String photolog) {
		this.photolog = photolog;
	}

	public ArrayList<String> getPicList() {
		return picList;
	}

	public void setPicList(ArrayList<String> picList) {
		this.picList = picList;
	}

	public List<String> getPicsList() {
		return picsList;
	}

	public void setPicsList(List<String> picsList) {
		this.picsList = picsList;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getVideoSource() {
		return videoSource;
	}

	public void setVideoSource(String videoSource) {
		this.videoSource = videoSource;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideolog() {
		return videolog;
	}

	public void setVideolog(String videolog) {
		this.videolog = videolog;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public void setZt_text(String zt_text) {
		this.zt_text = zt_text;
	}

	public void setPj(String pj) {
		this.pj = pj;
	}

	public void setSj_dept(String sj_dept) {
		this.sj_dept = sj_dept;
	}

	public void setShareMap(Map<String, String> shareMap) {
		this.shareMap = shareMap;
	}
}
