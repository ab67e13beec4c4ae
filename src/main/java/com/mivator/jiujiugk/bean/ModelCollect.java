/*
 * One favourites entry of any kind, read-only through getters: the shared fields first, then
 * groups that each belong to one type_id, so a getter from another kind's group has no meaning for
 * this entry.
 */
package com.mivator.jiujiugk.bean;

import java.util.ArrayList;

/**
 * 收藏列表的一项：type_id 1 研修班，2 会议，0 病例帖子；各类只用到自己的字段
 */
public class ModelCollect {
    private int id;
    /**
     * Chooses which field group a caller should read; the value is passed through as given.
     */
    private int type_id;
    private String title;
    private String name;
    private String img;
    private String time;
    private String address;
    // 研修班
    private String keshi;
    private String zhicheng;
    private String jsb_type;
    /**
     * is_hot and is_end are ints, not booleans, and are returned unchanged.
     */
    private int is_hot;
    private int is_end;
    // 会议
    private String remarks;
    // 病例帖子
    private int user_id;
    private int certi_id;
    private String content;
    private int read_count;
    private int comment_count;
    /**
     * getImgs returns this list itself, so a caller's change to it changes this entry.
     */
    private ArrayList<String> imgs;
    private int bl_type;

    public int getId() {
        return id;
    }

    public int getType_id() {
        return type_id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public String getKeshi() {
        return keshi;
    }

    public String getZhicheng() {
        return zhicheng;
    }

    public String getJsb_type() {
        return jsb_type;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public int getIs_end() {
        return is_end;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getCerti_id() {
        return certi_id;
    }

    public String getContent() {
        return content;
    }

    public int getRead_count() {
        return read_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    /**
     * 0 普通，1 免费会诊，3 热议
     */
    public int getBl_type() {
        return bl_type;
    }
}
