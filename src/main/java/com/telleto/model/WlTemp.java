/*
 * Records one sensor reading from a wireless gateway: the sensor's number on that gateway, the
 * upload time, the temperature as a float and the humidity as an int. The reading links back to
 * the gateway by gateID, with the gateway's name copied in. It is a plain Serializable bean with
 * get/set pairs and no checks.
 */
package com.telleto.model;

import java.io.Serializable;

/**
 * 无线温控设备传感器温度(温湿无线传感设备)
 */
public class WlTemp implements Serializable {

    private static final long serialVersionUID = 1L;

    private int tempID = 0;            //自动唯一
    private int gateID = 0;          //WirelessT_Gate   关联
    /**
     * Unlike tempTime, which starts as an empty String, gateName has no initializer and is null
     * until set.
     */
    private String gateName;         //设备网关名称
    /**
     * Defaults to 0, below the 1-based numbering the field comment gives, until setTempDevID
     * stores a sensor number.
     */
    private int tempDevID = 0;       //设备ID号  (1 开始）
    private String tempTime = "";  //温度上传时间
    private float tempVal = 0;           //温度
    private int moisVal = 0;             //湿度

    public int getTempID() {
        return tempID;
    }

    public void setTempID(int tempID) {
        this.tempID = tempID;
    }

    public int getTempDevID() {
        return tempDevID;
    }

    public void setTempDevID(int tempDevID) {
        this.tempDevID = tempDevID;
    }

    public String getTempTime() {
        return tempTime;
    }

    public void setTempTime(String tempTime) {
        this.tempTime = tempTime;
    }

    public float getTempVal() {
        return tempVal;
    }

    public void setTempVal(float tempVal) {
        this.tempVal = tempVal;
    }

    public int getMoisVal() {
        return moisVal;
    }

    public void setMoisVal(int moisVal) {
        this.moisVal = moisVal;
    }

    public int getGateID() {
        return gateID;
    }

    public void setGateID(int gateID) {
        this.gateID = gateID;
    }

    public String getGateName() {
        return gateName;
    }

    public void setGateName(String gateName) {
        this.gateName = gateName;
    }
}
