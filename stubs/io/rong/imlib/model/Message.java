/*
 * Stand-in for the Rong IM SDK (io.rong.imlib.model.Message), which no registry serves: a
 * received or sent message, with only the members that the app uses. The app's receiver hands it
 * on in an Intent under "message".
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message: where it goes (conversation type and target id), who sent it, what it carries, and
 * how its sending went.
 */
public class Message implements Parcelable {

    /** How the sending of a message went; a received message is RECEIVED. */
    public enum SentStatus {
        SENDING, FAILED, SENT, RECEIVED
    }

    private int messageId;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String senderUserId;
    private MessageContent content;
    private String extra;
    private SentStatus sentStatus;
    private long sentTime;

    private Message() {
    }

    /**
     * A message to targetId (a user id for PRIVATE, else a group or room id), not yet sent.
     */
    public static Message obtain(String targetId, Conversation.ConversationType conversationType,
            MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = conversationType;
        message.content = content;
        return message;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * The user id of the sender.
     */
    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    /** An extra string kept with the message on this device only. */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageId);
        dest.writeString(conversationType == null ? null : conversationType.name());
        dest.writeString(targetId);
        dest.writeString(senderUserId);
        dest.writeParcelable(content, flags);
        dest.writeString(extra);
        dest.writeString(sentStatus == null ? null : sentStatus.name());
        dest.writeLong(sentTime);
    }

    protected Message(Parcel in) {
        messageId = in.readInt();
        String type = in.readString();
        conversationType = type == null ? null : Conversation.ConversationType.valueOf(type);
        targetId = in.readString();
        senderUserId = in.readString();
        content = in.readParcelable(MessageContent.class.getClassLoader());
        extra = in.readString();
        String status = in.readString();
        sentStatus = status == null ? null : SentStatus.valueOf(status);
        sentTime = in.readLong();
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
