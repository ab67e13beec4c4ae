/*
 * One doctor name offered in the statistics filter.
 */
package com.mivator.jiujiugk.bean;

/**
 * 统计筛选里可选的医生（jointnew/search 的 info 一项）；selected 为本地的选中状态
 */
public class ModelSearchDoctorName {
    private String name;
    /**
     * Transient, so Java serialization and Gson's defaults skip it; a fresh load from the server
     * resets it to false.
     */
    private transient boolean selected;

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
