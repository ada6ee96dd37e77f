/*
 * Describes the newest app release: the same ID, level, time and key as Ver, plus a file name and
 * a file size. Unlike Ver it is not Serializable, and its fields start with defaults, so a fresh
 * instance reports ID and level 0 and an empty key and file name, while uptTime stays null until
 * set. The fields are public, so the setters can be bypassed.
 */
package com.telleto.model;

/**
 * App最新版本模型
 */
public class Version {

    public int verID = 0;         /* 软件、升级唯一ID号 */
    public int verLevel = 0;      /* 版本等级(唯一) */
    public String uptTime;        /* 上传时间*/
    public String verKey = "";    /* 唯一标识KEY */
    public String fileName = "";  /* 最新文件名 */
    /**
     * Has no initializer, so the size reads 0.0 until setFileM is called.
     */
    public double fileM;          /* 文件大小 */


    public double getFileM() {
        return fileM;
    }

    public void setFileM(double fileM) {
        this.fileM = fileM;
    }

    public int getVerID() {
        return verID;
    }

    public void setVerID(int verID) {
        this.verID = verID;
    }

    public int getVerLevel() {
        return verLevel;
    }

    public void setVerLevel(int verLevel) {
        this.verLevel = verLevel;
    }

    public String getUptTime() {
        return uptTime;
    }

    public void setUptTime(String uptTime) {
        this.uptTime = uptTime;
    }

    public String getVerKey() {
        return verKey;
    }

    public void setVerKey(String verKey) {
        this.verKey = verKey;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "Version{" +
                "verID=" + verID +
                ", verLevel=" + verLevel +
                ", uptTime='" + uptTime + '\'' +
                ", verKey='" + verKey + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileM=" + fileM +
                '}';
    }
}
