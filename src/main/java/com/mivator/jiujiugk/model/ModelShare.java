/*
 * Share payload whose fields are public and also have setters, so callers may assign either way;
 * it has no getters.
 */
package com.mivator.jiujiugk.model;

/**
 * 分享内容：链接、标题和图片
 */
public class ModelShare {
    public String url;
    public String title;
    public String img;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
