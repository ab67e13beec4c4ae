/*
 * Holds one points-mall item for list and detail display.
 */
package com.mivator.jiujiugk.bean;

/**
 * 积分商城的商品：pic 为图片地址，price 为所需积分，details 为 HTML 格式的介绍
 */
public class ModelGoods {
    private int id;
    private String goods_name;
    private String pic;
    /**
     * This price is an int, while the per-spec price in ModelGoodSpec is a string, so the two are
     * handled differently.
     */
    private int price;
    private String details;

    public int getId() {
        return id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getPic() {
        return pic;
    }

    public int getPrice() {
        return price;
    }

    public String getDetails() {
        return details;
    }
}
