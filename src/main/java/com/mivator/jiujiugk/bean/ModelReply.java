/*
 * A node in a reply thread. data holds child replies of the same type, so the replies under a
 * comment form a tree that can be walked recursively. It has setters for the id, the issuer
 * fields, content, time and data, so a reply can be built or changed in memory. user_id and
 * certi_id have getters only and come only from deserialization.
 */
package com.mivator.jiujiugk.bean;

import java.util.ArrayList;

/**
 * A reply under a comment. issuer/issuer_img are the second-level replier; a third-level reply
 * names its writer in issuer_three/issuer_three_img and the one it answers in issuer. data holds
 * the replies made to this reply.
 */
public class ModelReply {
    private int id;
    private int user_id;
    private int certi_id;
    private String issuer;
    private String issuer_img;
    private String issuer_three;
    private String issuer_three_img;
    private String content;
    private String time;
    /**
     * Null, not empty, when the data carried no replies; getData returns it as is, so check before
     * iterating.
     */
    private ArrayList<ModelReply> data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getCerti_id() {
        return certi_id;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getIssuer_img() {
        return issuer_img;
    }

    public void setIssuer_img(String issuer_img) {
        this.issuer_img = issuer_img;
    }

    public String getIssuer_three() {
        return issuer_three;
    }

    public void setIssuer_three(String issuer_three) {
        this.issuer_three = issuer_three;
    }

    public String getIssuer_three_img() {
        return issuer_three_img;
    }

    public void setIssuer_three_img(String issuer_three_img) {
        this.issuer_three_img = issuer_three_img;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ArrayList<ModelReply> getData() {
        return data;
    }

    /**
     * Stores the caller's list itself without copying it, so later changes to that list also show
     * here.
     */
    public void setData(ArrayList<ModelReply> data) {
        this.data = data;
    }
}
