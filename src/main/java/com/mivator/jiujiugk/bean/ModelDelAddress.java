/*
 * Holds one saved shipping address, with numeric region ids alongside their display names. It is
 * Serializable, so it can be put whole into an Intent extra or Bundle.
 */
package com.mivator.jiujiugk.bean;

import java.io.Serializable;

/**
 * 收货地址：name 收件人，iphone 手机号，province、city、district 为地区名称，text 为详细地址
 */
public class ModelDelAddress implements Serializable {
    private int id;
    private String name;
    private String iphone;
    /**
     * The three ids stand for the same regions that the province, city and district names below
     * spell out; with no setters, both sets keep whatever values they were filled with.
     */
    private int province_id;
    private int city_id;
    private int district_id;
    private String province;
    private String city;
    private String district;
    private String text;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIphone() {
        return iphone;
    }

    public int getProvince_id() {
        return province_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public int getDistrict_id() {
        return district_id;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getText() {
        return text;
    }
}
