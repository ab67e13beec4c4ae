/*
 * One type serves two roles: a result decoded from a sign-in QR code, and a row of the local scan
 * history numbered by result_id. It implements Serializable so a whole result can travel in an
 * Intent, and every field is a primitive or a String, so default serialization covers it. Every
 * field except is_pay and pay_type has a setter; those two come only from deserialization.
 */
package com.mivator.jiujiugk.bean;

import java.io.Serializable;

/**
 * 扫码结果：签到二维码里 3DES 加密的报名信息（type_id + id 为会议或研修班，order_id 为报名订单），
 * 也是本地保存的一行扫码记录（result_id 为本地行号）。
 */
public class ModelScanResult implements Serializable {
    private int result_id;
    private int type_id;
    private int id;
    private String order_id;
    private String name;
    private String mobile;
    /**
     * A float, so amounts are held as binary approximations; round when formatting, for example to
     * two decimals.
     */
    private float money_amount;
    /**
     * 1 已缴费
     */
    private int is_pay;
    private String pay_type;

    public int getResult_id() {
        return result_id;
    }

    public void setResult_id(int result_id) {
        this.result_id = result_id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public float getMoney_amount() {
        return money_amount;
    }

    public void setMoney_amount(float money_amount) {
        this.money_amount = money_amount;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public String getPay_type() {
        return pay_type;
    }
}
