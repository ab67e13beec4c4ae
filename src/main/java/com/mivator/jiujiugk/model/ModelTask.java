/*
 * Holds one consultation task and defines equality for it. equals and hashCode both cover only
 * task id, status, creation time, intro, new message count, patient avatar and title. Two tasks
 * that differ only in expired_at, names or order_sn therefore still compare equal, while a change
 * in message count or status makes them unequal. Both methods use the same fields and treat null
 * strings alike, so equal tasks always hash alike.
 */
package com.mivator.jiujiugk.model;

public class ModelTask {
    private int task_id;
    private int doctor_id;
    private int expert_id;
    private int patient_id;
    private String patient_avatar;
    /**
     * Because this count is part of equals and hashCode, a task whose count changes no longer
     * equals its earlier copy and hashes differently. Do not mutate it while the task sits in a
     * hash-based collection.
     */
    private int new_message_count;
    private String title;
    private String created_at; // 开始咨询时间
    private String expired_at; // 结束咨询时间
    private String intro; // 主诉
    private String patient_name;
    private String doctor_name;
    private String expert_name;
    private int status; // 0表示已下单，未开始(未指派，未开始), 1 表示咨询中， 2 表示咨询结束（待评价）， 3 表示已评价; 4 表示已申请
    private String viewed_at; // 查看时间
    private int is_consultation; // 是否是正式会诊（0：试会诊 1：正式会诊） 只有正式会诊才会有诊后报告
    private String order_sn;

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getExpired_at() {
        return expired_at;
    }

    public void setExpired_at(String expired_at) {
        this.expired_at = expired_at;
    }

    public int getExpert_id() {
        return expert_id;
    }

    public void setExpert_id(int expert_id) {
        this.expert_id = expert_id;
    }

    /**
     * All ints start at 0, which for status is the ordered-but-not-started state, and all strings
     * start at null.
     */
    public ModelTask() {

    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public int getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(int patient_id) {
        this.patient_id = patient_id;
    }

    public String getPatient_avatar() {
        return patient_avatar;
    }

    public void setPatient_avatar(String patient_avatar) {
        this.patient_avatar = patient_avatar;
    }

    public int getNew_message_count() {
        return new_message_count;
    }

    public void setNew_message_count(int new_message_count) {
        this.new_message_count = new_message_count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIs_consultation() {
        return is_consultation;
    }

    public void setIs_consultation(int is_consultation) {
        this.is_consultation = is_consultation;
    }

    public String getViewed_at() {
        return viewed_at;
    }

    public void setViewed_at(String viewed_at) {
        this.viewed_at = viewed_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExpert_name() {
        return expert_name;
    }

    public void setExpert_name(String expert_name) {
        this.expert_name = expert_name;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    /**
     * Null or any object that is not a ModelTask returns false, since instanceof fails on both.
     * For example, two tasks with task id 7 and status 1 but message counts 0 and 3 are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        boolean isEquals = false;

        if (obj instanceof ModelTask) {
            ModelTask temp = (ModelTask) obj;
            if ((this.task_id == temp.task_id)
                    && (this.status == temp.status)
                    && (isSame(this.created_at, temp.created_at))
                    && (isSame(this.intro, temp.intro))
                    && (this.new_message_count == temp.new_message_count)
                    && (isSame(this.patient_avatar, temp.patient_avatar))
                    && (isSame(this.title, temp.title))) {
                isEquals = true;
            } else
                isEquals = false;
        } else
            return false;

        return isEquals;
    }

    @Override
    public int hashCode() {
        // Folds the same seven fields as equals with multiplier 31, and a null string contributes
        // 0. For example, task id 1, status 2 and everything else 0 or null gives 1, then 33,
        // 1023, 31713, 983103, 30476193 and finally 944761983. Larger inputs wrap around silently
        // in int arithmetic.
        int result = task_id;
        result = 31 * result + status;
        result = 31 * result + (created_at == null ? 0 : created_at.hashCode());
        result = 31 * result + (intro == null ? 0 : intro.hashCode());
        result = 31 * result + new_message_count;
        result = 31 * result + (patient_avatar == null ? 0 : patient_avatar.hashCode());
        result = 31 * result + (title == null ? 0 : title.hashCode());
        return result;
    }

    /**
     * Compares strings while tolerating null: two nulls match, but a null never matches a
     * non-null.
     */
    private static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

}
