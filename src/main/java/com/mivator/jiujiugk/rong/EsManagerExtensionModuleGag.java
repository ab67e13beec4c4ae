/*
 * Supplies the chat input bar's plugins for conversations that should offer the gag action. Every
 * lifecycle override only forwards to DefaultExtensionModule, and the emoticon tabs are the base
 * ones, so the plugin list is the only behaviour changed here.
 */
package com.mivator.jiujiugk.rong;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class EsManagerExtensionModuleGag extends DefaultExtensionModule {

    @Override
    public void onInit(String appKey) {
        super.onInit(appKey);
    }

    @Override
    public void onConnect(String token) {
        super.onConnect(token);
    }

    @Override
    public void onAttachedToExtension(final RongExtension rongExtension) {
        super.onAttachedToExtension(rongExtension);
    }

    @Override
    public void onDetachedFromExtension() {
        super.onDetachedFromExtension();
    }

    @Override
    public void onReceivedMessage(Message message) {
        super.onReceivedMessage(message);
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // Each call builds a new list with new plugin instances and ignores the conversation type.
        // The list holds image, camera, quick reply and PluginGag, in that order, in place of the
        // default module's plugin list.
        ArrayList<IPluginModule> pluginModuleList = new ArrayList<>();
        IPluginModule image = new ImagePlugin();
        IPluginModule pluginCamera = new PluginCamera();
        IPluginModule quickReplyPlugin = new PluginQuickReply();
        IPluginModule pluginGag = new PluginGag();
        pluginModuleList.add(image);
        pluginModuleList.add(pluginCamera);
        pluginModuleList.add(quickReplyPlugin);
        pluginModuleList.add(pluginGag);
        return pluginModuleList;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return super.getEmoticonTabs();
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
    }
}
