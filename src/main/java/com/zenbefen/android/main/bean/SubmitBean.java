package com.zenbefen.android.main.bean;

import com.zenbefen.android.main.common.ImageData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubmitBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private ImageData avatarUrl;
	private String brief;
	private String client;
	private String create_time;
	private String id;
	private String indexPic;
	private String is_audio;
	private String module_id;
	private String name;
	private String opinion;
	private String photolog;
	private ArrayList<String> picList;
	private List<String> picsList;
	private String tel;
	private String text;
	private String title;
	private String userName;
	private String videoSource;
	private String videoUrl;
	private String videolog;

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
}
