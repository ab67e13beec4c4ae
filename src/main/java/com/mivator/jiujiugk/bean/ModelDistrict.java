package com.mivator.jiujiugk.bean;

/**
 * A province, city or district of the "area/*List" routes.
 */
public class ModelDistrict {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
