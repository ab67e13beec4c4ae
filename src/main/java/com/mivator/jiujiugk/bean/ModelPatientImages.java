/*
 * One dated group of patient images, filled by deserialization.
 */
package com.mivator.jiujiugk.bean;

import java.util.ArrayList;

/**
 * 一个日期下的一组患者图片（影像资料或医院病历）：time 为日期，images 为当天的图片
 */
public class ModelPatientImages {
    private String time;
    private ArrayList<ModelPatientImage> images;

    public String getTime() {
        return time;
    }

    public ArrayList<ModelPatientImage> getImages() {
        // Returns a new empty list when the field is null, so callers can iterate without a check;
        // items added to that fallback list are lost because it is not stored.
        return images == null ? new ArrayList<ModelPatientImage>() : images;
    }
}
