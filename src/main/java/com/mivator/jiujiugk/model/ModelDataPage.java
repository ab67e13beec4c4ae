/*
 * Holds a paged result's page count, read only through getPageCount.
 */
package com.mivator.jiujiugk.model;

/**
 * 分页列表的基类；子类带它的 items
 */
public class ModelDataPage {
    private int page_count;

    public int getPageCount() {
        return page_count;
    }
}
