/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.model.UIMessage), which no registry serves: a
 * message as a conversation screen shows it, handed to message templates.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage {

    private final Message message;

    public UIMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
