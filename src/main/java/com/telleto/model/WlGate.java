/*
 * Describes one wireless temperature and humidity gateway. It holds the gateway's identity (ID,
 * IMEI, SIM), the server host and port it reports to, and its name and sensor count. It also holds
 * the owning unit, install address, contact, firmware and hardware versions, alarm state,
 * heartbeat interval and channel. It is a Serializable bean of private fields with plain get/set
 * pairs and no validation. Most fields carry defaults, so the String fields of an unfilled
 * instance are empty rather than null.
 */
package com.telleto.model;

import java.io.Serializable;

/**
 * 无线温控设备网关(温湿无线传感设备)
 */
public class WlGate implements Serializable {

    private static final long serialVersionUID = 1L;

    private int gateID = 0;            //设备唯一ID
    private String imei = "";        //设备IMEI号
    private String simNo = "";        //SIM卡号码
    /**
     * The port is a String, so code that connects must parse it to a number first.
     */
    private String serverIP = "";    //云服务器地址
    private String port = "";        //云服务器端口
    private String gateName = "";   //名称
    private int tempNum = 0;        //传感器数量
    private String dpName = "";   //挂靠单位名称
    private String gateAddr = "";    //安装地址
    private String dpContact = "";   //联系人电话
    /**
     * Both version fields default to 0x10 until a setter replaces them.
     */
    private int sfVer = 0x10;            //主设备软件版本号
    private int hwVer = 0x10;            //硬件版本号
    private int alarm = 0;              //报警状态
    /**
     * Defaults to 30 when no heartbeat interval has been set.
     */
    private int hCycle = 30;         //心跳间隔时间
    /**
     * The only instance field without an initializer, so it reads 0 until setChannel is called.
     */
    private int channel;  //设备通道号

    public int getGateID() {
        return gateID;
    }

    public void setGateID(int gateID) {
        this.gateID = gateID;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSimNo() {
        return simNo;
    }

    public void setSimNo(String simNo) {
        this.simNo = simNo;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getGateName() {
        return gateName;
    }

    public void setGateName(String gateName) {
        this.gateName = gateName;
    }

    public int getTempNum() {
        return tempNum;
    }

    public void setTempNum(int tempNum) {
        this.tempNum = tempNum;
    }

    public String getDpName() {
        return dpName;
    }

    public void setDpName(String dpName) {
        this.dpName = dpName;
    }

    public String getGateAddr() {
        return gateAddr;
    }

    public void setGateAddr(String gateAddr) {
        this.gateAddr = gateAddr;
    }

    public String getDpContact() {
        return dpContact;
    }

    public void setDpContact(String dpContact) {
        this.dpContact = dpContact;
    }

    public int getSfVer() {
        return sfVer;
    }

    public void setSfVer(int sfVer) {
        this.sfVer = sfVer;
    }

    public int getHwVer() {
        return hwVer;
    }

    public void setHwVer(int hwVer) {
        this.hwVer = hwVer;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    /**
     * Bean introspection derives the property name hCycle from gethCycle and sethCycle; renaming
     * them to getHCycle and setHCycle would expose the property as HCycle instead.
     */
    public int gethCycle() {
        return hCycle;
    }

    public void sethCycle(int hCycle) {
        this.hCycle = hCycle;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
