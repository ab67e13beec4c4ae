/*
 * Holds one record as plain mutable fields with getters and setters and no logic: text such as
 * title, address, QR code and verification id, a float amount, and int flags and ids. No
 * constructor is declared, so the implicit no-argument one creates an empty instance that the
 * setters then fill. The class does not override equals or hashCode, so two instances compare by
 * identity.
 */
package com.mivator.jiujiugk.bean;

public class ModelTicket {

    /**
     * String fields start as null until set, and the getters return them as they are, so callers
     * must handle null.
     */
    String title;
    String address;
    String imageurl;
    String name;
    String start_time;
    String pay_type;
    String hint;
    /**
     * qr_code and verify_id are stored as plain strings; nothing here decodes or checks them.
     */
    String qr_code;
    String verify_id;
    String jiujiu_mobile;
    String order_sn;
    String doctor_name;
    /**
     * Held as a float, so amounts keep only float precision.
     */
    float money_amount;
    /**
     * Int fields default to 0 when the source never sets them, which cannot be told apart from an
     * explicit zero.
     */
    int order_status;
    int type_id;
    int is_come;
    int id;
    int is_pay;
    int is_end;

    /**
     * id is one of several ints with no range check; any value, including a negative one, is
     * stored.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getJiujiu_mobile() {
        return jiujiu_mobile;
    }

    public void setJiujiu_mobile(String jiujiu_mobile) {
        this.jiujiu_mobile = jiujiu_mobile;
    }

    public int getIs_come() {
        return is_come;
    }

    public void setIs_come(int is_come) {
        this.is_come = is_come;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getMoney_amount() {
        return money_amount;
    }

    public void setMoney_amount(float money_amount) {
        this.money_amount = money_amount;
    }

    public String getVerify_id() {
        return verify_id;
    }

    public void setVerify_id(String verify_id) {
        this.verify_id = verify_id;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(int is_pay) {
        this.is_pay = is_pay;
    }

    public int getIs_end() {
        return is_end;
    }

    public void setIs_end(int is_end) {
        this.is_end = is_end;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }
}
