/*
 * A single place with address, latitude and longitude strings, distance, id, phone numbers and
 * title, sent between Android components as a Parcel. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order, and CREATOR rebuilds single instances and
 * arrays from that stream.
 */
package com.zenbefen.android.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One place of an LBS sort list. It is Parcelable so the list and a single place can travel to
 * LBSMapActivity.
 */
public class LBSSortBean implements Parcelable {
	private String address;
	/**
	 * Latitude and longitude stay Strings here, so any numeric parsing happens in the code that
	 * reads them.
	 */
	private String baidu_latitude;
	private String baidu_longitude;
	private String distance;
	private String id;
	private ArrayList<String> tel;
	private String title;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBaidu_latitude() {
		return baidu_latitude;
	}

	public void setBaidu_latitude(String baidu_latitude) {
		this.baidu_latitude = baidu_latitude;
	}

	public String getBaidu_longitude() {
		return baidu_longitude;
	}

	public void setBaidu_longitude(String baidu_longitude) {
		this.baidu_longitude = baidu_longitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<String> getTel() {
		return tel;
	}

	public void setTel(ArrayList<String> tel) {
		this.tel = tel;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Needed because declaring the Parcel constructor removes Java's implicit no-argument one.
	 */
	public LBSSortBean() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them: address, latitude, longitude,
	 * distance, id, tel, title. Swapping two writes without swapping the matching reads would put
	 * values into the wrong fields.
	 */
	private LBSSortBean(Parcel in) {
		address = in.readString();
		baidu_latitude = in.readString();
		baidu_longitude = in.readString();
		distance = in.readString();
		id = in.readString();
		// Pairs with writeStringList: a null tel list is written as a -1 count and comes back as
		// null, not as an empty list.
		tel = in.createStringArrayList();
		title = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeString(baidu_latitude);
		dest.writeString(baidu_longitude);
		dest.writeString(distance);
		dest.writeString(id);
		dest.writeStringList(tel);
		dest.writeString(title);
	}

	/**
	 * Android looks up this public static field by the name CREATOR when unparcelling, and
	 * newArray only allocates an array of nulls of the given size.
	 */
	public static final Parcelable.Creator<LBSSortBean> CREATOR = new Parcelable.Creator<LBSSortBean>() {
		@Override
		public LBSSortBean createFromParcel(Parcel in) {
			return new LBSSortBean(in);
		}

		@Override
		public LBSSortBean[] newArray(int size) {
			return new LBSSortBean[size];
		}
	};
}
