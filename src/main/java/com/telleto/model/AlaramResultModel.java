/*
 * Holds one row of an alarm query result: alarm identifier, company and vehicle names, status type
 * and description, alarm time, coordinates and address. It is a serializable bean with no logic,
 * and unset fields stay null.
 */
package com.telleto.model;

import java.io.Serializable;

/**
 * @file name : AlaramResultModel.java
 * @description : 报警查询model
 */

public class AlaramResultModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String entID;//报警ID
    private String csName;//企业名称
    private String asName;//车辆名称
    private String entType;//状态类型
    private String entDesc;//状态描述
    /**
     * Only one alarm time is stored here, while AlaramDetailsModel keeps both a start and a stop
     * time.
     */
    private String stTime;//报警时间
    /**
     * Coordinates are strings here rather than the Double used by AlaramDetailsModel, so code
     * copying between the two must convert them and handle text that does not parse as a number.
     */
    private String stLng;//经度
    private String stLat;//纬度
    private String stAddr;//报警地点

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

    public String getStLng() {
        return stLng;
    }

    public void setStLng(String stLng) {
        this.stLng = stLng;
    }

    public String getStLat() {
        return stLat;
    }

    public void setStLat(String stLat) {
        this.stLat = stLat;
    }

    public String getStAddr() {
        return stAddr;
    }

    public void setStAddr(String stAddr) {
        this.stAddr = stAddr;
    }
}
