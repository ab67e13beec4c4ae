/*
 * Holds one follow-up survey entry: an outcome, a description, a share title and image, survey and
 * user ids, a survey time string, a title, and the ints the_over, point and month. It implements
 * Serializable, so a whole instance can go into an Intent extra or a Bundle; every field is a
 * String or an int, and both types serialize. The accessors only read and write fields.
 */
package com.mivator.jiujiugk.bean;

import java.io.Serializable;

public class ModelFollowUp implements Serializable {
    private String outcome;
    private String describe;
    private String share_title;
    private String share_img;
    private int wc_survey_id;
    private int wc_user_id;
    private int the_over;
    private int point;
    /**
     * survey_at is kept as a raw string; this class does no date parsing or format check on it.
     */
    private String survey_at;
    private String title;
    /**
     * month and point are plain ints that default to 0 when never set; no range is enforced here.
     */
    private int month;

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_img() {
        return share_img;
    }

    public void setShare_img(String share_img) {
        this.share_img = share_img;
    }

    public int getWc_survey_id() {
        return wc_survey_id;
    }

    public void setWc_survey_id(int wc_survey_id) {
        this.wc_survey_id = wc_survey_id;
    }

    public int getWc_user_id() {
        return wc_user_id;
    }

    public void setWc_user_id(int wc_user_id) {
        this.wc_user_id = wc_user_id;
    }

    public int getThe_over() {
        return the_over;
    }

    public void setThe_over(int the_over) {
        this.the_over = the_over;
    }

    public String getSurvey_at() {
        return survey_at;
    }

    public void setSurvey_at(String survey_at) {
        this.survey_at = survey_at;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setMonth(int month) {
        this.month = month;
    }

    public int getMonth() {
        return month;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
