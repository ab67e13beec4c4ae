/*
 * Two private strings exposed only through getters; nothing here assigns them.
 */
package com.mivator.jiujiugk.model;

/**
 * 帮助中心的一条：标题和它的网页地址（list_help.php 的 help 列表）
 */
public class ModelHelp {
    private String title;
    private String nrurl;

    public String getTitle() {
        return title;
    }

    public String getNrurl() {
        return nrurl;
    }
}
