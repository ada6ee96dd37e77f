/*
 * Holds one stop result row: sp_ID, owner name, start and stop times, duration text, address and
 * coordinates, each behind a plain accessor with no validation.
 */
package com.telleto.model;

import java.io.Serializable;

public class StopResultModel implements Serializable{
    private static final long serialVersionUID = 1L;
    private String sp_ID;
    private String asName;
    private String sp_StTime;
    private String sp_SpTime;
    /**
     * sp_Dur is stored as given and is not computed from sp_StTime and sp_SpTime, so nothing here
     * keeps the three consistent.
     */
    private String sp_Dur;
    private String sp_Add;
    /**
     * Coordinates are boxed and may be null, while sp_ID is text, so ordering by it is lexical.
     */
    private Double sp_Lng;
    private Double sp_Lat;
	public String getSp_ID() {
		return sp_ID;
	}
	public void setSp_ID(String sp_ID) {
		this.sp_ID = sp_ID;
	}
	public String getAsName() {
		return asName;
	}
	public void setAsName(String asName) {
		this.asName = asName;
	}
	public String getSp_StTime() {
		return sp_StTime;
	}
	public void setSp_StTime(String sp_StTime) {
		this.sp_StTime = sp_StTime;
	}
	public String getSp_SpTime() {
		return sp_SpTime;
	}
	public void setSp_SpTime(String sp_SpTime) {
		this.sp_SpTime = sp_SpTime;
	}
	public String getSp_Dur() {
		return sp_Dur;
	}
	public void setSp_Dur(String sp_Dur) {
		this.sp_Dur = sp_Dur;
	}
	public Double getSp_Lng() {
		return sp_Lng;
	}
	public void setSp_Lng(Double sp_Lng) {
		this.sp_Lng = sp_Lng;
	}
	public Double getSp_Lat() {
		return sp_Lat;
	}
	public void setSp_Lat(Double sp_Lat) {
		this.sp_Lat = sp_Lat;
	}
	public String getSp_Add() {
		return sp_Add;
	}
	public void setSp_Add(String sp_Add) {
		this.sp_Add = sp_Add;
	}

	

}
