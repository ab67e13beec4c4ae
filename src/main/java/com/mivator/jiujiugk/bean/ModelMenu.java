/*
 * Serves two menu sources with one class: local menus set id, img and text through setters, while
 * the server's part tags also carry image, count and describe.
 */
package com.mivator.jiujiugk.bean;

/**
 * 菜单项：本地菜单用 img（图标资源 id）和 text；病例研讨的部位标签来自服务器，另有 image（图片地址）、
 * count（病例数）和 describe（介绍）
 */
public class ModelMenu {
    private int id;
    /**
     * img is an int resource id and image a URL string, held as separate fields.
     */
    private int img;
    private String text;
    private String image;
    private int count;
    private String describe;
    private boolean hide;
    private boolean activated;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public int getCount() {
        return count;
    }

    public String getDescribe() {
        return describe;
    }

    /**
     * hide has no setter, so a menu built through the setters always reports false.
     */
    public boolean isHide() {
        return hide;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }
}
