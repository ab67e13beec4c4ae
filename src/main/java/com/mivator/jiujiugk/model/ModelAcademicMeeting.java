/*
 * Serializable data holder for one academic meeting record, with getters and setters only and no
 * logic. The id and ifcheck are ints; every other field is a string. Implementing Serializable
 * lets a whole instance be written out, and since all fields are strings or ints, each field
 * serializes as is.
 */
package com.mivator.jiujiugk.model;

import java.io.Serializable;

public class ModelAcademicMeeting implements Serializable {
    /**
     * The int id defaults to 0 when the source supplies none, so 0 cannot be told apart from a
     * missing id here.
     */
    private int id;
    private String hyname;
    private String hyzhuban;
    /**
     * Times are kept as raw strings; no parsing or format check happens in this class, so callers
     * that compare or sort them must parse first.
     */
    private String hytime;
    private String hyshoufei;
    private String hyaddress;
    private String hyjianjie;
    private String hyfuzeren;
    private String hyfzerendh;
    private String hyfuzerenemail;
    private String tjtime;
    /**
     * The only flag stored as an int; it is 0 until set.
     */
    private int ifcheck;
    private String hytupian;
    private String chengbanfang;
    private String dahuizhuxi;
    /**
     * This field and the next are kept as strings rather than booleans or ints, so callers test
     * their text.
     */
    private String shifoubaoming;
    private String shifoujieshu;
    private String hyfenxiang;

    /**
     * Getters and setters store and return references directly, with no null checks, trimming or
     * validation.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIfcheck() {
        return ifcheck;
    }

    public void setIfcheck(int ifcheck) {
        this.ifcheck = ifcheck;
    }

    public String getHyname() {
        return hyname;
    }

    public void setHyname(String hyname) {
        this.hyname = hyname;
    }

    public String getHyzhuban() {
        return hyzhuban;
    }

    public void setHyzhuban(String hyzhuban) {
        this.hyzhuban = hyzhuban;
    }

    public String getHytime() {
        return hytime;
    }

    public void setHytime(String hytime) {
        this.hytime = hytime;
    }

    public String getHyshoufei() {
        return hyshoufei;
    }

    public void setHyshoufei(String hyshoufei) {
        this.hyshoufei = hyshoufei;
    }

    public String getHyaddress() {
        return hyaddress;
    }

    public void setHyaddress(String hyaddress) {
        this.hyaddress = hyaddress;
    }

    public String getHyjianjie() {
        return hyjianjie;
    }

    public void setHyjianjie(String hyjianjie) {
        this.hyjianjie = hyjianjie;
    }

    public String getHyfuzeren() {
        return hyfuzeren;
    }

    public void setHyfuzeren(String hyfuzeren) {
        this.hyfuzeren = hyfuzeren;
    }

    public String getHyfzerendh() {
        return hyfzerendh;
    }

    public void setHyfzerendh(String hyfzerendh) {
        this.hyfzerendh = hyfzerendh;
    }

    public String getHyfuzerenemail() {
        return hyfuzerenemail;
    }

    public void setHyfuzerenemail(String hyfuzerenemail) {
        this.hyfuzerenemail = hyfuzerenemail;
    }

    public String getTjtime() {
        return tjtime;
    }

    public void setTjtime(String tjtime) {
        this.tjtime = tjtime;
    }

    public String getHytupian() {
        return hytupian;
    }

    public void setHytupian(String hytupian) {
        this.hytupian = hytupian;
    }

    public String getChengbanfang() {
        return chengbanfang;
    }

    public void setChengbanfang(String chengbanfang) {
        this.chengbanfang = chengbanfang;
    }

    public String getDahuizhuxi() {
        return dahuizhuxi;
    }

    public void setDahuizhuxi(String dahuizhuxi) {
        this.dahuizhuxi = dahuizhuxi;
    }

    public String getShifoubaoming() {
        return shifoubaoming;
    }

    public void setShifoubaoming(String shifoubaoming) {
        this.shifoubaoming = shifoubaoming;
    }

    public String getShifoujieshu() {
        return shifoujieshu;
    }

    public void setShifoujieshu(String shifoujieshu) {
        this.shifoujieshu = shifoujieshu;
    }

    public String getHyfenxiang() {
        return hyfenxiang;
    }

    public void setHyfenxiang(String hyfenxiang) {
        this.hyfenxiang = hyfenxiang;
    }
}
