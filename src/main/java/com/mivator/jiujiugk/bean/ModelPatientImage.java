package com.mivator.jiujiugk.bean;

import java.io.Serializable;

/**
 * One image of a patient's records: img_url, a larger copy url2 when there is one, and a note.
 */
public class ModelPatientImage implements Serializable {
    private String img_url;
    private String url2;
    private String note;

    public String getImg_url() {
        return img_url;
    }

    public String getUrl2() {
        return url2;
    }

    public String getNote() {
        return note;
    }
}
