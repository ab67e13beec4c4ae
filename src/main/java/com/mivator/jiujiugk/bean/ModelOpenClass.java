/*
 * A read-only open class record with getters only, so its values come only from deserialization.
 * It holds two shapes of the same data: list entries fill litpic and zhuanjia, while home-page
 * entries fill small_img and author. A reader must use the pair that matches where the entry came
 * from and should expect the other pair to be null.
 */
package com.mivator.jiujiugk.bean;

/**
 * 公开课：litpic 为封面，zhuanjia/zhicheng/yiyuan 为讲课专家、职称、医院，click 为观看数
 */
public class ModelOpenClass {
    private int id;
    private String title;
    private String litpic;
    private String zhuanjia;
    private String zhicheng;
    private String yiyuan;
    private String notice;
    /**
     * View count as an int; a missing key reads as 0.
     */
    private int click;
    /** the home page's open classes carry their cover and lecturer as small_img and author */
    private String small_img;
    private String author;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLitpic() {
        return litpic;
    }

    public String getZhuanjia() {
        return zhuanjia;
    }

    public String getZhicheng() {
        return zhicheng;
    }

    public String getYiyuan() {
        return yiyuan;
    }

    public String getNotice() {
        return notice;
    }

    public int getClick() {
        return click;
    }

    public String getSmall_img() {
        return small_img;
    }

    public String getAuthor() {
        return author;
    }
}
