/*
 * Pairs a label's id with its display name.
 */
package com.mivator.jiujiugk.bean;

/**
 * 标签：id 与名称
 */
public class ModelLabel {
    private int id;
    private String label_name;

    public int getId() {
        return id;
    }

    public String getLabel_name() {
        return label_name;
    }
}
