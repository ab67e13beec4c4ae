/*
 * Pairs two image strings, little and bigger, with a selection flag, and passes them between
 * components as a Parcelable. Both strings are written and read first, in the same order. The flag
 * travels as one byte, 1 for true and 0 for false, and any nonzero byte reads back as true.
 */
package com.mivator.jiujiugk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelImg implements Parcelable {
    String little;
    String bigger;
    boolean isSelected;

    protected ModelImg(Parcel in) {
        little = in.readString();
        bigger = in.readString();
        isSelected = in.readByte() != 0;
    }

    public static final Creator<ModelImg> CREATOR = new Creator<ModelImg>() {
        @Override
        public ModelImg createFromParcel(Parcel in) {
            return new ModelImg(in);
        }

        @Override
        public ModelImg[] newArray(int size) {
            return new ModelImg[size];
        }
    };

    /**
     * Public no-argument constructor for building instances in code; the Parcel constructor is
     * reached through CREATOR. A new instance has both strings null and isSelected false.
     */
    public ModelImg() {
    }

    public String getLittle() {
        return little;
    }

    public void setLittle(String little) {
        this.little = little;
    }

    public String getBigger() {
        return bigger;
    }

    public void setBigger(String bigger) {
        this.bigger = bigger;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(little);
        dest.writeString(bigger);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
