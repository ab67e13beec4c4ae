/*
 * A read-only video entry with getters only, so its values come only from deserialization. The
 * speaker is described by three separate strings: author, job and hospital.
 */
package com.mivator.jiujiugk.bean;

/**
 * 视频：small_img 为封面，videost 为视频图，author/job/hospital 为讲者信息，type_title 为分类名
 */
public class ModelVideo {
    private int id;
    private String name;
    private String title;
    private String small_img;
    private String videost;
    private String author;
    private String job;
    private String hospital;
    /**
     * Category text, separate from the numeric type that picks the switcher label.
     */
    private String type_title;
    /** 1 学术, otherwise 会议 (the home video switcher's label) */
    private int type;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getSmall_img() {
        return small_img;
    }

    public String getVideost() {
        return videost;
    }

    public String getAuthor() {
        return author;
    }

    public String getJob() {
        return job;
    }

    public String getHospital() {
        return hospital;
    }

    public String getType_title() {
        return type_title;
    }

    /**
     * 0 from a missing key falls under the 会议 label, as does every value other than 1.
     */
    public int getType() {
        return type;
    }
}
