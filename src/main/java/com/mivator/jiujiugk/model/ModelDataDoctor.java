/*
 * One page of doctor results: it adds an item list to whatever ModelDataPage carries.
 */
package com.mivator.jiujiugk.model;

import com.mivator.jiujiugk.bean.ModelDoctor;

import java.util.List;

public class ModelDataDoctor extends ModelDataPage {
    /**
     * The element type is the bean package's ModelDoctor, not the ModelDoctor in this package.
     */
    private List<ModelDoctor> items;

    public List<ModelDoctor> getItems() {
        return items;
    }

    public void setItems(List<ModelDoctor> items) {
        this.items = items;
    }
}
