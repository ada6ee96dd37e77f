package com.telleto.model;

/**
 * @file name : AlaramTypeModel.java
 * @description : 报警查询类型
 */

public class AlaramTypeModel {
}
