/*
 * Read-only holder of an order id, an order number string and a type, exposed through getters
 * only.
 */
package com.mivator.jiujiugk.bean;

public class ModelFinishOrder {
    int order_id;
    String order_sn;
    int type;

    public int getOrder_id() {
        return order_id;
    }

    public int getType() {
        return type;
    }

    public String getOrder_sn() {
        return order_sn;
    }
}
