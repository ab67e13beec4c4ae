/*
 * One home-page recommendation with getters and setters only. ListenerScrollImageOnClick uses its
 * type id to pick the screen to open on tap, and its rec id to choose between a list screen and a
 * single record.
 */
package com.mivator.jiujiugk.model;

public class ModelHomeRecommend {
    /**
     * The click listener's switch handles only the values 1 to 5; any other type id makes a tap do
     * nothing.
     */
    public static final int TYPE_WEB = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_TECH = 3;
    public static final int TYPE_CLASS = 4;
    public static final int TYPE_MEETING = 5;

    private int type_id;
    private String img_url;
    private String src_url;
    /**
     * -1 means the section's entry screen; for meetings, any other value is passed as the "id"
     * extra to the detail screen.
     */
    private int rec_id;
    private String savedName; // 保存在服务器上的图片的名字
    private int isDeleteImg;

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getSrc_url() {
        return src_url;
    }

    public void setSrc_url(String src_url) {
        this.src_url = src_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public int getRec_id() {
        return rec_id;
    }

    public void setRec_id(int rec_id) {
        this.rec_id = rec_id;
    }

    public String getSavedName() {
        return savedName;
    }

    public void setSavedName(String savedName) {
        this.savedName = savedName;
    }

    public int getIsDeleteImg() {
        return isDeleteImg;
    }

    public void setIsDeleteImg(int isDeleteImg) {
        this.isDeleteImg = isDeleteImg;
    }
}
