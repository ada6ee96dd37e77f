/*
 * Holds one wireless thermometer reading for a vehicle (device code, GPS ID, reading time and
 * temperature text), together with the affiliated unit, plate and contact. Every field is a String
 * kept exactly as set; the class only stores values through its get/set pairs and formats them in
 * toString.
 */
package com.telleto.model;

import java.io.Serializable;

/**
 * 无线测温仪数据模型
 */
public class WirelessTempModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String code;
	/**
	 * Stored as a String here, whereas VehicleModel keeps gpsID as an int, so joining the two
	 * needs a conversion.
	 */
	private String gpsID;
	private String wirelessTime;
	private String asName;   //  挂靠单位名称
	private String license;  //  车牌号码
	private String contact;  //  联系人
	private String tel;      //  手机号码
	private String wirelessTemp;  //  无线测温信息

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getGpsID() {
		return gpsID;
	}

	public void setGpsID(String gpsID) {
		this.gpsID = gpsID;
	}

	public String getWirelessTime() {
		return wirelessTime;
	}

	public void setWirelessTime(String wirelessTime) {
		this.wirelessTime = wirelessTime;
	}

	public String getAsName() {
		return asName;
	}

	public void setAsName(String asName) {
		this.asName = asName;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getWirelessTemp() {
		return wirelessTemp;
	}

	public void setWirelessTemp(String wirelessTemp) {
		this.wirelessTemp = wirelessTemp;
	}

	@Override
	public String toString() {
		// Starts with a space and lists the fields from gpsID onward as name = value pairs
		// separated by commas.
		return " gpsID = " + gpsID + ",wirelessTime = " + wirelessTime + ",asName = " + asName + ",license = "
				+ license + ",contact = " + contact + ",tel = " + tel + ",wirelessTemp = " + wirelessTemp;
	}

}
