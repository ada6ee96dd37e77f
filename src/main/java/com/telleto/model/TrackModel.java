/*
 * Holds one track point: gpsID, owner name, time, speed, mil, coordinates and an sp_Dur text.
 * Coordinates are boxed Double and may be null. Speed is an int, so fractional values are not
 * kept. mil is a primitive double that defaults to 0.0.
 */
package com.telleto.model;

import java.io.Serializable;

public class TrackModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int gpsID;
    private String asName;
    private String gpsTime;
    private int speed;
    private double mil;
    private Double lat;
    private Double lng;
    private String sp_Dur;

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

    public double getMil() {
        return mil;
    }

    public void setMil(double mil) {
        this.mil = mil;
    }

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

    public String getSp_Dur() {
        return sp_Dur;
    }

    public void setSp_Dur(String sp_Dur) {
        this.sp_Dur = sp_Dur;
    }

    /**
     * Lists every field. mil is wrapped in single quotes like the String fields even though it is
     * a double, so a mil of 12.5 prints as mil='12.5'. Null coordinates print as lat=null and
     * lng=null.
     */
    @Override
    public String toString() {
        return "TrackModel{" +
                "gpsID=" + gpsID +
                ", asName='" + asName + '\'' +
                ", gpsTime='" + gpsTime + '\'' +
                ", speed=" + speed +
                ", mil='" + mil + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", sp_Dur='" + sp_Dur + '\'' +
                '}';
    }

}
