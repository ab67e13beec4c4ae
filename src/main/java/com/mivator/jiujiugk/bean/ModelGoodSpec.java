/*
 * Describes one purchasable variant of a goods item, with its stock and prices.
 */
package com.mivator.jiujiugk.bean;

/**
 * 商品规格：spec1、spec2 为规格名称，stock 为库存，price 为所需积分，price_rmb 为原价
 */
public class ModelGoodSpec {
    private int id;
    private String spec1;
    private String spec2;
    private int stock;
    /**
     * Both prices are strings while stock is an int, so any arithmetic on a price needs parsing
     * first.
     */
    private String price;
    private String price_rmb;

    public int getId() {
        return id;
    }

    public String getSpec1() {
        return spec1;
    }

    public String getSpec2() {
        return spec2;
    }

    public int getStock() {
        return stock;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_rmb() {
        return price_rmb;
    }
}
