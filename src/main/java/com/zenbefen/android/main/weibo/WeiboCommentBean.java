/*
 * Holds one comment on a weibo post as four strings. Being Serializable, it can travel as an
 * Intent or Bundle extra. getWeiboCommentContentSpannableString runs content through WeiboTool on
 * each call, so the spans are rebuilt every time and never cached.
 */
package com.zenbefen.android.main.weibo;

import android.text.SpannableString;

import java.io.Serializable;

public class WeiboCommentBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String update_time;
	private String user_img;
	private String user_name;
	private String content;

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getUser_img() {
		return user_img;
	}

	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public SpannableString getWeiboCommentContentSpannableString() {
		return WeiboTool.getWeiboSpannableString(content);
	}
}
