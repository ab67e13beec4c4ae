/*
 * One quick-reply phrase, readable only through getters and passed between screens as a
 * Parcelable.
 */
package com.mivator.jiujiugk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 快捷回复（常用语）：quickReply/list 的一项。Parcelable，因为选中或要修改的一项放在 Intent 里传递。
 */
public class ModelQuickReply implements Parcelable {
    private int id;
    private String content;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id and then content; the Parcel constructor must read them back in this same
        // order.
        dest.writeInt(this.id);
        dest.writeString(this.content);
    }

    /**
     * Protected, so code outside the package gets instances through deserialization or CREATOR
     * rather than by construction.
     */
    protected ModelQuickReply(Parcel in) {
        this.id = in.readInt();
        this.content = in.readString();
    }

    /**
     * The framework looks this field up by name when unparcelling; without it, reading the extra
     * fails.
     */
    public static final Creator<ModelQuickReply> CREATOR = new Creator<ModelQuickReply>() {
        @Override
        public ModelQuickReply createFromParcel(Parcel source) {
            return new ModelQuickReply(source);
        }

        @Override
        public ModelQuickReply[] newArray(int size) {
            return new ModelQuickReply[size];
        }
    };
}
