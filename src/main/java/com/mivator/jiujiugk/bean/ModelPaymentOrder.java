/*
 * Carries one payment order's fields and lets them cross Android component boundaries as a
 * Parcelable. writeToParcel flattens the sixteen fields in a fixed sequence, and the Parcel
 * constructor reads them back in that same sequence. CREATOR is the entry point the platform calls
 * to rebuild single instances or arrays. The getters and setters only read and assign fields, with
 * no validation.
 */
package com.mivator.jiujiugk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelPaymentOrder implements Parcelable{

    /**
     * Package-private fields; strings default to null and numbers to zero until a setter or the
     * Parcel constructor fills them.
     */
    int id;
    float money_amount;
    String order_id;
    String order_sn;
    String title1;
    String title;
    String time;
    String address;
    String costName;
    String imageurl;
    String zhuban;
    String user_name;
    String user_phone;
    int type_id;
    String created_at;
    String current_time;

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getZhuban() {
        return zhuban;
    }

    public void setZhuban(String zhuban) {
        this.zhuban = zhuban;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public float getMoney_amount() {
        return money_amount;
    }

    public void setMoney_amount(float money_amount) {
        this.money_amount = money_amount;
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCostName() {
        return costName;
    }

    public void setCostName(String costName) {
        this.costName = costName;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * Zero means the parcel carries no file descriptors, which holds because only ints, a float
     * and strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with the Parcel constructor. A Parcel holds no field
        // names, so adding, removing or moving a write without the same change to the reads shifts
        // every later value, for example reading a string where type_id's int was written.
        dest.writeInt(this.id);
        dest.writeFloat(this.money_amount);
        // writeString accepts null and readString returns null for it, so unset strings survive
        // the round trip as null.
        dest.writeString(this.order_id);
        dest.writeString(this.order_sn);
        dest.writeString(this.title1);
        dest.writeString(this.title);
        dest.writeString(this.time);
        dest.writeString(this.address);
        dest.writeString(this.costName);
        dest.writeString(this.imageurl);
        dest.writeString(this.zhuban);
        dest.writeString(this.user_name);
        dest.writeString(this.user_phone);
        dest.writeInt(this.type_id);
        dest.writeString(this.created_at);
        dest.writeString(this.current_time);
    }

    /**
     * The only declared constructor, so no no-argument one exists; it must read exactly the types
     * and order that writeToParcel wrote.
     */
    protected ModelPaymentOrder(Parcel in) {
        this.id = in.readInt();
        this.money_amount = in.readFloat();
        this.order_id = in.readString();
        this.order_sn = in.readString();
        this.title1 = in.readString();
        this.title = in.readString();
        this.time = in.readString();
        this.address = in.readString();
        this.costName = in.readString();
        this.imageurl = in.readString();
        this.zhuban = in.readString();
        this.user_name = in.readString();
        this.user_phone = in.readString();
        this.type_id = in.readInt();
        this.created_at = in.readString();
        this.current_time = in.readString();
    }

    /**
     * The framework looks up a public static field named CREATOR to unparcel this type, so its
     * name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<ModelPaymentOrder> CREATOR = new Parcelable.Creator<ModelPaymentOrder>() {
        @Override
        public ModelPaymentOrder createFromParcel(Parcel source) {
            return new ModelPaymentOrder(source);
        }

        @Override
        public ModelPaymentOrder[] newArray(int size) {
            return new ModelPaymentOrder[size];
        }
    };
}
