/*
 * A mutable holder for one Polyv video. Unlike most models here, it has a setter for every field,
 * so a parser can fill it one value at a time. keyword has a setter but no getter in this class.
 * It implements Serializable and every field is a String, so default serialization carries the
 * whole object in an Intent extra with no extra code.
 */
package com.mivator.jiujiugk.bean;

import java.io.Serializable;

/**
 * 保利威视视频：视频列表 XML 中的一个 ds 节点（PolyvUtil 解析），Serializable 以便放进 Intent 的 "polyv"
 */
public class ModelPolyvVideo implements Serializable {
    private String vid;
    private String title;
    private String author;
    private String authororg;
    private String videopic;
    private String content;
    private String keyword;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthororg() {
        return authororg;
    }

    public void setAuthororg(String authororg) {
        this.authororg = authororg;
    }

    public String getVideopic() {
        return videopic;
    }

    public void setVideopic(String videopic) {
        this.videopic = videopic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
