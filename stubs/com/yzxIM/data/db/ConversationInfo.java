/*
 * Stand-in for the UCS/YZX IM SDK's ConversationInfo, which no registry serves: a conversation
 * with one target, as the IM UI passes it to its message screen.
 */
package com.yzxIM.data.db;

import java.io.Serializable;

public class ConversationInfo implements Serializable {

    private String mTargetId;
    private int mCategoryId;
    private String mConversationTitle;

    public String getTargetId() {
        return mTargetId;
    }

    public void setTargetId(String targetId) {
        mTargetId = targetId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public String getConversationTitle() {
        return mConversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        mConversationTitle = conversationTitle;
    }
}
