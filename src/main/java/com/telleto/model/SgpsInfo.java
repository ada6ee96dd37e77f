/*
 * Holds one position and sensor report for a tracked unit: identifiers and contact text,
 * coordinates, heading, speed, mil, alarm and status codes, two temperatures, and lock and door
 * flags. Every field is public and also has a getter and setter, so callers that write fields
 * directly and callers that use the accessors share the same state, with no checks in between. No
 * serialVersionUID is declared, so Java serialization derives one from the class shape, and
 * adding, removing or retyping a member changes it.
 */
package com.telleto.model;

import java.io.Serializable;

public class SgpsInfo implements Serializable {
    public int gpsID;
    /**
     * gpsTime is kept as plain text; no format is enforced or parsed here.
     */
    public String gpsTime;
    public String asName;
    public String license;
    public String contact;
    public String tel;

    /**
     * Numeric fields start at 0, so a report whose position was never filled in reads as latitude
     * 0, longitude 0 rather than as missing.
     */
    public double lat = 0;
    public double lng = 0;
    public int direct = 0;
    public double speed = 0;
    public double mil = 0;
    public int alarm = 0;
    public int status = 0;
    public int oil = 0;
    public int pos_temp1 = 0;
    public int pos_temp2 = 0;
    public int pos_lockerIsOpen = 0;//车锁开
    public int pos_lockerIsSnap = 0; //车锁压下
    /**
     * This is the only field with a non-zero default, so a fresh object reports 1 here while every
     * other numeric field reads 0 and every String reads null.
     */
    public int pos_lockerIsCom = 1; //锁电机无故障
    public int pos_lockerIsExist = 0;//锁柱不存
    public int pos_mgtIsOpen = 0;//门磁 1-开
    /**
     * spSecs has accessors but is left out of toString, so it never appears in output built by
     * that method.
     */
    public int spSecs = 0;

    public int getSpSecs() {
        return spSecs;
    }

    public void setSpSecs(int spSecs) {
        this.spSecs = spSecs;
    }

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

    /**
     * Builds a single-line dump of every field except spSecs. String fields are wrapped in single
     * quotes and a null prints as the word null, so gpsID 5 with no time gives SgpsInfo{gpsID=5,
     * gpsTime='null', ...}. Doubles use Java's default formatting, so a lat of 0 prints as 0.0.
     */
    @Override
    public String toString() {
        return "SgpsInfo{" +
                "gpsID=" + gpsID +
                ", gpsTime='" + gpsTime + '\'' +
                ", asName='" + asName + '\'' +
                ", license='" + license + '\'' +
                ", contact='" + contact + '\'' +
                ", tel='" + tel + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", direct=" + direct +
                ", speed=" + speed +
                ", mil=" + mil +
                ", alarm=" + alarm +
                ", status=" + status +
                ", oil=" + oil +
                ", pos_temp1=" + pos_temp1 +
                ", pos_temp2=" + pos_temp2 +
                ", pos_lockerIsOpen=" + pos_lockerIsOpen +
                ", pos_lockerIsSnap=" + pos_lockerIsSnap +
                ", pos_lockerIsCom=" + pos_lockerIsCom +
                ", pos_lockerIsExist=" + pos_lockerIsExist +
                ", pos_mgtIsOpen=" + pos_mgtIsOpen +
                '}';
    }
}
