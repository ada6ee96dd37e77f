/*
 * Groups the times, parties, place, record count and temperature extremes of one handover into a
 * serializable record with plain accessors and no validation.
 */
package com.telleto.model;

import java.io.Serializable;

public class Trans implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String transTime;		//交付时间
	private String stTime;			//开始接驳时间
	/**
	 * These three text fields start as empty strings, while the time fields start null. Code that
	 * tests for an absent value must therefore handle both cases across this class.
	 */
	private String asName = ""; 	//所属企业
	private String gateName = "";	//接驳者
	private String gateAddr = "";	//交接地点
	private String spTime;			//停止接驳时间
	private int dataCnt;			//接驳数量
	/**
	 * Both extremes default to 0.0 and are set independently. Nothing enforces minTemp <= maxTemp
	 * or ties maxTime and minTime to the stored values, so a record with only maxTemp set to 5.0
	 * still reports a minimum of 0.0.
	 */
	private double maxTemp;			//最高温
	private String maxTime;			//最高温时间
	private double minTemp;			//最低温
	private String minTime;			//最低温时间

	public String getTransTime() {
		return transTime;
	}
	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
	public String getStTime() {
		return stTime;
	}
	public void setStTime(String stTime) {
		this.stTime = stTime;
	}
	public String getSpTime() {
		return spTime;
	}
	public void setSpTime(String spTime) {
		this.spTime = spTime;
	}
	public int getDataCnt() {
		return dataCnt;
	}
	public void setDataCnt(int dataCnt) {
		this.dataCnt = dataCnt;
	}
	public double getMaxTemp() {
		return maxTemp;
	}
	public void setMaxTemp(double maxTemp) {
		this.maxTemp = maxTemp;
	}
	public String getMaxTime() {
		return maxTime;
	}
	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}
	public double getMinTemp() {
		return minTemp;
	}
	public void setMinTemp(double minTemp) {
		this.minTemp = minTemp;
	}
	public String getMinTime() {
		return minTime;
	}
	public void setMinTime(String minTime) {
		this.minTime = minTime;
	}
	public String getAsName() {
		return asName;
	}
	public void setAsName(String asName) {
		this.asName = asName;
	}
	public String getGateName() {
		return gateName;
	}
	public void setGateName(String gateName) {
		this.gateName = gateName;
	}
	public String getGateAddr() {
		return gateAddr;
	}
	public void setGateAddr(String gateAddr) {
		this.gateAddr = gateAddr;
	}

	
	
	
}
