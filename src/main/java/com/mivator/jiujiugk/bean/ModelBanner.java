/*
 * Holds a banner's two addresses, read-only through getters, with no setters.
 */
package com.mivator.jiujiugk.bean;

/**
 * 轮播图：img 为图片地址，url 为点击后打开的网页（可为空）
 */
public class ModelBanner {
    private String img;
    private String url;

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
