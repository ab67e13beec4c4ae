/*
 * Holds one joint-registry record for a list: its id, title, creation time and a status shown as
 * text.
 */
package com.mivator.jiujiugk.bean;

/**
 * 关节登记的一份病历（jointMedicalHistory/list 的一项）：status 为状态文字，如“审核通过”“待审核”
 */
public class ModelJointMedical {
    private int joint_medical_history_id;
    private String title;
    private String created_at;
    private String status;

    public int getJoint_medical_history_id() {
        return joint_medical_history_id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getStatus() {
        return status;
    }
}
