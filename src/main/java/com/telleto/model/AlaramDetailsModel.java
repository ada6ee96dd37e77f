/*
 * Carries one alarm detail row for a vehicle: owner and vehicle names, plate, speed, oil, two
 * temperature readings, lock state, alarm type and description, start and stop times, and the
 * start position with its address. It is a serializable bean without logic, so values pass
 * unchanged through getters and setters and fields that are never set stay null.
 */
package com.telleto.model;

import java.io.Serializable;

/**
 * @file name : AlaramDetailsModel.java
 * @description : 报警详单
 */

public class AlaramDetailsModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String entID;//状态ID
    private String csName;//所属
    private String asName;//车辆名称
    private String license;//车牌号
    /**
     * Speed, oil, both temperatures and lock state are all text, so numeric comparisons need
     * parsing by the caller, and a missing reading is null rather than zero.
     */
    private String speed;//速度
    private String oil;//油量
    private String temp1;//温度传感器1
    private String temp2;//温度传感器2
    private String lockStat;//锁车状态
    /**
     * entType and entDesc are separate strings; nothing here keeps the description in step with
     * the type, so setting one leaves the other unchanged.
     */
    private String entType;//状态
    private String entDesc;//状态描述
    private String stTime;//开始时间
    private String spTime;//结束时间
    /**
     * Only the start position is kept, as boxed Doubles that stay null when absent, whereas
     * AlaramResultModel holds the same coordinates as strings.
     */
    private Double stLng;//经度
    private Double stLat;//纬度
    private String stAddr;//开始地点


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
