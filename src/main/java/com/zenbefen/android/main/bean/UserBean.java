/*
 * Holds one user's profile, account and third-party login data as a Serializable bean. Every
 * member only stores or returns a value, with no parsing or checks. Flags and numbers such as
 * isBind, is_bind_mobile, is_exist_password, isSign, credit1 and nextgraderate are kept as
 * strings, so callers must compare or parse them themselves and handle null for any field never
 * set.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;
import java.util.Map;

public class UserBean implements Serializable {

	/**
	 * _id is an int kept apart from the string id. get_Id and set_Id reach _id while getId and
	 * setId reach id, and the two are never synchronised.
	 */
	private int _id;
	private String isBind;
	private String id;
	private String name;
	private String about;
	private String avatar;
	private String copywriting_credit;
	private String digital;
	private String digitalname;
	private String nextgrade;
	private String nextgraderate;
	private String graname;
	private String is_bind_mobile;
	private String is_exist_password;
	private String password;
	private String email;
	/**
	 * Stays null until setBindMap is called. The map is kept by reference, so changes the caller
	 * makes to it show through getBindMap.
	 */
	private Map<String, String> bindMap;
	private String mobile;
	/**
	 * The sina_ and tencent_ fields hold separate profiles. Setting them never fills name, avatar
	 * or nick_name.
	 */
	private String sina_name;
	private String sina_screen_name;
	private String sina_avatar_url;
	private String tencent_nick; // 腾讯微博昵称
	private String tencent_head; // 腾讯微博头像
	private String tencent_openid; // 腾讯微博openid
	/**
	 * platform_id, type, mark and access_token are independent strings, and nothing here links one
	 * to another.
	 */
	private String platform_id;
	private String type;
	private String mark;
	private String access_token;
	/**
	 * member_name and member_id are separate from name and id, and each pair is set through its
	 * own setters.
	 */
	private String member_name;
	private String member_id;
	private String extensionEmail;
	private String extensionQQ;
	private String extensionTel;
	/**
	 * credit1 and credit2 are text, so any arithmetic must parse them first and handle null or
	 * non-numeric values.
	 */
	private String credit1;
	private String credit2;
	private String isSign;
	/**
	 * nick_name is a field of its own, distinct from name and member_name.
	 */
	private String nick_name;

	public Map<String, String> getBindMap() {
		return bindMap;
	}

	public void setBindMap(Map<String, String> bindMap) {
		this.bindMap = bindMap;
	}

	public int get_Id() {
		return _id;
	}

	public void set_Id(int id) {
		this._id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * The parameter is named dataId but fills the id field.
	 */
	public void setId(String dataId) {
		id = dataId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * The parameter is named phone but fills the mobile field.
	 */
	public void setMobile(String phone) {
		this.mobile = phone;
	}

	public String getSina_name() {
		return sina_name;
	}

	public void setSina_name(String sina_name) {
		this.sina_name = sina_name;
	}

	public String getSina_screen_name() {
		return sina_screen_name;
	}

	public void setSina_screen_name(String sina_screen_name) {
		this.sina_screen_name = sina_screen_name;
	}

	public String getSina_avatar_url() {
		return sina_avatar_url;
	}

	public void setSina_avatar_url(String sina_avatar_url) {
		this.sina_avatar_url = sina_avatar_url;
	}

	public String getPlatform_id() {
		return platform_id;
	}

	public void setPlatform_id(String platform_id) {
		this.platform_id = platform_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTencent_nick() {
		return tencent_nick;
	}

	public void setTencent_nick(String tencent_nick) {
		this.tencent_nick = tencent_nick;
	}

	public String getTencent_head() {
		return tencent_head;
	}

	public void setTencent_head(String tencent_head) {
		this.tencent_head = tencent_head;
	}

	public String getTencent_openid() {
		return tencent_openid;
	}

	public void setTencent_openid(String tencent_openid) {
		this.tencent_openid = tencent_openid;
	}

	public String getIsBind() {
		return isBind;
	}

	public void setIsBind(String isBind) {
		this.isBind = isBind;
	}

	public String getIs_bind_mobile() {
		return is_bind_mobile;
	}

	public void setIs_bind_mobile(String is_bind_mobile) {
		this.is_bind_mobile = is_bind_mobile;
	}

	public String getExtensionEmail() {
		return extensionEmail;
	}

	public void setExtensionEmail(String extensionEmail) {
		this.extensionEmail = extensionEmail;
	}

	public String getExtensionQQ() {
		return extensionQQ;
	}

	public void setExtensionQQ(String extensionQQ) {
		this.extensionQQ = extensionQQ;
	}

	public String getExtensionTel() {
		return extensionTel;
	}

	public void setExtensionTel(String extensionTel) {
		this.extensionTel = extensionTel;
	}

	public String getCredit1() {
		return credit1;
	}

	public void setCredit1(String credit1) {
		this.credit1 = credit1;
	}

	public String getCredit2() {
		return credit2;
	}

	public void setCredit2(String credit2) {
		this.credit2 = credit2;
	}

	public String getIs_exist_password() {
		return is_exist_password;
	}

	public void setIs_exist_password(String is_exist_password) {
		this.is_exist_password = is_exist_password;
	}

	public String getIsSign() {
		return isSign;
	}

	public void setIsSign(String isSign) {
		this.isSign = isSign;
	}

	public String getCopywriting_credit() {
		return copywriting_credit;
	}

	public void setCopywriting_credit(String copywriting_credit) {
		this.copywriting_credit = copywriting_credit;
	}

	public String getDigital() {
		return digital;
	}

	public void setDigital(String digital) {
		this.digital = digital;
	}

	public String getDigitalname() {
		return digitalname;
	}

	public void setDigitalname(String digitalname) {
		this.digitalname = digitalname;
	}

	public String getGraname() {
		return graname;
	}

	public void setGraname(String graname) {
		this.graname = graname;
	}

	/**
	 * nextgraderate and nextgrade are stored as given, and no relation to digital or graname is
	 * computed here.
	 */
	public String getNextgraderate() {
		return nextgraderate;
	}

	public void setNextgraderate(String nextgraderate) {
		this.nextgraderate = nextgraderate;
	}

	public String getNextgrade() {
		return nextgrade;
	}

	public void setNextgrade(String nextgrade) {
		this.nextgrade = nextgrade;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
}
