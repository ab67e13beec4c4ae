package com.mivator.jiujiugk.bean;

/**
 * A custom form item (title and content) that a publisher adds to a form.
 */
public class ModelOtherForm {
    private String title;
    private String content;

    public ModelOtherForm(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
