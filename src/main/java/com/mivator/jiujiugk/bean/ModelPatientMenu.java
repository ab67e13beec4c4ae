/*
 * Holds one menu entry as plain mutable state: a title, a numeric id, an int image value, a point
 * count, a description and a selection flag. Each value is read and written through a matching
 * getter and setter with no checks.
 */
package com.mivator.jiujiugk.bean;

/**
 * 菜单实体类
 */

public class ModelPatientMenu {
    private String title_name;
    private int title_id;
    private int img;
    private int point_num;
    /**
     * Starts false, as unset ints start at 0 and strings at null; isSelected and setSelected are
     * its accessors.
     */
    private boolean isSelected;
    private String title_describe;

    public String getTitle_name() {
        return title_name;
    }

    public void setTitle_name(String title_name) {
        this.title_name = title_name;
    }

    public int getTitle_id() {
        return title_id;
    }

    public void setTitle_id(int title_id) {
        this.title_id = title_id;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public int getPoint_num() {
        return point_num;
    }

    public void setPoint_num(int point_num) {
        this.point_num = point_num;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getTitle_describe() {
        return title_describe;
    }

    public void setTitle_describe(String title_describe) {
        this.title_describe = title_describe;
    }
}
