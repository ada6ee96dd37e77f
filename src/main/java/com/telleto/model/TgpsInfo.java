/*
 * Combines a device's identity (SN, tempDevID, containerID), the owner and license names, and its
 * last data time, elec value, position, speed and alarm into one serializable record. Position and
 * speed are primitive doubles that default to 0, so an unset position reads as 0,0 rather than
 * null. TrackModel differs here, since its coordinates are boxed.
 */
package com.telleto.model;

import java.io.Serializable;

public class TgpsInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String asName;
	private String csName;
	private String SN;
	private int containerID;
	private String license;
	private int tempDevID;
	private String lastDataTime;
	private int elec;
	private double lat = 0;
	private double lng = 0;
	private double speed = 0;
	private int alarm = 0;
	public String getAsName() {
		return asName;
	}
	public void setAsName(String asName) {
		this.asName = asName;
	}
	public String getCsName() {
		return csName;
	}
	public void setCsName(String csName) {
		this.csName = csName;
	}
	public String getSN() {
		return SN;
	}
	/**
	 * The parameter name differs only in case, so SN here is the field.
	 */
	public void setSN(String sN) {
		SN = sN;
	}
	public int getContainerID() {
		return containerID;
	}
	public void setContainerID(int containerID) {
		this.containerID = containerID;
	}
	public String getLicense() {
		return license;
	}
	public void setLicense(String license) {
		this.license = license;
	}
	public int getTempDevID() {
		return tempDevID;
	}
	public void setTempDevID(int tempDevID) {
		this.tempDevID = tempDevID;
	}
	public String getLastDataTime() {
		return lastDataTime;
	}
	public void setLastDataTime(String lastDataTime) {
		this.lastDataTime = lastDataTime;
	}
	public int getElec() {
		return elec;
	}
	public void setElec(int elec) {
		this.elec = elec;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public double getSpeed() {
		return speed;
	}
	public void setSpeed(double speed) {
		this.speed = speed;
	}
	public int getAlarm() {
		return alarm;
	}
	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	
    
}
