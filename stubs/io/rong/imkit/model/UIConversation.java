/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.model.UIConversation), which no registry serves: a
 * conversation as the conversation list shows it, with only the members that the app uses.
 */
package io.rong.imkit.model;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * Built from a Conversation: its title and icon are the other user's name and portrait (known
 * through the user info provider) for a private chat, else the target id. There are no drafts
 * and no gathered conversations here.
 */
public class UIConversation {

    private final Conversation conversation;
    private final String title;
    private final Uri iconUrl;

    public UIConversation(Conversation conversation) {
        this.conversation = conversation;
        UserInfo info = conversation.getConversationType() == Conversation.ConversationType.PRIVATE
                ? RongIM.getUserInfo(conversation.getTargetId()) : null;
        this.title = info != null && info.getName() != null ? info.getName() : conversation.getTargetId();
        this.iconUrl = info == null ? null : info.getPortraitUri();
    }

    public String getConversationSenderId() {
        return conversation.getSenderUserId();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public String getDraft() {
        return null;
    }

    public String getUIConversationTitle() {
        return title;
    }

    public MessageContent getMessageContent() {
        return conversation.getLatestMessage();
    }

    public boolean getConversationGatherState() {
        return false;
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    /** Whether the conversation has unread messages. */
    public boolean getExtraFlag() {
        return conversation.getUnreadMessageCount() > 0;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    /** What the latest message carries, in one line. */
    public Spannable getConversationContent() {
        return new SpannableString(RongIM.getContentSummary(conversation.getLatestMessage()));
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }
}
