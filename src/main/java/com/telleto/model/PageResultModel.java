/*
 * Carries the paging state of a query result: the current page number, the total page count and
 * the records per page. The ints default to 0, so an instance that was never filled reports page 0
 * of 0.
 */
package com.telleto.model;

import java.io.Serializable;

/**
 * @file name : PageResultModel.java
 * @description : 分页查询结果通用model
 */

public class PageResultModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int indexPg;//当前页码
    private int totPg;//总页数
    private int cntPerPg;//每页记录数

    public int getIndexPg() {
        return indexPg;
    }

    public void setIndexPg(int indexPg) {
        this.indexPg = indexPg;
    }

    public int getTotPg() {
        return totPg;
    }

    public void setTotPg(int totPg) {
        this.totPg = totPg;
    }

    public int getCntPerPg() {
        return cntPerPg;
    }

    public void setCntPerPg(int cntPerPg) {
        this.cntPerPg = cntPerPg;
    }
}
