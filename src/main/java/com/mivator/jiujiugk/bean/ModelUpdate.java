/*
 * A read-only version-check answer, filled by deserialization.
 */
package com.mivator.jiujiugk.bean;

/**
 * 版本检查（user/mustupdate）：status 0 不需更新，1 可更新，2 强制更新
 */
public class ModelUpdate {
    private int status;
    private String title;
    private String content;
    private String url;

    /**
     * A missing key reads as 0, which means no update is needed.
     */
    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
