/*
 * Holds one vote as properties, most of them strings, with its options as a list of
 * VoteOptionsBean. It is Serializable, and the option beans are too, so a vote can go through Java
 * serialization when its lists are a serializable kind such as ArrayList. Most fields have a plain
 * getter and setter, and no method checks or converts a value.
 */
package com.zenbefen.android.main.vote;

import java.io.Serializable;
import java.util.List;

public class VoteBean implements Serializable {

	/**
	 * A fixed version id, so serialized forms still load after fields are added, with the new
	 * fields at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String audioUrl;
	private String create_time;
	private String describes;
	private String duration;
	private String indexPic;
	/**
	 * Kept as text, not as a boolean, so whatever value is set is stored as given; the same holds
	 * for is_next_page and isUserLogin.
	 */
	private String isVerifyCode;
	private String is_next_page;
	/**
	 * An int, so an unset value reads as 0, not null; the same holds for min_option and total.
	 */
	private int max_option;
	private int min_option;
	private String optionType;
	/**
	 * The vote's options; null until set, since no field here has an initial value.
	 */
	private List<VoteOptionsBean> optionsBean;
	private String p_brief;
	private String p_content_fromid;
	private String p_id;
	private String p_imgInfo;
	private String p_module;
	private String p_title;
	private List<String> picArr;
	private String title;
	private int total;
	private String verify_type;
	private String videoImg;
	private String videoUrl;
	private String id;
	private String isUserLogin;
	/**
	 * A count stored as a String, not as a number.
	 */
	private String preson_count;
	/**
	 * This field and the five after it have setters but no getters in this class.
	 */
	private String copywriting_credit;
	private String status_flag;
	private String status_text;
	private String isLogin;
	private String picUrl;
	private String text;

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getDescribes() {
		return describes;
	}

	public void setDescribes(String describes) {
		this.describes = describes;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getIndexPic() {
		return indexPic;
	}

	public void setIndexPic(String indexPic) {
		this.indexPic = indexPic;
	}

	public String getIsVerifyCode() {
		return isVerifyCode;
	}

	public void setIsVerifyCode(String isVerifyCode) {
		this.isVerifyCode = isVerifyCode;
	}

	public String getIs_next_page() {
		return is_next_page;
	}

	public void setIs_next_page(String is_next_page) {
		this.is_next_page = is_next_page;
	}

	public int getMax_option() {
		return max_option;
	}

	public void setMax_option(int max_option) {
		this.max_option = max_option;
	}

	public int getMin_option() {
		return min_option;
	}

	public void setMin_option(int min_option) {
		this.min_option = min_option;
	}

	public String getOptionType() {
		return optionType;
	}

	public void setOptionType(String optionType) {
		this.optionType = optionType;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this bean.
	 */
	public List<VoteOptionsBean> getOptionsBean() {
		return optionsBean;
	}

	/**
	 * Keeps the reference given, not a copy; later changes to that list show through
	 * getOptionsBean.
	 */
	public void setOptionsBean(List<VoteOptionsBean> optionsBean) {
		this.optionsBean = optionsBean;
	}

	public String getP_brief() {
		return p_brief;
	}

	public void setP_brief(String p_brief) {
		this.p_brief = p_brief;
	}

	public String getP_content_fromid() {
		return p_content_fromid;
	}

	public void setP_content_fromid(String p_content_fromid) {
		this.p_content_fromid = p_content_fromid;
	}

	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getP_imgInfo() {
		return p_imgInfo;
	}

	public void setP_imgInfo(String p_imgInfo) {
		this.p_imgInfo = p_imgInfo;
	}

	public String getP_module() {
		return p_module;
	}

	public void setP_module(String p_module) {
		this.p_module = p_module;
	}

	public String getP_title() {
		return p_title;
	}

	public void setP_title(String p_title) {
		this.p_title = p_title;
	}

	public List<String> getPicArr() {
		return picArr;
	}

	/**
	 * Keeps the reference given, like setOptionsBean.
	 */
	public void setPicArr(List<String> picArr) {
		this.picArr = picArr;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getVerify_type() {
		return verify_type;
	}

	public void setVerify_type(String verify_type) {
		this.verify_type = verify_type;
	}

	public String getVideoImg() {
		return videoImg;
	}

	public void setVideoImg(String videoImg) {
		this.videoImg = videoImg;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsUserLogin() {
		return isUserLogin;
	}

	public void setIsUserLogin(String isUserLogin) {
		this.isUserLogin = isUserLogin;
	}

	public String getPreson_count() {
		return preson_count;
	}

	public void setPreson_count(String preson_count) {
		this.preson_count = preson_count;
	}

	public void setCopywriting_credit(String copywriting_credit) {
		this.copywriting_credit = copywriting_credit;
	}

	public void setStatus_flag(String status_flag) {
		this.status_flag = status_flag;
	}

	public void setStatus_text(String status_text) {
		this.status_text = status_text;
	}

	public void setIsLogin(String isLogin) {
		this.isLogin = isLogin;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setText(String text) {
		this.text = text;
	}
}
