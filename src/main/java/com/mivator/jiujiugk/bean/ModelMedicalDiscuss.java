/*
 * Models one case-discussion post for lists and detail screens, combining server fields with two
 * flags kept only on the client. Most fields are read-only, but reading has a setter so a shown
 * count can change on the instance. List code toggles selected and showEditMenu to track selection
 * and an open edit menu. Images come two ways: img as plain strings, and the before, now and after
 * groups as ModelPostImg lists.
 */
package com.mivator.jiujiugk.bean;

import java.util.ArrayList;

/**
 * 病例研讨的帖子（type_id 为 3 时是热议话题下的讨论）：作者、标题与内容、阅读/评论/点赞数、
 * 精华/置顶/收藏/点赞标记、病例各项（主诉、现病史、检查、诊断、讨论、备注）和图片。
 * selected 与 showEditMenu 只在本地列表中使用
 */
public class ModelMedicalDiscuss {
    private int id;
    private int user_id;
    private int certi_id;
    private int room_id;
    private int type_id;
    /**
     * is_essence, is_up, is_collect and is_praise are int flags with no setters, so changing one
     * on screen does not update this object.
     */
    private int is_essence;
    private int is_up;
    private int is_collect;
    private int is_praise;
    private int patient_age;
    private int patient_sex;
    private String user_img;
    private String user_name;
    private String job_title;
    private String time;
    private String title;
    private String content;
    /**
     * The three counters are strings, so they are shown as sent and must be parsed before any
     * arithmetic.
     */
    private String reading;
    private String discuss_count;
    private String praise;
    private String label;
    /**
     * label_id is a string beside the label text, unlike the int ids elsewhere in this class.
     */
    private String label_id;
    private String diagnose;
    private String complaint;
    private String inspect;
    private String discuss;
    private String note;
    private String hpi;
    /**
     * img holds bare image strings, while the three ModelPostImg lists split the case images into
     * before, now and after groups.
     */
    private ArrayList<String> img;
    private ArrayList<ModelPostImg> before_img;
    private ArrayList<ModelPostImg> now_img;
    private ArrayList<ModelPostImg> after_img;
    private boolean selected;
    private boolean showEditMenu;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getCerti_id() {
        return certi_id;
    }

    public int getRoom_id() {
        return room_id;
    }

    public int getType_id() {
        return type_id;
    }

    public int getIs_essence() {
        return is_essence;
    }

    public int getIs_up() {
        return is_up;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public int getIs_praise() {
        return is_praise;
    }

    public int getPatient_age() {
        return patient_age;
    }

    public int getPatient_sex() {
        return patient_sex;
    }

    public String getUser_img() {
        return user_img;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getJob_title() {
        return job_title;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getReading() {
        return reading;
    }

    public String getDiscuss_count() {
        return discuss_count;
    }

    public String getPraise() {
        return praise;
    }

    public String getLabel() {
        return label;
    }

    public String getLabel_id() {
        return label_id;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public String getComplaint() {
        return complaint;
    }

    public String getInspect() {
        return inspect;
    }

    public String getDiscuss() {
        return discuss;
    }

    public String getNote() {
        return note;
    }

    public String getHpi() {
        return hpi;
    }

    public ArrayList<String> getImg() {
        return img;
    }

    public ArrayList<ModelPostImg> getBefore_img() {
        return before_img;
    }

    public ArrayList<ModelPostImg> getNow_img() {
        return now_img;
    }

    public ArrayList<ModelPostImg> getAfter_img() {
        return after_img;
    }

    /**
     * The only setter for a server field, so a screen can update the reading count shown without
     * reloading the post.
     */
    public void setReading(String reading) {
        this.reading = reading;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * selected and showEditMenu start false for every post; only these setters change them.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShowEditMenu() {
        return showEditMenu;
    }

    public void setShowEditMenu(boolean showEditMenu) {
        this.showEditMenu = showEditMenu;
    }
}
