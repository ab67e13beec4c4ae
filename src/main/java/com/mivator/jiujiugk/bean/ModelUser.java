package com.mivator.jiujiugk.bean;

/**
 * 当前登录的用户，由登录接口返回的 json 解析
 */
public class ModelUser {
    private int user_id;
    private String realname;
    private String mobile;
    private String im_token;
    private String hospital_title;
    private int is_joint_reviewer;

    public int getUser_id() {
        return user_id;
    }

    public String getRealname() {
        return realname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIm_token() {
        return im_token;
    }

    public String getHospital_title() {
        return hospital_title;
    }

    /**
     * 1 为关节登记的审核人，0 为普通医生
     */
    public int getIs_joint_reviewer() {
        return is_joint_reviewer;
    }

    // posts, comments, the publish menu and the rich-text editor
    private String avatar;
    private int certi_id;

    public String getAvatar() {
        return avatar;
    }

    /**
     * 医师认证：0 未认证，1 已通过，2 未通过，3 审核中
     */
    public int getCerti_id() {
        return certi_id;
    }

    // tab lists, search, user info
    private String background; // 个人主页封面

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    // the publish forms
    private String hospital_department_title; // 科室

    public String getHospital_department_title() {
        return hospital_department_title;
    }
}
