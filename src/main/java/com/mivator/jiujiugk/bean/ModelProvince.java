/*
 * One row of a province list indexed by letter. Every field has a setter, so rows can be built in
 * memory. Letter header rows keep id 0 and hold the letter as their title, while province rows
 * carry a real id. firstLetter groups rows under their header, and selected marks the chosen row.
 */
package com.mivator.jiujiugk.bean;

/**
 * 省份列表的一行：id > 0 为省份；id 为 0 时是字母标题行，title 即该字母。firstLetter 为拼音首字母
 */
public class ModelProvince {
    private int id;
    private String title;
    private String firstLetter;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
