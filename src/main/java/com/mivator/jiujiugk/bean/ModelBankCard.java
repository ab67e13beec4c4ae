/*
 * Carries a bank card between screens as a Parcelable: writeToParcel writes the five fields and
 * the Parcel constructor reads them back in the same order.
 */
package com.mivator.jiujiugk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 银行卡（bankcard/cardlist 的一项）：卡号只保留尾号，card_color 由银行名在客户端算出（0 蓝，1 红，2 绿）
 */
public class ModelBankCard implements Parcelable {
    private int id;
    private String bank_name;
    private String card_type;
    private String card_number;
    private int card_color;

    /**
     * Leaves id and card_color at 0 and the strings null until the setters run.
     */
    public ModelBankCard() {
    }

    /**
     * Reads int, string, string, string, int, exactly the order writeToParcel writes; a field
     * added to one must go at the same place in the other, or every later value is read from the
     * wrong slot.
     */
    protected ModelBankCard(Parcel in) {
        id = in.readInt();
        bank_name = in.readString();
        card_type = in.readString();
        card_number = in.readString();
        card_color = in.readInt();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild cards from a Parcel, and
     * arrays of them through newArray.
     */
    public static final Creator<ModelBankCard> CREATOR = new Creator<ModelBankCard>() {
        @Override
        public ModelBankCard createFromParcel(Parcel in) {
            return new ModelBankCard(in);
        }

        @Override
        public ModelBankCard[] newArray(int size) {
            return new ModelBankCard[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, as the card holds no file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(bank_name);
        dest.writeString(card_type);
        dest.writeString(card_number);
        dest.writeInt(card_color);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public int getCard_color() {
        return card_color;
    }

    public void setCard_color(int card_color) {
        this.card_color = card_color;
    }
}
