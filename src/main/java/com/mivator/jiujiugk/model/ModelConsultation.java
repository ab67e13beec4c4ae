/*
 * Plain holder for one consultation order, with getters and setters only. Every field, including
 * the amount and the status, is kept as a string.
 */
package com.mivator.jiujiugk.model;

public class ModelConsultation {
    private String title;
    private String patient_name;
    /**
     * The amount is stored as text, so any arithmetic needs the caller to parse it, and parsing
     * fails on non-numeric input.
     */
    private String order_amount;
    private String order_status;
    private String created_at;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getTitle() {
        return title;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getCreated_at() {
        return created_at;
    }
}
