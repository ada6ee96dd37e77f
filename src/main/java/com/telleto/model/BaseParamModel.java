package com.telleto.model;

import java.io.Serializable;

/**
 * @file name : BaseParamModel.java
 * @description : 查询车辆信息参数model
 */

public class BaseParamModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Fields have package access, so code in com.telleto.model can set them without the setters.
     */
    String license;//车牌号
    /**
     * Times are text, and nothing checks that start precedes end.
     */
    String stTime;//开始时间
    String spTime;//结束时间

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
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
}
