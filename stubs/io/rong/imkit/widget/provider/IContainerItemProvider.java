/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.widget.provider.IContainerItemProvider), which no
 * registry serves: how an item of a conversation screen is shown, and the message template that
 * the app registers for a message type of its own (RongIM.registerMessageTemplate).
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    void bindView(View view, int position, T data);

    /**
     * Shows messages whose content is T; the subclass names T in a ProviderTag. The conversation
     * screen makes the item with newView, fills it with bindView, calls onItemClick when it is
     * tapped (and the ConversationBehaviorListener did not take the tap), and the conversation
     * list shows getContentSummary.
     */
    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider<UIMessage> {

        public abstract void bindView(View view, int position, T content, UIMessage message);

        public abstract Spannable getContentSummary(T data);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        @SuppressWarnings("unchecked")
        @Override
        public final void bindView(View view, int position, UIMessage data) {
            bindView(view, position, (T) data.getMessage().getContent(), data);
        }
    }
}
