/*
 * Carries one record's fields, including title, type, timing, image, price, doctor details and
 * several int flags, and makes them Parcelable so they can travel in Intents or Bundles.
 * writeToParcel emits all eighteen fields in one fixed mix of ints, strings and a float, and the
 * Parcel constructor reads the same sequence back. CREATOR is what the platform calls to rebuild
 * instances. The accessors only read and assign.
 */
package com.mivator.jiujiugk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelTechnology implements Parcelable {

    /**
     * Package-private fields with default values, null for strings and zero for numbers, until
     * set.
     */
    int id;
    String title;
    String type;
    int is_pay;
    int issign;
    String list_note;
    int is_hot;
    int is_end;
    String s_title;
    String start_time;
    String small_img;
    float money_amount;
    String doctor_name;
    String zhicheng;
    String hospital;
    String keshi;
    /**
     * Declared late but parcelled after keshi, together with collect; what must match is its
     * position in the write and read sequences, not its place in the declarations.
     */
    int is_check;
    int collect;

    public int getIs_check() {
        return is_check;
    }

    public void setIs_check(int is_check) {
        this.is_check = is_check;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(int is_pay) {
        this.is_pay = is_pay;
    }

    public float getMoney_amount() {
        return money_amount;
    }

    public void setMoney_amount(float money_amount) {
        this.money_amount = money_amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIssign() {
        return issign;
    }

    public void setIssign(int issign) {
        this.issign = issign;
    }

    public String getList_note() {
        return list_note;
    }

    public void setList_note(String list_note) {
        this.list_note = list_note;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public int getIs_end() {
        return is_end;
    }

    public void setIs_end(int is_end) {
        this.is_end = is_end;
    }

    public String getS_title() {
        return s_title;
    }

    public void setS_title(String s_title) {
        this.s_title = s_title;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getSmall_img() {
        return small_img;
    }

    public void setSmall_img(String small_img) {
        this.small_img = small_img;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getZhicheng() {
        return zhicheng;
    }

    public void setZhicheng(String zhicheng) {
        this.zhicheng = zhicheng;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getKeshi() {
        return keshi;
    }

    public void setKeshi(String keshi) {
        this.keshi = keshi;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so zero is the right content mask.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write's type and position must mirror the constructor's read at the same step.
        // Swapping, say, is_pay and list_note on one side only makes readInt consume string data
        // and makes every later field come back wrong.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.type);
        dest.writeInt(this.is_pay);
        dest.writeInt(this.issign);
        dest.writeString(this.list_note);
        dest.writeInt(this.is_hot);
        dest.writeInt(this.is_end);
        dest.writeString(this.s_title);
        dest.writeString(this.start_time);
        dest.writeString(this.small_img);
        // writeFloat must pair with readFloat; using writeDouble on one side would change the byte
        // width and misalign everything after it.
        dest.writeFloat(this.money_amount);
        dest.writeString(this.doctor_name);
        dest.writeString(this.zhicheng);
        dest.writeString(this.hospital);
        dest.writeString(this.keshi);
        dest.writeInt(this.is_check);
        dest.writeInt(this.collect);
    }

    /**
     * The only declared constructor, so instances are built only from a Parcel, here or through
     * subclasses and same-package code; strings written as null come back as null.
     */
    protected ModelTechnology(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.type = in.readString();
        this.is_pay = in.readInt();
        this.issign = in.readInt();
        this.list_note = in.readString();
        this.is_hot = in.readInt();
        this.is_end = in.readInt();
        this.s_title = in.readString();
        this.start_time = in.readString();
        this.small_img = in.readString();
        this.money_amount = in.readFloat();
        this.doctor_name = in.readString();
        this.zhicheng = in.readString();
        this.hospital = in.readString();
        this.keshi = in.readString();
        this.is_check = in.readInt();
        this.collect = in.readInt();
    }

    /**
     * Must stay a public static final field named CREATOR, which is how the Parcelable machinery
     * finds the factory for this type.
     */
    public static final Creator<ModelTechnology> CREATOR = new Creator<ModelTechnology>() {
        @Override
        public ModelTechnology createFromParcel(Parcel source) {
            return new ModelTechnology(source);
        }

        @Override
        public ModelTechnology[] newArray(int size) {
            return new ModelTechnology[size];
        }
    };
}
