/*
 * Holds one hot discussion topic for display, with its name, image, description and two counters.
 */
package com.mivator.jiujiugk.bean;

/**
 * 热议话题：名称、图片、介绍，阅读数（count_du）与讨论数（count_tie）
 */
public class ModelHotDisPart {
    private int id;
    private String hot_name;
    private String img;
    private String describe;
    /**
     * Both counts are strings, so they are shown as sent and need parsing before any arithmetic.
     */
    private String count_du;
    private String count_tie;

    public int getId() {
        return id;
    }

    public String getHot_name() {
        return hot_name;
    }

    public String getImg() {
        return img;
    }

    public String getDescribe() {
        return describe;
    }

    public String getCount_du() {
        return count_du;
    }

    public String getCount_tie() {
        return count_tie;
    }
}
