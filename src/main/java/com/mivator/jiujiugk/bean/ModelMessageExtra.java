package com.mivator.jiujiugk.bean;

/**
 * What a chat message carries in its extra (as JSON): the chat type (-1 a patient's question, 0 an
 * expert consultation, 1 a referral, 2 customer service), who talks about which patient, and
 * the order and its status.
 */
public class ModelMessageExtra {
    private int type;
    private int patient_id;
    private String patient_name;
    private int doctor_id;
    private String doctor_name;
    private int expert_id;
    private String expert_name;
    private String order_sn;
    private String order_status;

    public ModelMessageExtra(int type, int patient_id) {
        this.type = type;
        this.patient_id = patient_id;
    }

    public ModelMessageExtra(int type, int patient_id, String patient_name, int doctor_id, String doctor_name,
                             int expert_id, String expert_name, String order_sn) {
        this(type, patient_id);
        this.patient_name = patient_name;
        this.doctor_id = doctor_id;
        this.doctor_name = doctor_name;
        this.expert_id = expert_id;
        this.expert_name = expert_name;
        this.order_sn = order_sn;
    }

    public int getType() {
        return type;
    }

    public int getPatient_id() {
        return patient_id;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public int getExpert_id() {
        return expert_id;
    }

    public String getOrder_status() {
        return order_status;
    }
}
