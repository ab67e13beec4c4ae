package com.mivator.jiujiugk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A meeting as the meeting lists, the home page and the sign-up screen read it (Gson fills the
 * fields by their JSON keys). Parcelable, because ActivityMeetingSignUp gets it as an Intent extra.
 */
public class ModelMeeting implements Parcelable {

    int id;
    String name;
    String img;
    String dahuizhuxi;
    String address;
    String remarks;
    String start_time;
    /**
     * 1 when the meeting passed review; read only in the list of meetings the user published.
     */
    int is_check;
    /**
     * 1 when the user collected the meeting.
     */
    int collect;
    /**
     * 0 when a paid meeting can only be paid offline.
     */
    int is_pay;
    float money_amount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getDahuizhuxi() {
        return dahuizhuxi;
    }

    public String getAddress() {
        return address;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getStart_time() {
        return start_time;
    }

    public int getIs_check() {
        return is_check;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public float getMoney_amount() {
        return money_amount;
    }

    public void setMoney_amount(float money_amount) {
        this.money_amount = money_amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back in this exact order.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.img);
        dest.writeString(this.dahuizhuxi);
        dest.writeString(this.address);
        dest.writeString(this.remarks);
        dest.writeString(this.start_time);
        dest.writeInt(this.is_check);
        dest.writeInt(this.collect);
        dest.writeInt(this.is_pay);
        dest.writeFloat(this.money_amount);
    }

    protected ModelMeeting(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.img = in.readString();
        this.dahuizhuxi = in.readString();
        this.address = in.readString();
        this.remarks = in.readString();
        this.start_time = in.readString();
        this.is_check = in.readInt();
        this.collect = in.readInt();
        this.is_pay = in.readInt();
        this.money_amount = in.readFloat();
    }

    public static final Creator<ModelMeeting> CREATOR = new Creator<ModelMeeting>() {
        @Override
        public ModelMeeting createFromParcel(Parcel source) {
            return new ModelMeeting(source);
        }

        @Override
        public ModelMeeting[] newArray(int size) {
            return new ModelMeeting[size];
        }
    };
}
