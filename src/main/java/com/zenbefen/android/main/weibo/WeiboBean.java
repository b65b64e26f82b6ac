/*
 * Holds one weibo post, and the post it reposts, as fourteen strings that the plain setters fill
 * and the getters return unchanged; counts and times stay text and nothing here parses them.
 * Parcelable lets the post go into an Intent: writeToParcel writes the fields in one fixed order,
 * and the private Parcel constructor, reached through CREATOR, reads them back in that same order.
 * The two spannable getters build a fresh SpannableString through WeiboTool on every call, so
 * colours and emoticon pictures are never stored in the bean or carried through the Parcel.
 */
package com.zenbefen.android.main.weibo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

/**
 * One weibo post. It is Parcelable so it can travel to WeiboDetailActivity; the spannable texts
 * are made by WeiboTool when asked for.
 */
public class WeiboBean implements Parcelable {
	private String comment_count;
	private String content;
	private String content_img;
	private String content_large_img;
	private String forward_content;
	private String forward_count;
	private String forward_img;
	private String forward_large_img;
	private String forward_user_name;
	private String from_plat;
	private String update_time;
	private String user_img;
	private String user_name;
	private String weibo_id;

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_img() {
		return content_img;
	}

	public void setContent_img(String content_img) {
		this.content_img = content_img;
	}

	public String getContent_large_img() {
		return content_large_img;
	}

	public void setContent_large_img(String content_large_img) {
		this.content_large_img = content_large_img;
	}

	public String getForward_content() {
		return forward_content;
	}

	public void setForward_content(String forward_content) {
		this.forward_content = forward_content;
	}

	public String getForward_count() {
		return forward_count;
	}

	public void setForward_count(String forward_count) {
		this.forward_count = forward_count;
	}

	public String getForward_img() {
		return forward_img;
	}

	public void setForward_img(String forward_img) {
		this.forward_img = forward_img;
	}

	public String getForward_large_img() {
		return forward_large_img;
	}

	public void setForward_large_img(String forward_large_img) {
		this.forward_large_img = forward_large_img;
	}

	public String getForward_user_name() {
		return forward_user_name;
	}

	public void setForward_user_name(String forward_user_name) {
		this.forward_user_name = forward_user_name;
	}

	public String getFrom_plat() {
		return from_plat;
	}

	public void setFrom_plat(String from_plat) {
		this.from_plat = from_plat;
	}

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

	public String getWeibo_id() {
		return weibo_id;
	}

	public void setWeibo_id(String weibo_id) {
		this.weibo_id = weibo_id;
	}

	public WeiboBean() {
	}

	/**
	 * Reads the strings in exactly the order writeToParcel writes them; adding, removing or
	 * reordering a field on one side only shifts every later value into the wrong field without
	 * any error.
	 */
	private WeiboBean(Parcel in) {
		comment_count = in.readString();
		content = in.readString();
		content_img = in.readString();
		content_large_img = in.readString();
		forward_content = in.readString();
		forward_count = in.readString();
		forward_img = in.readString();
		forward_large_img = in.readString();
		forward_user_name = in.readString();
		from_plat = in.readString();
		update_time = in.readString();
		user_img = in.readString();
		user_name = in.readString();
		weibo_id = in.readString();
	}

	@Override
	public int describeContents() {
		// Zero because the bean holds only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null field is written as null and read back as null, so unset fields stay unset after
		// the trip.
		dest.writeString(comment_count);
		dest.writeString(content);
		dest.writeString(content_img);
		dest.writeString(content_large_img);
		dest.writeString(forward_content);
		dest.writeString(forward_count);
		dest.writeString(forward_img);
		dest.writeString(forward_large_img);
		dest.writeString(forward_user_name);
		dest.writeString(from_plat);
		dest.writeString(update_time);
		dest.writeString(user_img);
		dest.writeString(user_name);
		dest.writeString(weibo_id);
	}

	/**
	 * Android looks this field up by name when unparcelling, so it must stay public static final
	 * and be called CREATOR.
	 */
	public static final Parcelable.Creator<WeiboBean> CREATOR = new Parcelable.Creator<WeiboBean>() {
		@Override
		public WeiboBean createFromParcel(Parcel in) {
			return new WeiboBean(in);
		}

		@Override
		public WeiboBean[] newArray(int size) {
			return new WeiboBean[size];
		}
	};

	public SpannableString getWeiboContentSpannableString() {
		return WeiboTool.getWeiboSpannableString(content);
	}

	public SpannableString getWeiboForwardContentSpannableString() {
		// Prefixes the reposted text with "@forward_user_name:" so that WeiboTool's @name pattern
		// colours the author; for example, name "abc" and content "hi" give "@abc:hi" with "@abc"
		// coloured, because the pattern stops at the colon.
		return WeiboTool.getWeiboSpannableString("@" + forward_user_name + ":" + forward_content);
	}
}
