/*
 * Holds one weibo account as six strings, with the counts kept as text, set and read through plain
 * accessors. Parcelable lets it go into an Intent: writeToParcel writes the fields in a fixed
 * order, and the private Parcel constructor, reached through CREATOR, reads them back in the same
 * order.
 */
package com.zenbefen.android.main.weibo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One weibo account. It is Parcelable so it can travel to WeiboUserActivity.
 */
public class WeiboUserBean implements Parcelable {
	private String description;
	private String followers_count;
	private String friends_count;
	private String imgUrl;
	private String name;
	private String status_count;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFollowers_count() {
		return followers_count;
	}

	public void setFollowers_count(String followers_count) {
		this.followers_count = followers_count;
	}

	public String getFriends_count() {
		return friends_count;
	}

	public void setFriends_count(String friends_count) {
		this.friends_count = friends_count;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus_count() {
		return status_count;
	}

	public void setStatus_count(String status_count) {
		this.status_count = status_count;
	}

	public WeiboUserBean() {
	}

	/**
	 * Must read in writeToParcel's order, from description through status_count; a mismatch puts
	 * each later string into the wrong field without any error.
	 */
	private WeiboUserBean(Parcel in) {
		description = in.readString();
		followers_count = in.readString();
		friends_count = in.readString();
		imgUrl = in.readString();
		name = in.readString();
		status_count = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nulls are written and read back as null, so an unset field stays unset after the trip.
		dest.writeString(description);
		dest.writeString(followers_count);
		dest.writeString(friends_count);
		dest.writeString(imgUrl);
		dest.writeString(name);
		dest.writeString(status_count);
	}

	/**
	 * Android finds this field by name when unparcelling, so it must stay public static final and
	 * be named CREATOR.
	 */
	public static final Parcelable.Creator<WeiboUserBean> CREATOR = new Parcelable.Creator<WeiboUserBean>() {
		@Override
		public WeiboUserBean createFromParcel(Parcel in) {
			return new WeiboUserBean(in);
		}

		@Override
		public WeiboUserBean[] newArray(int size) {
			return new WeiboUserBean[size];
		}
	};
}
