/*
 * Serializable record of one bike station or car park with its company, place and counts, every
 * value held as a String exactly as set and null until set. Each field has a plain getter and
 * setter that pass the reference through, with no parsing or checks. Coordinates, distance and
 * counts therefore stay text, and any caller that computes with them must parse them and deal with
 * null or non-numeric values itself.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class BikeBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps instances serialized earlier readable after compatible
	 * changes; changing it makes such data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String address;
	private String brief;
	private String carparkName;
	/**
	 * The company fields keep underscores in their names, and so do their accessors, for example
	 * getCompany_id and setCompany_name.
	 */
	private String company_brief;
	private String company_id;
	private String company_name;
	private String content;
	private String create_time;
	/**
	 * currentNum is text; a caller doing arithmetic parses it, and Integer.parseInt throws
	 * NumberFormatException on null or on "12 " with a trailing space.
	 */
	private String currentNum;
	private String customer_hotline;
	private String dataId;
	private String dateline;
	private String distance;
	private String districtName;
	private String img_num;
	/**
	 * Latitude and longitude are strings too: Double.parseDouble("30.5") gives 30.5, but it throws
	 * NumberFormatException on an empty string and NullPointerException on null.
	 */
	private String latitude;
	private String longitude;
	private String name;
	/**
	 * parkNum and stationNum are also stored as text, not numbers.
	 */
	private String parkNum;
	private String regionName;
	private String station;
	private String stationName;
	private String stationNum;
	private String station_icon;
	private String title;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getCarparkName() {
		return carparkName;
	}

	public void setCarparkName(String carparkName) {
		this.carparkName = carparkName;
	}

	public String getCompany_brief() {
		return company_brief;
	}

	public void setCompany_brief(String company_brief) {
		this.company_brief = company_brief;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getCurrentNum() {
		return currentNum;
	}

	public void setCurrentNum(String currentNum) {
		this.currentNum = currentNum;
	}

	public String getCustomer_hotline() {
		return customer_hotline;
	}

	public void setCustomer_hotline(String customer_hotline) {
		this.customer_hotline = customer_hotline;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getImg_num() {
		return img_num;
	}

	public void setImg_num(String img_num) {
		this.img_num = img_num;
	}

	public String getLatitude() {
		return latitude;
	}

	/**
	 * Setters accept any string, null included, with no range check on coordinates.
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParkNum() {
		return parkNum;
	}

	public void setParkNum(String parkNum) {
		this.parkNum = parkNum;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getStationNum() {
		return stationNum;
	}

	public void setStationNum(String stationNum) {
		this.stationNum = stationNum;
	}

	public String getStation_icon() {
		return station_icon;
	}

	public void setStation_icon(String station_icon) {
		this.station_icon = station_icon;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * title is separate from name and stationName; each setter changes only its own field.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
