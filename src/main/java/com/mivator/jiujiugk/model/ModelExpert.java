/*
 * Plain holder for one expert's profile, with getters and setters only and no validation. Ids,
 * text and addresses are strings, and only level is an int.
 */
package com.mivator.jiujiugk.model;

public class ModelExpert {
	private String group_title;
	private String job_title;
	/**
	 * Held as text; nothing checks that it is a well-formed address, and the same goes for avatar.
	 */
	private String url;
	/**
	 * A string here, while ModelTask holds expert_id as an int, so matching an expert to a task
	 * needs a conversion such as Integer.parseInt. That call throws on non-numeric text.
	 */
	private String expert_id;
	private String realname;
	private String hospitalDepartment;
	private String hospital;
	private String content;
	private String avatar;
	private String speciality;
	/**
	 * Defaults to 0 when unset, and no range is enforced.
	 */
	private int level;
    private String mobile;


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJob_title() {
        return job_title;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public String getGroup_title() {
        return group_title;
    }

    public void setGroup_title(String group_title) {
        this.group_title = group_title;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Declared among the methods rather than with the other fields. Java allows this, and the
     * position has no effect on how the accessors below behave.
     */
    private String work_experience;

    public String getWork_experience() {
        return work_experience;
    }

    public void setWork_experience(String work_experience) {
        this.work_experience = work_experience;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getExpert_id() {
        return expert_id;
    }

    public void setExpert_id(String expert_id) {
        this.expert_id = expert_id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getHospitalDepartment() {
        return hospitalDepartment;
    }

    public void setHospitalDepartment(String hospitalDepartment) {
        this.hospitalDepartment = hospitalDepartment;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
