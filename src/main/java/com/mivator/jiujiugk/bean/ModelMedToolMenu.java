package com.mivator.jiujiugk.bean;

import java.util.ArrayList;

/**
 * A tool category of "small/returnfu" with its tools; selected marks the category shown.
 */
public class ModelMedToolMenu {
    private String name;
    private ArrayList<ModelMedTool> items;
    private boolean selected;

    public String getName() {
        return name;
    }

    public ArrayList<ModelMedTool> getItems() {
        return items;
    }

    public void setItems(ArrayList<ModelMedTool> items) {
        this.items = items;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
