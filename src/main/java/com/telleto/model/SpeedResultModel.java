/*
 * Carries one row of a speed result: owner and vehicle names, entity identifiers, the speed
 * reading, start and stop times, a start position and address, and oil, temperature and lock
 * values. All fields are private, with plain accessors and no validation. The fixed
 * serialVersionUID keeps serialized copies readable across changes Java treats as compatible, such
 * as adding a field. There is no equals or hashCode override, so two rows with equal fields are
 * still distinct keys in a set or map.
 */
package com.telleto.model;

import java.io.Serializable;

public class SpeedResultModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String asName;
    private String csName;
    private String license;
    private String entDesc;
    /**
     * entID is a String, so comparing or sorting IDs is textual: "10" sorts before "9".
     */
    private String entID;//id
    /**
     * Speed, oil, temperatures and lock state are all stored as text, so numeric checks or sorting
     * must parse them first; nothing here converts them.
     */
    private String speed;

    private String stTime;
    private String spTime;
    /**
     * The start coordinates are boxed Double and are null on a new object; unboxing them into a
     * double without a null check throws NullPointerException.
     */
    private Double stLng;
    private Double stLat;
    private String stAddr;

    private String oil;
    private String temp1;
    private String temp2;
    private String lockStat;
    private String entType;

    public String getEntID() {
        return entID;
    }

    public void setEntID(String entID) {
        this.entID = entID;
    }

    public String getCsName() {
        return csName;
    }

    public void setCsName(String csName) {
        this.csName = csName;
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

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getOil() {
        return oil;
    }

    public void setOil(String oil) {
        this.oil = oil;
    }

    public String getTemp1() {
        return temp1;
    }

    public void setTemp1(String temp1) {
        this.temp1 = temp1;
    }

    public String getTemp2() {
        return temp2;
    }

    public void setTemp2(String temp2) {
        this.temp2 = temp2;
    }

    public String getLockStat() {
        return lockStat;
    }

    public void setLockStat(String lockStat) {
        this.lockStat = lockStat;
    }

    public String getEntType() {
        return entType;
    }

    public void setEntType(String entType) {
        this.entType = entType;
    }

    public String getEntDesc() {
        return entDesc;
    }

    public void setEntDesc(String entDesc) {
        this.entDesc = entDesc;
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

    public Double getStLng() {
        return stLng;
    }

    public void setStLng(Double stLng) {
        this.stLng = stLng;
    }

    public Double getStLat() {
        return stLat;
    }

    public void setStLat(Double stLat) {
        this.stLat = stLat;
    }

    public String getStAddr() {
        return stAddr;
    }

    public void setStAddr(String stAddr) {
        this.stAddr = stAddr;
    }

}
