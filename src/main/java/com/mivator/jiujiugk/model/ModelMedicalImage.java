package com.mivator.jiujiugk.model;

/**
 * 影像资料: one imaging picture of a patient (medicalImage/list), with its note and the date it was
 * taken.
 */
public class ModelMedicalImage {
    private String img_url;
    private String note;
    private String shoot_at;

    public String getImg_url() {
        return img_url;
    }

    public String getNote() {
        return note;
    }

    public String getShoot_at() {
        return shoot_at;
    }
}
