/*
 * Stand-in for the Rong IM SDK (io.rong.imlib.RongIMClient), which no registry serves. There is no
 * network: the "server" is this process. It keeps the tokens that it issued and the user who holds
 * each, connects the holder of a token, keeps each user's conversations and messages in memory,
 * and hands a message addressed to the connected user to the registered receive listener.
 * Stand-in-only members, for runs and tests:
 * - issueToken(userId): the token of that user (made on first asking), to connect with;
 * - deliver(message): a message from another user (message.getSenderUserId()) reaches the
 *   connected user, as if it came over the network;
 * - setMessageRouting(routing): the app's server, which the IM server hands each message that it
 *   delivers (sender, receiver and the content's JSON), as Rong's message routing does.
 * Also used by the stand-in's own screens: getConversationList, getMessages, getUnreadCount,
 * clearMessagesUnreadStatus, getCurrentUserId, addChangeListener/removeChangeListener.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * The IM client. Callbacks and listeners run on the main thread, after the call that caused them
 * has returned.
 */
public class RongIMClient {

    /** Why a call failed. */
    public enum ErrorCode {
        NOT_CONNECTED(1001, "not connected"),
        PARAMETER_ERROR(1002, "parameter error"),
        MESSAGE_TYPE_NOT_REGISTERED(1003, "message type not registered");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** onSuccess with the user id of the token's holder, or onTokenIncorrect. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    /** onSuccess or onError with the message id. */
    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left how many received messages are still to come in this batch (always 0 here)
         */
        boolean onReceived(Message message, int left);
    }

    /** One conversation of one user. */
    private static class Record {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;

        Record(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        Conversation snapshot() {
            return new Conversation(type, targetId, unread,
                    messages.isEmpty() ? null : messages.get(messages.size() - 1));
        }
    }

    private static final RongIMClient sInstance = new RongIMClient();
    private static final Map<String, String> sTokenUsers = new ConcurrentHashMap<>();
    private static final Map<String, String> sUserTokens = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends MessageContent>> sTypes = new ConcurrentHashMap<>();
    private static volatile OnReceiveMessageListener sReceiveListener;
    private static volatile MessageRouting sRouting;

    /** The app's server side: hears of each message that the IM server delivers. */
    public interface MessageRouting {
        void onRouted(String fromUserId, String toUserId, String contentJson);
    }

    public static void setMessageRouting(MessageRouting routing) {
        sRouting = routing;
    }

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(VoiceMessage.class);
        registerMessageType(RichContentMessage.class);
    }

    /** user id -> (conversation key -> conversation) */
    private final Map<String, Map<String, Record>> mStores = new HashMap<>();
    private final List<Runnable> mChangeListeners = new CopyOnWriteArrayList<>();
    private volatile String mUserId;
    private int mNextMessageId = 1;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    /** The token of userId: the one made on first asking, then the same one. */
    public static synchronized String issueToken(String userId) {
        String token = sUserTokens.get(userId);
        if (token == null) {
            token = UUID.randomUUID().toString();
            sUserTokens.put(userId, token);
            sTokenUsers.put(token, userId);
        }
        return token;
    }

    /**
     * Connects the holder of the token: onSuccess(userId), or onTokenIncorrect for an empty token
     * or one that this server did not issue (the user connected before stays connected).
     */
    public static RongIMClient connect(String token, final ConnectCallback callback) {
        final String userId = TextUtils.isEmpty(token) ? null : sTokenUsers.get(token);
        if (userId != null) {
            sInstance.mUserId = userId;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (userId != null) {
                    sInstance.notifyChanged();
                }
                if (callback != null) {
                    if (userId != null) {
                        callback.onSuccess(userId);
                    } else {
                        callback.onTokenIncorrect();
                    }
                }
            }
        });
        return sInstance;
    }

    /** Disconnects: nothing is sent or received until the next connect. */
    public void logout() {
        mUserId = null;
        post(new Runnable() {
            @Override
            public void run() {
                notifyChanged();
            }
        });
    }

    /** The connected user's id, or null. */
    public String getCurrentUserId() {
        return mUserId;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    /**
     * Lets this content type be sent and received. It needs a MessageTag and a constructor that
     * takes the bytes of encode().
     */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        try {
            type.getConstructor(byte[].class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " has no constructor (byte[])", e);
        }
        sTypes.put(tag.value(), type);
    }

    /**
     * Sends content to targetId; the callback hears the message id.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
            String pushContent, String pushData, final SendMessageCallback callback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        if (callback != null) {
                            callback.onSuccess(message.getMessageId());
                        }
                    }

                    @Override
                    public void onError(Message message, ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onError(message.getMessageId(), errorCode);
                        }
                    }
                });
    }

    /**
     * Sends the message from the connected user: it is kept in its conversation (when its type's
     * flag says so), then SENT. A PRIVATE message to the connected user also reaches the receive
     * listener. It fails (FAILED, not kept) when nobody is connected, when it has no target or
     * content, or when its content type is not registered.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
            final IRongCallback.ISendMessageCallback callback) {
        final String userId = mUserId;
        ErrorCode error = null;
        final MessageContent wire;
        if (userId == null) {
            error = ErrorCode.NOT_CONNECTED;
            wire = null;
        } else if (message.getConversationType() == null || TextUtils.isEmpty(message.getTargetId())
                || message.getContent() == null) {
            error = ErrorCode.PARAMETER_ERROR;
            wire = null;
        } else {
            wire = transmit(message.getContent());
            if (wire == null) {
                error = ErrorCode.MESSAGE_TYPE_NOT_REGISTERED;
            }
        }
        if (error != null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            final ErrorCode failure = error;
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(message, failure);
                    }
                }
            });
            return;
        }
        synchronized (this) {
            message.setMessageId(mNextMessageId++);
            message.setSenderUserId(userId);
            message.setSentTime(System.currentTimeMillis());
            message.setSentStatus(Message.SentStatus.SENDING);
            if (isFlagged(wire, 1)) {
                record(userId, message.getConversationType(), message.getTargetId()).messages.add(message);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAttached(message);
                }
                message.setSentStatus(Message.SentStatus.SENT);
                notifyChanged();
                if (callback != null) {
                    callback.onSuccess(message);
                }
                if (message.getConversationType() == Conversation.ConversationType.PRIVATE
                        && message.getTargetId().equals(mUserId)) {
                    Message received = Message.obtain(userId, message.getConversationType(), wire);
                    received.setSenderUserId(userId);
                    received.setSentStatus(Message.SentStatus.RECEIVED);
                    received.setSentTime(message.getSentTime());
                    received.setMessageId(message.getMessageId());
                    hand(received);
                }
            }
        });
    }

    /**
     * Stand-in only: the message, from message.getSenderUserId(), reaches the connected user. A
     * PRIVATE message goes to the conversation with its sender; others to their target (group or
     * room). It is kept and counted unread as its type's flag says, then handed to the receive
     * listener, on the main thread.
     */
    public static void deliver(Message message) {
        final String userId = sInstance.mUserId;
        if (userId == null) {
            throw new IllegalStateException("nobody is connected");
        }
        MessageContent wire = transmit(message.getContent());
        if (wire == null) {
            throw new IllegalArgumentException("message type not registered: " + message.getContent());
        }
        Conversation.ConversationType type = message.getConversationType() == null
                ? Conversation.ConversationType.PRIVATE : message.getConversationType();
        String target = type == Conversation.ConversationType.PRIVATE ? message.getSenderUserId()
                : message.getTargetId();
        MessageRouting routing = sRouting;
        if (routing != null) {
            routing.onRouted(message.getSenderUserId(), userId, new String(wire.encode(), StandardCharsets.UTF_8));
        }
        final Message received = Message.obtain(target, type, wire);
        received.setSenderUserId(message.getSenderUserId());
        received.setSentStatus(Message.SentStatus.RECEIVED);
        received.setSentTime(System.currentTimeMillis());
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (sInstance) {
                    received.setMessageId(sInstance.mNextMessageId++);
                    if (isFlagged(received.getContent(), 1)) {
                        Record record = sInstance.record(userId, received.getConversationType(),
                                received.getTargetId());
                        record.messages.add(received);
                        if (isFlagged(received.getContent(), 2)) {
                            record.unread++;
                        }
                    }
                }
                sInstance.notifyChanged();
                sInstance.hand(received);
            }
        });
    }

    /** The connected user's conversations that hold messages, the latest first. */
    public synchronized List<Conversation> getConversationList() {
        List<Record> records = new ArrayList<>();
        if (mUserId != null && mStores.containsKey(mUserId)) {
            for (Record record : mStores.get(mUserId).values()) {
                if (!record.messages.isEmpty()) {
                    records.add(record);
                }
            }
        }
        Collections.sort(records, new Comparator<Record>() {
            @Override
            public int compare(Record a, Record b) {
                return Long.compare(last(b).getSentTime(), last(a).getSentTime());
            }
        });
        List<Conversation> list = new ArrayList<>();
        for (Record record : records) {
            list.add(record.snapshot());
        }
        return list;
    }

    /** The messages of one conversation of the connected user, the oldest first. */
    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        Record record = find(type, targetId);
        return record == null ? new ArrayList<Message>() : new ArrayList<>(record.messages);
    }

    public synchronized int getUnreadCount(Conversation.ConversationType type, String targetId) {
        Record record = find(type, targetId);
        return record == null ? 0 : record.unread;
    }

    /** Marks the conversation read; true when it had unread messages. */
    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            Record record = find(type, targetId);
            if (record == null || record.unread == 0) {
                return false;
            }
            record.unread = 0;
        }
        post(new Runnable() {
            @Override
            public void run() {
                notifyChanged();
            }
        });
        return true;
    }

    /** Runs on the main thread after every change of connection, conversations or messages. */
    public void addChangeListener(Runnable listener) {
        mChangeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        mChangeListeners.remove(listener);
    }

    private void hand(Message received) {
        OnReceiveMessageListener listener = sReceiveListener;
        if (listener != null) {
            listener.onReceived(received, 0);
        }
    }

    private void notifyChanged() {
        for (Runnable listener : mChangeListeners) {
            listener.run();
        }
    }

    private Record find(Conversation.ConversationType type, String targetId) {
        Map<String, Record> store = mUserId == null ? null : mStores.get(mUserId);
        return store == null ? null : store.get(type + ":" + targetId);
    }

    private Record record(String userId, Conversation.ConversationType type, String targetId) {
        Map<String, Record> store = mStores.get(userId);
        if (store == null) {
            store = new LinkedHashMap<>();
            mStores.put(userId, store);
        }
        Record record = store.get(type + ":" + targetId);
        if (record == null) {
            record = new Record(type, targetId);
            store.put(type + ":" + targetId, record);
        }
        return record;
    }

    private static Message last(Record record) {
        return record.messages.get(record.messages.size() - 1);
    }

    /** The content as it arrives at the other end (encoded, then decoded), or null if unregistered. */
    private static MessageContent transmit(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        Class<? extends MessageContent> type = tag == null ? null : sTypes.get(tag.value());
        if (type == null) {
            return null;
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) content.encode());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isFlagged(MessageContent content, int bit) {
        return (content.getClass().getAnnotation(MessageTag.class).flag() & bit) != 0;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
