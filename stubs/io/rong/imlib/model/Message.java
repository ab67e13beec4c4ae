/*
 * Stand-in for the Rong IM SDK (io.rong.imlib.model.Message), which no registry serves: a
 * received or sent message, with only the members that the app uses. The app's receiver hands it
 * on in an Intent under "message".
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message: who sent it and what it carries.
 */
public class Message implements Parcelable {

    private String senderUserId;
    private MessageContent content;

    /**
     * The user id of the sender.
     */
    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(senderUserId);
        dest.writeParcelable(content, flags);
    }

    protected Message(Parcel in) {
        senderUserId = in.readString();
        content = in.readParcelable(MessageContent.class.getClassLoader());
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
