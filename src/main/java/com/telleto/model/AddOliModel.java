/*
 * Holds one refuelling record for a vehicle: an identifier, the vehicle name, start and stop
 * times, the oil level at each, a coordinate pair and an address. It is a serializable bean with
 * no logic, so each getter returns what its setter stored and an unset field reads as null.
 */
package com.telleto.model;

import java.io.Serializable;

/**
 * @file name : AddOliModel.java
 * @description : 加油详单
 */

public class AddOliModel implements Serializable {
    /**
     * Serialization identity: if fields change while this value stays 1, an older serialized copy
     * still loads, and any field it lacks is left at its default.
     */
    private static final long serialVersionUID = 1L;
    private String oEnt_ID;//状态ID
    private String asName;//车辆名称
    private String oEnt_StTime;//开始时间
    private String oEnt_SpTime;//结束时间
    /**
     * The start and stop oil levels are stored as text, so a caller must parse them before working
     * out how much fuel was added.
     */
    private String oEnt_stOil;//开始油量
    private String oEnt_spOil;//结束油量
    /**
     * Boxed Double, so an unset coordinate is null rather than 0, and unboxing it without a check
     * throws NullPointerException.
     */
    private Double oEnt_Lng;//经度
    private Double oEnt_Lat;//纬度
    private String oEnt_Addr;//加油地点


    public String getoEnt_ID() {
        return oEnt_ID;
    }

    public void setoEnt_ID(String oEnt_ID) {
        this.oEnt_ID = oEnt_ID;
    }

    public String getAsName() {
        return asName;
    }

    public void setAsName(String asName) {
        this.asName = asName;
    }

    public String getoEnt_StTime() {
        return oEnt_StTime;
    }

    public void setoEnt_StTime(String oEnt_StTime) {
        this.oEnt_StTime = oEnt_StTime;
    }

    public String getoEnt_SpTime() {
        return oEnt_SpTime;
    }

    public void setoEnt_SpTime(String oEnt_SpTime) {
        this.oEnt_SpTime = oEnt_SpTime;
    }

    public String getoEnt_stOil() {
        return oEnt_stOil;
    }

    public void setoEnt_stOil(String oEnt_stOil) {
        this.oEnt_stOil = oEnt_stOil;
    }

    public String getoEnt_spOil() {
        return oEnt_spOil;
    }

    public void setoEnt_spOil(String oEnt_spOil) {
        this.oEnt_spOil = oEnt_spOil;
    }

    public Double getoEnt_Lng() {
        return oEnt_Lng;
    }

    public void setoEnt_Lng(Double oEnt_Lng) {
        this.oEnt_Lng = oEnt_Lng;
    }

    public Double getoEnt_Lat() {
        return oEnt_Lat;
    }

    public void setoEnt_Lat(Double oEnt_Lat) {
        this.oEnt_Lat = oEnt_Lat;
    }

    public String getoEnt_Addr() {
        return oEnt_Addr;
    }

    public void setoEnt_Addr(String oEnt_Addr) {
        this.oEnt_Addr = oEnt_Addr;
    }
}
