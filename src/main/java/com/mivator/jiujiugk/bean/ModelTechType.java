/*
 * One read-only training-class type shown in the picker.
 */
package com.mivator.jiujiugk.bean;

/**
 * 研修班类型（发布研修班时选择），Gson 按 json 的键填充
 */
public class ModelTechType {

    private int id;
    private String title;
    /**
     * 类型说明，选中后显示在类型下方
     */
    private String details;
    /**
     * 1 为收费类型：开课时间、地点、费用必填
     */
    private int is_pay;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    /**
     * Compare to exactly 1; any other value, including 0 from a missing key, means a free type
     * whose time, place and fee stay optional.
     */
    public int getIs_pay() {
        return is_pay;
    }
}
