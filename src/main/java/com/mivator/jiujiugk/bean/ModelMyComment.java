/*
 * A read-only record of one comment the user made and the case it belongs to. There is no
 * constructor or setter, so deserialization sets every value and screens read them only through
 * the getters. The issuer fields describe who wrote the comment, the by_ fields describe whom it
 * answers, and the medical_ fields summarise the case that id and type_id point to.
 */
package com.mivator.jiujiugk.bean;

import java.util.ArrayList;

/**
 * 一条评论及其所评的病例：issuer 为评论者，by_name/by_id 为被回复的人，comments 为下方引用的内容，
 * medical_* 为病例的图、作者、内容；id 与 type_id 指向病例（type_id 3 为热议）
 */
public class ModelMyComment {
    private int id;
    private int type_id;
    private String issuer;
    private String issuer_avatar;
    private int certi_id;
    private String time;
    private String content;
    private String by_name;
    private int by_id;
    private String comments;
    private ArrayList<String> img;
    private String medical_img;
    private String medical_author;
    private String medical_content;

    public int getId() {
        return id;
    }

    public int getType_id() {
        return type_id;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getIssuer_avatar() {
        return issuer_avatar;
    }

    public int getCerti_id() {
        return certi_id;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getBy_name() {
        return by_name;
    }

    public int getBy_id() {
        return by_id;
    }

    public String getComments() {
        return comments;
    }

    public ArrayList<String> getImg() {
        // Returns the list itself, which is null when the data had no img, unlike
        // ModelPatientImages.getImages, so check before iterating.
        return img;
    }

    public String getMedical_img() {
        return medical_img;
    }

    public String getMedical_author() {
        return medical_author;
    }

    public String getMedical_content() {
        return medical_content;
    }
}
