/*
 * A tree node of choices. arr nests child options of the same type, so a level can be walked
 * recursively and may be null at a leaf. selected is the only mutable field, and setSelected flips
 * it as boxes are ticked.
 */
package com.mivator.jiujiugk.bean;

import java.util.ArrayList;

/**
 * 选项：治疗方式、诊断、假体品牌/系统、并存疾病、随访进度等；arr 为下一级选项，selected 为多选框中的选中状态
 */
public class ModelOption {
    private int id;
    private String title;
    private ArrayList<ModelOption> arr;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<ModelOption> getArr() {
        return arr;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
