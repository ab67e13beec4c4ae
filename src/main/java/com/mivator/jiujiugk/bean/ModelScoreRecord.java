/*
 * One read-only points-exchange order, filled by deserialization.
 */
package com.mivator.jiujiugk.bean;

/**
 * 积分兑换记录：status 0 等待发货，1 已发货，其它为订单已结束；text 为收货地址
 */
public class ModelScoreRecord {
    private String order_sn;
    /**
     * Only 0 and 1 have their own meaning; any other value counts as finished, so a switch should
     * handle 0, 1 and a default.
     */
    private int status;
    private String goods_name;
    /**
     * A String, so it is shown as given and must be parsed before any arithmetic.
     */
    private String goods_price;
    private String text;
    private String express_sn;
    private String express_name;

    public String getOrder_sn() {
        return order_sn;
    }

    public int getStatus() {
        return status;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public String getText() {
        return text;
    }

    public String getExpress_sn() {
        return express_sn;
    }

    public String getExpress_name() {
        return express_name;
    }
}
