/*
 * Receives one GPS report for a vehicle: its name, the report time, coordinates and address text,
 * the company name, speed and an alarm status word. Unlike the other models it is not
 * Serializable, and its numeric fields are primitives that read as 0 when absent.
 */
package com.telleto.model;

/**
 * @file name : SSgpsInfoModel.java
 * @description : 接收GPSinfo的model
 *
 */

public class SSgpsInfoModel {
    private String asName;
    private String gpsTime;
    private double lng;
    private double lat;
    private String csName;
    private double speed;
    /**
     * position is free address text kept apart from the lng/lat pair, so updating one does not
     * change the other.
     */
    private String position;
    /**
     * A bit-coded alarm word whose int type matches AlarmType.describeAlarms, which turns it into
     * readable names and returns "无" for 0.
     */
    private int alarm;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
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

    public String getCsName() {
        return csName;
    }

    public void setCsName(String csName) {
        this.csName = csName;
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
