/*
 * Groups hospitals under one level title and carries a selection flag that the UI toggles, so one
 * instance serves both as data and as menu state.
 */
package com.mivator.jiujiugk.bean;

import java.util.ArrayList;

/**
 * 医院等级菜单（area/levelList）：一级的名称与其下的医院，selected 为界面上的选中状态
 */
public class ModelHospitalMenu {
    private String title;
    private ArrayList<ModelHospitalChoose> items;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public ArrayList<ModelHospitalChoose> getItems() {
        return items;
    }

    public void setItems(ArrayList<ModelHospitalChoose> items) {
        this.items = items;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
