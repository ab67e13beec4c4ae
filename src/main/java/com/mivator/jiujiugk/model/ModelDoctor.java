/*
 * Plain holder for one doctor entry, with getters and setters only. It is a separate class from
 * the bean package's ModelDoctor that ModelDataDoctor lists.
 */
package com.mivator.jiujiugk.model;

public class ModelDoctor {
    private int doctor_id;
    private String realname;
    /**
     * The pending count and the next field, the approved count, are independent ints that start at
     * 0. Nothing here keeps them consistent with each other.
     */
    private int count_pending;
    private int count_approved;
    private String title;
    private String sub_title;

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public int getCount_pending() {
        return count_pending;
    }

    public void setCount_pending(int count_pending) {
        this.count_pending = count_pending;
    }

    public int getCount_approved() {
        return count_approved;
    }

    public void setCount_approved(int count_approved) {
        this.count_approved = count_approved;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }
}
