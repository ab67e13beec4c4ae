/*
 * Holds one task entry in a message list, filled field by field through setters, and defines value
 * equality over a subset of its fields. equals compares task_id, status, created_at, intro,
 * new_message_count, patient_avatar and title, using the null-aware eq helper for the strings.
 * hashCode mixes only task_id and status, which equals also checks, so equal tasks always hash
 * alike. Fields outside that set, such as order_sn, expired_at, viewed_at and the expert, doctor
 * and patient ids, do not affect equality.
 */
package com.mivator.jiujiugk.bean;

/**
 * 消息列表 对象
 */

public class ModelTask {
    private String order_sn;//任务订单号
    private String expired_at;//任务到期时间
    private int expert_id;//专家id
    private int task_id;//任务id
    private int doctor_id;//医生id
    private int patient_id;//患者id
    private String patient_avatar;//患者头像
    /**
     * Compared in equals, so a task whose unread count changes is no longer equal to its earlier
     * copy, though its hash stays the same.
     */
    private int new_message_count;//消息条数
    private int status;//状态
    private int is_consultation;
    private String viewed_at;//查看时间
    private String created_at;//任务建立时间
    private String intro;//消息题目
    private String title;//任务标题
    private String expert_name;//专家名字
    private String patient_name;//病人名字
    private String doctor_name;//医生名字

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

    @Override
    public boolean equals(Object o) {
        // The same reference returns true at once, with no field checks.
        boolean result=this==o;
        if(result){
            return true;
        }else if(o instanceof ModelTask){
            ModelTask other=(ModelTask) o;
            // The ints task_id and status are checked first, so tasks that differ there return
            // false before any string is touched. Two null strings count as equal; a null on one
            // side only yields false.
            result=(this.task_id==other.task_id)&&(this.status==other.status)&&
                    eq(this.created_at,other.created_at)&&eq(this.intro,other.intro)&&
                    (this.new_message_count==other.new_message_count)&&
                    eq(this.patient_avatar,other.patient_avatar)&&eq(this.title,other.title);
            return result;
        }
        // Reached only for null or a non-ModelTask, since instanceof is false for null, so result
        // is still false here.
        return result;
    }

    @Override
    public int hashCode() {
        // Built only from fields that equals also compares, which keeps equal objects on equal
        // hashes; for task_id 5 and status 2 this gives 31*5+2 = 157. Tasks that differ only in a
        // string field share a hash but are not equal, and int overflow for large ids just wraps,
        // which stays consistent.
        return 31 * task_id + status;
    }

    /**
     * Keeps the equals chain free of NullPointerException when a string field is unset. Non-null
     * values compare by String.equals, so case and content must match exactly.
     */
    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
