/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.IExtensionModule), which no registry serves: a
 * module that gives the conversation input its plugins and hears the IM's life cycle.
 */
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Registered with RongExtensionManager. RongIM calls onInit at init, onConnect after a connect,
 * onReceivedMessage for each message received and onDisconnect at logout; each RongExtension calls
 * onAttachedToExtension when it shows a conversation and onDetachedFromExtension when it goes.
 */
public interface IExtensionModule {
    void onInit(String appKey);

    void onConnect(String token);

    void onAttachedToExtension(RongExtension extension);

    void onDetachedFromExtension();

    void onReceivedMessage(Message message);

    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);

    List<IEmoticonTab> getEmoticonTabs();

    void onDisconnect();
}
