/*
 * Holds one doctor's id, real name, two counts, and a title with subtitle, each behind a plain
 * getter and setter with no checks. Nothing links count_pending and count_approved; each keeps
 * whatever int it was set to, or 0 if never set.
 */
package com.mivator.jiujiugk.bean;

/**
 * 医生对象
 */
public class ModelDoctor {

    /**
     * doctor_id : 9
     * realname : test test
     * count_pending : 1
     * count_approved : 1
     */

    private int doctor_id;
    private String realname;
    private int count_pending;
    private int count_approved;
    /**
     * title and sub_title are set independently, and either is null until assigned.
     */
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
