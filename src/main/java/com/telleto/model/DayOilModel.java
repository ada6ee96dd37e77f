/*
 * Holds one vehicle's mileage and oil consumption for one date, all as text that stays null until
 * set. It is a serializable bean with no logic and has the same fields as DayResultModel, so
 * values can be copied across field by field.
 */
package com.telleto.model;

import java.io.Serializable;

/**
 * @file name : DayOilModel.java
 * @description : 每日查询油耗model
 */

public class DayOilModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String date;//日期
    private String asName;//车辆名称
    private String mil;//里程
    private String oil;//油耗

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAsName() {
        return asName;
    }

    public void setAsName(String asName) {
        this.asName = asName;
    }

    public String getMil() {
        return mil;
    }

    public void setMil(String mil) {
        this.mil = mil;
    }

    public String getOil() {
        return oil;
    }

    public void setOil(String oil) {
        this.oil = oil;
    }
}
