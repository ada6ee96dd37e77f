/*
 * Gathers the parameters of a general query: paging, a time range, company identity and role, a
 * device number, query and sub-query types, and one free-form extra string. It is a serializable
 * bean without validation, so values pass through getters and setters exactly as given.
 */
package com.telleto.model;

import java.io.Serializable;

/**
 * @file name : QryPraModel.java
 * @description : 通用查询参数
 *
 */

public class QryPraModel implements Serializable {
    /**
     * An explicit, non-default serialVersionUID: a serialized copy loads only into a class that
     * declares this same value.
     */
    private static final long serialVersionUID = -8615236076339230605L;
    /**
     * Fields have package access, so code in com.telleto.model can bypass the setters. Unset ints
     * read as 0.
     */
    int indxPg;
    /**
     * No range check is made, so a zero or negative page size or index reaches the code that reads
     * this object unchanged.
     */
    int cntPerPg;
    String stTime;
    String spTime;
    /**
     * csID is a String here, while SEnt keeps csID as an int, so copying between the two needs a
     * conversion.
     */
    String csID;
    String csRole;
    int gpsID;
    int qryType;
    int secType;
    String extraPra;

    public int getIndxPg() {
        return indxPg;
    }

    public void setIndxPg(int indxPg) {
        this.indxPg = indxPg;
    }

    public int getCntPerPg() {
        return cntPerPg;
    }

    public void setCntPerPg(int cntPerPg) {
        this.cntPerPg = cntPerPg;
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

    public String getCsID() {
        return csID;
    }

    public void setCsID(String csID) {
        this.csID = csID;
    }

    public String getCsRole() {
        return csRole;
    }

    public void setCsRole(String csRole) {
        this.csRole = csRole;
    }

    public int getGpsID() {
        return gpsID;
    }

    public void setGpsID(int gpsID) {
        this.gpsID = gpsID;
    }

    public int getQryType() {
        return qryType;
    }

    public void setQryType(int qryType) {
        this.qryType = qryType;
    }

    public int getSecType() {
        return secType;
    }

    public void setSecType(int secType) {
        this.secType = secType;
    }

    public String getExtraPra() {
        return extraPra;
    }

    public void setExtraPra(String extraPra) {
        this.extraPra = extraPra;
    }
}
