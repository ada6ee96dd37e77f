/*
 * Describes one temp device: its ID and SN, its upload, sensor and broadcast cycle settings and
 * broadcast channel, name, MAC address, last work and data times, property and status codes,
 * linked container, elec value, software and hardware versions, and an alarm code. Fields are
 * private, and the setters store any value without range checks.
 */
package com.telleto.model;

import java.io.Serializable;

public class TempDev implements Serializable {
	private static final long serialVersionUID = 1L;
	private int tempDevID;
	private String SN;							//设备唯一标识
	private int sndCyc;							//上传周期
	private int sensorCyc;						//传感器采集周期
	private int bcCyc;							//广播周期
	private int bcCh;							//广播信道
	/**
	 * Name, MAC address and both time strings start as empty strings, so they read as "" rather
	 * than null until set. SN has no initializer and reads null.
	 */
	private String tempDevName = "";
	private String macAddr = "";
	private String lastWorkTime = "";
	private int tempDevProp;					//设备属性
	private int tempDevStat;					//设备状态
	private int containerID;					//箱子id
	private int elec;
	private String lastDataTime="";
	/**
	 * 0x10 is 16 in decimal. Both versions start at this value, so an object whose versions were
	 * never set reports 16 for each.
	 */
	private int sfVer = 0x10;						//软件版本
	private int hwVer = 0x10;						//硬件版本
	private int alarm = 0;

	public int getTempDevID() {
		return tempDevID;
	}
	public void setTempDevID(int tempDevID) {
		this.tempDevID = tempDevID;
	}
	public String getSN() {
		return SN;
	}
	/**
	 * The parameter differs from the field only in case, so the bare name SN refers to the field
	 * and no this qualifier is needed.
	 */
	public void setSN(String sN) {
		SN = sN;
	}
	public String getTempDevName() {
		return tempDevName;
	}
	public void setTempDevName(String tempDevName) {
		this.tempDevName = tempDevName;
	}
	public String getMacAddr() {
		return macAddr;
	}
	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}
	public String getLastWorkTime() {
		return lastWorkTime;
	}
	public void setLastWorkTime(String lastWorkTime) {
		this.lastWorkTime = lastWorkTime;
	}
	public int getTempDevProp() {
		return tempDevProp;
	}
	public void setTempDevProp(int tempDevProp) {
		this.tempDevProp = tempDevProp;
	}
	public int getTempDevStat() {
		return tempDevStat;
	}
	public void setTempDevStat(int tempDevStat) {
		this.tempDevStat = tempDevStat;
	}
	public int getContainerID() {
		return containerID;
	}
	public void setContainerID(int containerID) {
		this.containerID = containerID;
	}
	public int getElec() {
		return elec;
	}
	public void setElec(int elec) {
		this.elec = elec;
	}
	public String getLastDataTime() {
		return lastDataTime;
	}
	public void setLastDataTime(String lastDataTime) {
		this.lastDataTime = lastDataTime;
	}
	public int getSfVer() {
		return sfVer;
	}
	public void setSfVer(int sfVer) {
		this.sfVer = sfVer;
	}
	public int getHwVer() {
		return hwVer;
	}
	public void setHwVer(int hwVer) {
		this.hwVer = hwVer;
	}
	public int getAlarm() {
		return alarm;
	}
	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}
	public int getBcCyc() {
		return bcCyc;
	}
	public void setBcCyc(int bcCyc) {
		this.bcCyc = bcCyc;
	}
	public int getBcCh() {
		return bcCh;
	}
	public void setBcCh(int bcCh) {
		this.bcCh = bcCh;
	}
	public int getSndCyc() {
		return sndCyc;
	}
	public void setSndCyc(int sndCyc) {
		this.sndCyc = sndCyc;
	}
	public int getSensorCyc() {
		return sensorCyc;
	}
	public void setSensorCyc(int sensorCyc) {
		this.sensorCyc = sensorCyc;
	}

}
