/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.RongIM), which no registry serves: the IM UI kit's
 * entry point over the in-process RongIMClient, with the members that the app uses.
 * Also used by the stand-in's own screens: getConversationBehaviorListener, getMessageTemplate,
 * getUserInfo, addUserInfoListener/removeUserInfoListener, getContentSummary.
 */
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class RongIM {

    /** Gives the name and portrait of a user id; called off the main thread. */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** Taps on a conversation screen; true when the app handled it. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    /** onSend may change the message before it goes (null: it does not go); onSent after it went. */
    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    /** Why a sent message failed; UNKNOWN for the client's own errors. */
    public enum SentMessageErrorCode {
        NOT_IN_DISCUSSION, NOT_IN_GROUP, NOT_IN_CHATROOM, REJECTED_BY_BLACKLIST, UNKNOWN
    }

    private static final RongIM sInstance = new RongIM();
    private static volatile ConversationBehaviorListener sBehaviorListener;
    private static volatile UserInfoProvider sUserInfoProvider;
    private static volatile RongIMClient.OnReceiveMessageListener sReceiveListener;
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> sTemplates = new ConcurrentHashMap<>();
    private static final Map<String, UserInfo> sUserInfos = new ConcurrentHashMap<>();
    private static final Set<String> sLoading = ConcurrentHashMap.newKeySet();
    private static final List<Runnable> sUserInfoListeners = new CopyOnWriteArrayList<>();

    static {
        // Every received message goes to the extension modules, then to the app's listener.
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
                    module.onReceivedMessage(message);
                }
                RongIMClient.OnReceiveMessageListener listener = sReceiveListener;
                return listener != null && listener.onReceived(message, left);
            }
        });
    }

    private volatile OnSendMessageListener mSendListener;

    private RongIM() {
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    /** Makes the RongContext and lets the extension modules initialise. */
    public static void init(Context context) {
        RongContext rongContext = RongContext.init(context);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onInit(rongContext.getPackageName());
        }
    }

    /** RongIMClient.connect; after a success the extension modules hear onConnect(token). */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                if (callback != null) {
                    callback.onTokenIncorrect();
                }
            }

            @Override
            public void onSuccess(String userId) {
                for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
                    module.onConnect(token);
                }
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        sBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return sBehaviorListener;
    }

    /**
     * The provider is asked once per user id (off the main thread) and its answers are kept in
     * memory, whether or not isCacheUserInfo asks for a lasting cache.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
        sUserInfos.clear();
        sLoading.clear();
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /** The template shows the messages of the type named in its ProviderTag. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        sTemplates.put(tag.messageContent(), provider);
    }

    /** The template registered for this content type, or null. */
    public static IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<?> contentType) {
        return sTemplates.get(contentType);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        mSendListener = listener;
    }

    /**
     * Sends through the client, after the send listener's onSend (a null from it cancels the
     * send); the send listener's onSent then hears how it went, before the callback.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
            final IRongCallback.ISendMessageCallback callback) {
        final OnSendMessageListener listener = mSendListener;
        Message toSend = listener == null ? message : listener.onSend(message);
        if (toSend == null) {
            return;
        }
        RongIMClient.getInstance().sendMessage(toSend, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (callback != null) {
                    callback.onAttached(message);
                }
            }

            @Override
            public void onSuccess(Message message) {
                if (listener != null) {
                    listener.onSent(message, null);
                }
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (listener != null) {
                    listener.onSent(message, SentMessageErrorCode.UNKNOWN);
                }
                if (callback != null) {
                    callback.onError(message, errorCode);
                }
            }
        });
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    /** Disconnects; the extension modules hear onDisconnect. */
    public void logout() {
        RongIMClient.getInstance().logout();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onDisconnect();
        }
    }

    /**
     * The user's info when known; otherwise null, and the provider is asked (once) off the main
     * thread; when it answers, the user info listeners run on the main thread.
     */
    public static UserInfo getUserInfo(final String userId) {
        UserInfo known = userId == null ? null : sUserInfos.get(userId);
        final UserInfoProvider provider = sUserInfoProvider;
        if (known != null || userId == null || provider == null || !sLoading.add(userId)) {
            return known;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UserInfo found;
                try {
                    found = provider.getUserInfo(userId);
                } catch (RuntimeException e) {
                    return;
                }
                if (found != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            sUserInfos.put(userId, found);
                            for (Runnable listener : sUserInfoListeners) {
                                listener.run();
                            }
                        }
                    });
                }
            }
        }, "rong-userinfo").start();
        return null;
    }

    public static void addUserInfoListener(Runnable listener) {
        sUserInfoListeners.add(listener);
    }

    public static void removeUserInfoListener(Runnable listener) {
        sUserInfoListeners.remove(listener);
    }

    /** One line telling what a message carries, as lists and notifications show it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CharSequence getContentSummary(MessageContent content) {
        IContainerItemProvider.MessageProvider template = content == null ? null : sTemplates.get(content.getClass());
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (template != null) {
            return template.getContentSummary(content);
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof VoiceMessage) {
            return "[语音]";
        } else if (content instanceof RichContentMessage) {
            return "[图文]";
        }
        return content == null ? "" : "[消息]";
    }
}
