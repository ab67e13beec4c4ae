/*
 * Pairs one hospital's id with its display name for a picker list.
 */
package com.mivator.jiujiugk.bean;

/**
 * 选择医院时列出的一家医院（area/levelList 的等级下的一项）
 */
public class ModelHospitalChoose {
    private int hospital_id;
    private String title;

    public int getHospital_id() {
        return hospital_id;
    }

    public String getTitle() {
        return title;
    }
}
