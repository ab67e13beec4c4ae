/*
 * Describes a jump target: an int type_id, a source url string, a record id and an optional extra
 * string. The public constants name the type_id values 1 through 27 with no gaps, so code that
 * compares type_id can use a name instead of a number. Instances are plain mutable holders. The
 * three-argument constructor sets every field except extra, which stays null until setExtra is
 * called.
 */
package com.mivator.jiujiugk.bean;

public class ModelJump {
    /**
     * These values are compared as plain ints. A new constant needs a number not already in use,
     * because two names sharing a value could not be told apart.
     */
    public static final int TYPE_WEB = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_TECH = 3;
    public static final int TYPE_CLASS = 4;
    public static final int TYPE_MEETING = 5;
    public static final int TYPE_JOINT_REGISTER = 6;
    public static final int TYPE_CONSULTATION = 7;
    public static final int TYPE_SHARE_QRCODE = 8;
    public static final int TYPE_MED_TOOL = 9;
    public static final int TYPE_ORTHER = 10;
    public static final int TYPE_MEETING_IMG = 11;
    public static final int TYPE_Expert_Studio = 12;
    public static final int TYPE_Post = 13;
    public static final int TYPE_MEDICAL_DIS = 14;
    public static final int TYPE_MEDICAL_DIS_PART = 15;
    public static final int TYPE_MEDICAL_DIS_HOT_DIS = 16;
    public static final int TYPE_MEDICAL_DIS_HOT_DIS_PART = 17;
    public static final int TYPE_USER_INFO = 18;
    public static final int TYPE_ACTIVITY = 19;
    public static final int TYPE_ARTICAL = 20;
    public static final int TYPE_FOLLOW_UP = 21;
    public static final int TYPE_PATIENT_COM = 22;
    public static final int TYPT_PERSONAL_INFO = 23;
    public static final int TYPE_AUTH = 24;
    public static final int TYPE_SYSTEM_MSG = 25;
    public static final int TYPE_INTEGRAL_MALL = 26;
    public static final int TYPE_COMMODITY_INFO = 27;

    /**
     * If the no-argument constructor is used and no setter is called, type_id stays 0, which
     * matches none of the constants above.
     */
    private int type_id;
    private String src_url;
    private int rec_id;
    private String extra;

    public ModelJump() {

    }

    public ModelJump(int type_id, String src_url, int rec_id) {
        this.type_id = type_id;
        this.src_url = src_url;
        this.rec_id = rec_id;
    }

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

    public int getRec_id() {
        return rec_id;
    }

    public void setRec_id(int rec_id) {
        this.rec_id = rec_id;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
