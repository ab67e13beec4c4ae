package com.mivator.jiujiugk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A system message: the JSON in the extra of a TextMessage that the sender "玖玖骨科" sends over
 * Rong IM, and a row of the system message list. Parcelable, because a notification click brings
 * it back under the extra "msg".
 */
public class ModelRongMsg implements Parcelable {

    /**
     * The id of what the message is about (a notice, an order, a post), depending on type.
     */
    int id;
    /**
     * 0 a notice; 1, 2, 3 and 11 are shown as notifications; 2 a paid order; 10 a ticket state
     * change; 11 a reply to a studio post comment.
     */
    int type;
    String title;
    /**
     * Not in the extra: set from the TextMessage's own content.
     */
    String content;
    String time;
    /**
     * 1 when the message was opened (read).
     */
    int is_open;
    /**
     * The new ticket state of a type 10 message; 1 means used.
     */
    int state;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public int getIs_open() {
        return is_open;
    }

    public void setIs_open(int is_open) {
        this.is_open = is_open;
    }

    public int getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back in this exact order.
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.time);
        dest.writeInt(this.is_open);
        dest.writeInt(this.state);
    }

    protected ModelRongMsg(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.time = in.readString();
        this.is_open = in.readInt();
        this.state = in.readInt();
    }

    public static final Creator<ModelRongMsg> CREATOR = new Creator<ModelRongMsg>() {
        @Override
        public ModelRongMsg createFromParcel(Parcel source) {
            return new ModelRongMsg(source);
        }

        @Override
        public ModelRongMsg[] newArray(int size) {
            return new ModelRongMsg[size];
        }
    };
}
