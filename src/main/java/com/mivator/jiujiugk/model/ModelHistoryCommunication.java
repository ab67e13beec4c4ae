package com.mivator.jiujiugk.model;

/**
 * 历史沟通记录: one past consultation between the doctor and a patient (patient/medicalRecord).
 */
public class ModelHistoryCommunication {
    private String title;
    private String intro;
    private String created_at;

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getCreated_at() {
        return created_at;
    }
}
