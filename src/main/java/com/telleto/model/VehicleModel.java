/*
 * Carries one vehicle's tracking snapshot: GPS fix time and position, heading, speed, mileage,
 * alarm and status codes, oil level, two temperatures, lock and door flags, address and stationary
 * seconds, together with the affiliated unit and contact details. It is a plain Serializable bean.
 * Each instance field is private and reached through a get/set pair that stores or returns the
 * value as given, with no checks, conversion or shared state, so callers can fill it in any order
 * and read it back.
 */
package com.telleto.model;

import java.io.Serializable;

/**
 * 车辆数据模型
 */
public class VehicleModel implements Serializable {

	/**
	 * Fixed at 1L so serialization uses this value rather than one computed from the class shape;
	 * adding a field keeps earlier streams readable, and the new field is left at its default.
	 */
	private static final long serialVersionUID = 1L;
	private int gpsID; 		 //  GPS ID
	/**
	 * Kept as the text the caller supplies; nothing here parses or validates its format.
	 */
	private String gpsTime;  //  GPS时间
	private String asName;   //  挂靠单位名称
	private String license;  //  车牌号码
	private String contact;  //  联系人
	private String tel;      //  手机号码
	/**
	 * Latitude and longitude are boxed Double, so an unset position reads as null, whereas
	 * primitive fields such as speed and mil read as 0.
	 */
	private Double lat;      //  纬度
	private Double lng;      //  经度
	private int direct;      //  方向
	private double speed;    //  车速   浮点数
	private double mil;     //  总公里数   浮点数
	/**
	 * Alarm and status are raw int codes stored unchanged; no bits are decoded in this class.
	 */
	private int alarm;  	 //  报警状态
	private int status;  	 //  车辆状态
	private int oil;         // 油量值
	private int pos_temp1; 		 // 车温度1
	private int pos_temp2; 		 // 车温度2
	/**
	 * The lock and door indicators are plain ints rather than booleans, so any int value is
	 * accepted and returned as is.
	 */
	private int pos_lockerIsOpen;   //锁是否打开
	private int pos_lockerIsSnap;   //是否开锁
	private int pos_lockerIsCom;    //是否与锁连接
	private int pos_lockerIsExist; 	//否有锁装上
	private int pos_mgtIsOpen;     //？？？门是否打开
	private String address;         //当前地址
	private int spSecs;             //静止多少时间，秒

	public int getGpsID() {
		return gpsID;
	}

	public void setGpsID(int gpsID) {
		this.gpsID = gpsID;
	}

	public String getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(String gpsTime) {
		this.gpsTime = gpsTime;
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

	/**
	 * Returns null if setLat was never called or was given null; unboxing that result into a
	 * double throws NullPointerException.
	 */
	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getMil() {
		return mil;
	}

	public void setMil(double mil) {
		this.mil = mil;
	}

	public int getAlarm() {
		return alarm;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOil() {
		return oil;
	}

	public void setOil(int oil) {
		this.oil = oil;
	}

	public int getPos_temp1() {
		return pos_temp1;
	}

	public void setPos_temp1(int pos_temp1) {
		this.pos_temp1 = pos_temp1;
	}

	public int getPos_temp2() {
		return pos_temp2;
	}

	public void setPos_temp2(int pos_temp2) {
		this.pos_temp2 = pos_temp2;
	}

	public int getPos_lockerIsOpen() {
		return pos_lockerIsOpen;
	}

	public void setPos_lockerIsOpen(int pos_lockerIsOpen) {
		this.pos_lockerIsOpen = pos_lockerIsOpen;
	}

	public int getPos_lockerIsSnap() {
		return pos_lockerIsSnap;
	}

	public void setPos_lockerIsSnap(int pos_lockerIsSnap) {
		this.pos_lockerIsSnap = pos_lockerIsSnap;
	}

	public int getPos_lockerIsCom() {
		return pos_lockerIsCom;
	}

	public void setPos_lockerIsCom(int pos_lockerIsCom) {
		this.pos_lockerIsCom = pos_lockerIsCom;
	}

	public int getPos_lockerIsExist() {
		return pos_lockerIsExist;
	}

	public void setPos_lockerIsExist(int pos_lockerIsExist) {
		this.pos_lockerIsExist = pos_lockerIsExist;
	}

	public int getPos_mgtIsOpen() {
		return pos_mgtIsOpen;
	}

	public void setPos_mgtIsOpen(int pos_mgtIsOpen) {
		this.pos_mgtIsOpen = pos_mgtIsOpen;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String value) {
		this.address = value;
	}

	public int getSpSecs() {
		return this.spSecs;
	}

	public void setSpSecs(int val) {
		this.spSecs = val;
	}

	@Override
	public String toString() {
		// Concatenates fields in declaration order into one line for logging; null Strings and a
		// null lat or lng print as the word null.
		return "VehicleModel [gpsID=" + gpsID + ", gpsTime=" + gpsTime + ", asName=" + asName + ", license=" + license
				+ ", contact=" + contact + ", tel=" + tel + ", lat=" + lat + ", lng=" + lng + ", direct=" + direct
				+ ", speed=" + speed + ", mil=" + mil + ", alarm=" + alarm + ", status=" + status + ", oil=" + oil
				+ ", pos_temp1=" + pos_temp1 + ", pos_temp2=" + pos_temp2 + ", pos_lockerIsOpen=" + pos_lockerIsOpen
				+ ", pos_lockerIsSnap=" + pos_lockerIsSnap + ", pos_lockerIsCom=" + pos_lockerIsCom
				+ ", pos_lockerIsExist=" + pos_lockerIsExist + ", pos_mgtIsOpen=" + pos_mgtIsOpen + "]";
	}

}
