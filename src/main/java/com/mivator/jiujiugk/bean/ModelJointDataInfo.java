/*
 * Holds one row of the joint data statistics: a label and its record count.
 */
package com.mivator.jiujiugk.bean;

/**
 * 关节数据统计的一行：title 为项目名（为空时是分隔行），number 为病历数
 */
public class ModelJointDataInfo {
    private String title;
    private int number;

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }
}
