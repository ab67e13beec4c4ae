/*
 * The signed-in user's profile: identity, hospital and department, certification state, and
 * consultation and expert prices and durations. The login JSON fills it, and setters can change it
 * afterwards. Not every field has both accessors: user_id, im_token, group_id and service_phone_no
 * have only getters. email, birthday, job_id, hospital_id and hospital_department_id have only
 * setters.
 */
package com.mivator.jiujiugk.bean;

/**
 * 当前登录的用户，由登录接口返回的 json 解析
 */
public class ModelUser {
    private int user_id;
    private String realname;
    private String mobile;
    /**
     * Has no setter, so only a fresh parse of the login data changes it.
     */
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

    private String job_title; // 职称

    public String getJob_title() {
        return job_title;
    }

    public void setIs_joint_reviewer(int is_joint_reviewer) {
        this.is_joint_reviewer = is_joint_reviewer;
    }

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

    private String background; // 个人主页封面

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    private String hospital_department_title; // 科室

    public String getHospital_department_title() {
        return hospital_department_title;
    }

    private int sex; // 1 男，2 女
    /**
     * Ids chosen in pickers go here, while the matching titles are set separately through
     * setHospital_title and the like; keep each id in step with its title.
     */
    private int job_id;
    private int hospital_id;
    private int hospital_department_id;
    private int group_id; // 3 为专家，可设置会诊服务费
    /**
     * Prices are whole yuan and durations whole minutes, as ints; for example, doctor_price 30
     * with doctor_time_length 15 means 30 yuan for a 15-minute consultation.
     */
    private int doctor_price; // 咨询服务费（元/次）
    private int doctor_time_length; // 咨询时长（分钟）
    private int expert_price; // 会诊服务费（元/次）
    private int expert_time_length; // 会诊时长（分钟）
    private String speciality;
    private String work_experience;
    private String signature; // 签名图片地址
    private String email;
    private String birthday;
    private String service_phone_no; // 客服电话

    /**
     * Each setter changes only this object in memory; nothing here saves or sends the change.
     */
    public void setRealname(String realname) { this.realname = realname; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    /**
     * Takes the 0 to 3 codes described on getCerti_id; for example, setting 3 makes the user read
     * as under review.
     */
    public void setCerti_id(int certi_id) { this.certi_id = certi_id; }
    public void setHospital_title(String hospital_title) { this.hospital_title = hospital_title; }
    public void setHospital_department_title(String title) { this.hospital_department_title = title; }
    public void setJob_title(String job_title) { this.job_title = job_title; }
    /**
     * Returns 0 when the key is missing, which is neither of the two codes given on the field.
     */
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public void setJob_id(int job_id) { this.job_id = job_id; }
    public void setHospital_id(int hospital_id) { this.hospital_id = hospital_id; }
    public void setHospital_department_id(int id) { this.hospital_department_id = id; }
    public int getGroup_id() { return group_id; }
    public int getDoctor_price() { return doctor_price; }
    public void setDoctor_price(int doctor_price) { this.doctor_price = doctor_price; }
    public int getDoctor_time_length() { return doctor_time_length; }
    public void setDoctor_time_length(int length) { this.doctor_time_length = length; }
    public int getExpert_price() { return expert_price; }
    public void setExpert_price(int expert_price) { this.expert_price = expert_price; }
    public int getExpert_time_length() { return expert_time_length; }
    public void setExpert_time_length(int length) { this.expert_time_length = length; }
    public String getSpeciality() { return speciality; }
    public void setSpeciality(String speciality) { this.speciality = speciality; }
    public String getWork_experience() { return work_experience; }
    public void setWork_experience(String work_experience) { this.work_experience = work_experience; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public void setEmail(String email) { this.email = email; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getService_phone_no() { return service_phone_no; }
}
