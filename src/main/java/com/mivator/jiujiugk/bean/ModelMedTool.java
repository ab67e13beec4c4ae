package com.mivator.jiujiugk.bean;

import java.io.Serializable;

/**
 * An orthopaedic tool of "small/returnfu": a web page at src_url; collection is 1 when the user
 * collected it.
 */
public class ModelMedTool implements Serializable {
    private int id;
    private String name;
    private String src_url;
    private int collection;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSrc_url() {
        return src_url;
    }

    public int getCollection() {
        return collection;
    }

    public void setCollection(int collection) {
        this.collection = collection;
    }
}
