/*
 * Describes one bus found by a search: code, level, departure date, time and station, terminal
 * station and its code, full price, seat count and child count. Every value is a string, so seats,
 * childsNumber and fullPrice must be parsed before use, and an unset field reads as null.
 */
package com.zenbefen.android.main.bean;

import java.io.Serializable;

public class BusTicketResultBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String busCode;
	private String busLevel;
	private String childsNumber;
	/**
	 * departDate and departTime are separate strings, so combining them into one moment is left to
	 * the caller.
	 */
	private String departDate;
	private String departStation;
	private String departTime;
	private String fullPrice;
	private String seats;
	/**
	 * terminalStation and terminalStationCode are set independently, so nothing here keeps the two
	 * in step.
	 */
	private String terminalStation;
	private String terminalStationCode;

	public String getBusCode() {
		return busCode;
	}

	public void setBusCode(String busCode) {
		this.busCode = busCode;
	}

	public String getBusLevel() {
		return busLevel;
	}

	public void setBusLevel(String busLevel) {
		this.busLevel = busLevel;
	}

	public String getChildsNumber() {
		return childsNumber;
	}

	public void setChildsNumber(String childsNumber) {
		this.childsNumber = childsNumber;
	}

	public String getDepartDate() {
		return departDate;
	}

	public void setDepartDate(String departDate) {
		this.departDate = departDate;
	}

	public String getDepartStation() {
		return departStation;
	}

	public void setDepartStation(String departStation) {
		this.departStation = departStation;
	}

	public String getDepartTime() {
		return departTime;
	}

	public void setDepartTime(String departTime) {
		this.departTime = departTime;
	}

	public String getFullPrice() {
		return fullPrice;
	}

	public void setFullPrice(String fullPrice) {
		this.fullPrice = fullPrice;
	}

	public String getSeats() {
		return seats;
	}

	public void setSeats(String seats) {
		this.seats = seats;
	}

	public String getTerminalStation() {
		return terminalStation;
	}

	public void setTerminalStation(String terminalStation) {
		this.terminalStation = terminalStation;
	}

	public String getTerminalStationCode() {
		return terminalStationCode;
	}

	public void setTerminalStationCode(String terminalStationCode) {
		this.terminalStationCode = terminalStationCode;
	}
}
