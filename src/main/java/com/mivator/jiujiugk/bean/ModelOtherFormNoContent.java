/*
 * Holds three strings, title, content_iv and content_code, which the only constructor requires, so
 * every instance gets all three passed in, though any of them may be null. The setters can replace
 * each one afterward.
 */
package com.mivator.jiujiugk.bean;

public class ModelOtherFormNoContent {
    private String title;
    private String content_iv;
    private String content_code;

    public ModelOtherFormNoContent(String title, String content_iv, String content_code) {
        this.title = title;
        this.content_iv = content_iv;
        this.content_code = content_code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent_iv() {
        return content_iv;
    }

    public void setContent_iv(String content_iv) {
        this.content_iv = content_iv;
    }

    public String getContent_code() {
        return content_code;
    }

    public void setContent_code(String content_code) {
        this.content_code = content_code;
    }
}
