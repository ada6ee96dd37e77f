/*
 * Holds one version record (ID, level, upload time and unique key) as a Serializable bean whose
 * fields are public, so the getters and setters are optional and code may read or write the fields
 * directly.
 */
package com.telleto.model;

import java.io.Serializable;

/**
 * 版本模型
 */
public class Ver implements Serializable {

    public int verID;         /* 唯一索引ID */
    public int verLevel;      /* 版本级别 */
    public String uptTime;    /* 时间 */
    public String verKey;     /* 文件标识唯一，GUID */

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

    /**
     * Quotes the two String fields so an empty uptTime or verKey shows as '' instead of vanishing
     * from the output.
     */
    @Override
    public String toString() {
        return "Ver{" +
                "verID=" + verID +
                ", verLevel=" + verLevel +
                ", uptTime='" + uptTime + '\'' +
                ", verKey='" + verKey + '\'' +
                '}';
    }
}
