/*
 * Holds one track point with time, speed, mil, two temp readings, an alarm code, coordinates and
 * an address. Speed, temperatures and alarm are ints, while mil, lat and lng are Strings, so
 * callers must parse coordinates before doing arithmetic with them. An unset int reads 0 and an
 * unset String reads null.
 */
package com.telleto.model;

import java.io.Serializable;

public class StempModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private int gpsID;
	private String asName;
	private String gpsTime;
	private int speed;
	private String mil;
	private int temp1;
	private int temp2;
	private String lat;
	private String lng;
	private String addr;
	private int alarm;
	public int getGpsID() {
		return gpsID;
	}
	public void setGpsID(int gpsID) {
		this.gpsID = gpsID;
	}
	public String getAsName() {
		return asName;
	}
	public void setAsName(String asName) {
		this.asName = asName;
	}
	public String getGpsTime() {
		return gpsTime;
	}
	public void setGpsTime(String gpsTime) {
		this.gpsTime = gpsTime;
	}
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public String getMil() {
		return mil;
	}
	public void setMil(String mil) {
		this.mil = mil;
	}
	public int getTemp1() {
		return temp1;
	}
	public void setTemp1(int temp1) {
		this.temp1 = temp1;
	}
	public int getTemp2() {
		return temp2;
	}
	public void setTemp2(int temp2) {
		this.temp2 = temp2;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public int getAlarm() {
		return alarm;
	}
	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}
	
	/**
	 * addr is not derived from lat and lng here; it stays null until setAddr is called.
	 */
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getAddr() {
		return addr;
	}
	

}
