/*
 * Describes one help list entry: its id and title, account_id and account_name, member_name and
 * member_avatar, comment and join counts, create_time and pass_time, a list of picture strings,
 * video_pic and m3u8, and the is_audio, is_recommend and is_reply values. Every scalar is a
 * String, and pic is the only collection.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HelpListBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String account_id;
	private String account_name;
	/**
	 * comment_num and joint_num are strings. Adding one to a count means parsing it, changing the
	 * number and writing it back through the setter.
	 */
	private String comment_num;
	private String create_time;
	private String id;
	/**
	 * is_audio, is_recommend and is_reply are kept as text, not booleans, so callers must compare
	 * them against the string values the data uses.
	 */
	private String is_audio;
	private String is_recommend;
	private String is_reply;
	private String joint_num;
	private String m3u8;
	private String member_avatar;
	private String member_name;
	/**
	 * getPic returns the stored ArrayList itself, so adding to the returned list changes this
	 * bean. The list is null until setPic runs.
	 */
	private ArrayList<String> pic;
	private String title;
	private String video_pic;
	private String pass_time;

	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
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

	public String getIs_audio() {
		return is_audio;
	}

	public void setIs_audio(String is_audio) {
		this.is_audio = is_audio;
	}

	public String getIs_recommend() {
		return is_recommend;
	}

	public void setIs_recommend(String is_recommend) {
		this.is_recommend = is_recommend;
	}

	public String getIs_reply() {
		return is_reply;
	}

	public void setIs_reply(String is_reply) {
		this.is_reply = is_reply;
	}

	public String getJoint_num() {
		return joint_num;
	}

	public void setJoint_num(String joint_num) {
		this.joint_num = joint_num;
	}

	public String getM3u8() {
		return m3u8;
	}

	public void setM3u8(String m3u8) {
		this.m3u8 = m3u8;
	}

	public String getMember_avatar() {
		return member_avatar;
	}

	public void setMember_avatar(String member_avatar) {
		this.member_avatar = member_avatar;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public ArrayList<String> getPic() {
		return pic;
	}

	public void setPic(ArrayList<String> pic) {
		this.pic = pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideo_pic() {
		return video_pic;
	}

	public void setVideo_pic(String video_pic) {
		this.video_pic = video_pic;
	}

	public String getPass_time() {
		return pass_time;
	}

	public void setPass_time(String pass_time) {
		this.pass_time = pass_time;
	}
}
