/*
 * Stand-in for the UCS/YZX IM SDK's ChatMessage, which no registry serves: a text message from
 * one user to another.
 */
package com.yzxIM.data.db;

public class ChatMessage {

    private String mSenderId;
    private String mTargetId;
    private String mContent;

    public String getSenderId() {
        return mSenderId;
    }

    public void setSenderId(String senderId) {
        mSenderId = senderId;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public void setTargetId(String targetId) {
        mTargetId = targetId;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
