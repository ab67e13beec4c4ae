/*
 * Holds one medical history record as text: record, doctor and expert ids with their names, a
 * title, a complaint, past history, a report, and creation and update time strings. All eleven
 * fields are Strings, ids included, so callers compare ids as strings, not numbers, and a missing
 * value is null rather than 0. The setters and getters only store and return values, with no
 * validation or parsing.
 */
package com.mivator.jiujiugk.bean;

public class ModelMedicalHistory {

    private String medical_history_id;
    private String doctor_id;
    private String doctor;
    private String expert_id;
    private String expert;
    private String title;
    private String complaint;
    private String past_history;
    private String report;
    /**
     * created_at and updated_at are raw strings. Sorting by time needs parsing outside this class,
     * since string order only matches time order for a fixed, zero-padded format.
     */
    private String created_at;
    private String updated_at;

    public void setMedical_history_id(String medical_history_id) {
        this.medical_history_id = medical_history_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public void setExpert_id(String expert_id) {
        this.expert_id = expert_id;
    }

    public void setExpert(String expert) {
        this.expert = expert;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setComplaint(String complaint) {
        this.complaint = complaint;
    }

    public void setPast_history(String past_history) {
        this.past_history = past_history;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getMedical_history_id() {
        return medical_history_id;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getExpert_id() {
        return expert_id;
    }

    public String getExpert() {
        return expert;
    }

    public String getTitle() {
        return title;
    }

    public String getComplaint() {
        return complaint;
    }

    public String getPast_history() {
        return past_history;
    }

    public String getReport() {
        return report;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
