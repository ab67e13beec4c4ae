/*
 * Stand-in for the UCS/YZX IM SDK's IMManager, which no registry serves. No network: the
 * messages of every user stay in this process (the stand-in's server). A message that the
 * signed-in user sends is kept and handed back to the MessageListener as sent; a message
 * addressed to the signed-in user is handed to the listener as received. Listeners hear on the
 * main thread.
 * Stand-in-only member, for runs and tests: deliver(message), a message from another user
 * reaching the server.
 */
package com.yzxIM;

import android.content.Context;

import com.welrato.data.UserData;
import com.welrato.listener.ISdkStatusListener;
import com.welrato.listener.ListenerDispatcher;
import com.yzxIM.data.CategoryId;
import com.yzxIM.data.db.ChatMessage;
import com.yzxIM.data.db.ConversationInfo;
import com.yzxIM.listener.MessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IMManager {

    private static IMManager sInstance;
    private static final List<ChatMessage> sMessages = Collections.synchronizedList(new ArrayList<ChatMessage>());
    private static volatile MessageListener sMessageListener;

    public static synchronized IMManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IMManager();
        }
        return sInstance;
    }

    public void setISdkStatusListener(ISdkStatusListener listener) {
        ListenerDispatcher.getInstance().setSdkStatusListener(listener);
    }

    public void setSendMsgListener(MessageListener listener) {
        sMessageListener = listener;
    }

    /** Sends the message from the signed-in user; false when nobody is signed in. */
    public boolean sendMessage(final ChatMessage message) {
        if (!UserData.loginFlag) {
            return false;
        }
        message.setSenderId(UserData.getUserId());
        ListenerDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MessageListener listener = sMessageListener;
                if (listener != null) {
                    listener.onSendMsgRespone(message);
                }
            }
        });
        deliver(message);
        return true;
    }

    public static void deliver(final ChatMessage message) {
        sMessages.add(message);
        if (!message.getTargetId().equals(UserData.getUserId())) {
            return;
        }
        ListenerDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MessageListener listener = sMessageListener;
                if (listener != null) {
                    listener.onReceiveMessage(Collections.singletonList(message));
                }
            }
        });
    }

    /** The signed-in user's messages with that user, oldest first. */
    public List<ChatMessage> getMessages(String peerId) {
        List<ChatMessage> found = new ArrayList<>();
        for (ChatMessage message : snapshot()) {
            if (peerId.equals(peerOf(message))) {
                found.add(message);
            }
        }
        return found;
    }

    /** One personal conversation for each user whom the signed-in user has messages with. */
    public List<ConversationInfo> getConversationList() {
        Map<String, ConversationInfo> conversations = new LinkedHashMap<>();
        for (ChatMessage message : snapshot()) {
            String peerId = peerOf(message);
            if (peerId != null && !conversations.containsKey(peerId)) {
                ConversationInfo info = new ConversationInfo();
                info.setTargetId(peerId);
                info.setCategoryId(CategoryId.PERSONAL.ordinal());
                info.setConversationTitle(peerId);
                conversations.put(peerId, info);
            }
        }
        return new ArrayList<>(conversations.values());
    }

    /** The other side of a message of the signed-in user, else null. */
    private static String peerOf(ChatMessage message) {
        String me = UserData.getUserId();
        if (me == null) {
            return null;
        }
        if (me.equals(message.getSenderId())) {
            return message.getTargetId();
        }
        return me.equals(message.getTargetId()) ? message.getSenderId() : null;
    }

    private static List<ChatMessage> snapshot() {
        synchronized (sMessages) {
            return new ArrayList<>(sMessages);
        }
    }
}
