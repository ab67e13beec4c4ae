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

/**
 * 自定义扩展
 */
public class MyExtensionModule extends DefaultExtensionModule {
    /**
     * 初始化。
     * @param appKey
     */
    @Override
    public void onInit(String appKey) {
        super.onInit(appKey);
    }

    /**
     * 连接。
     * @param token
     */
    @Override
    public void onConnect(String token) {
        super.onConnect(token);
    }

    /**
     * 添加到 Rong 扩展，或者有任何状态的改变之后，Rong 会调用此接口。
     *
     * @param rongExtension {@link io.rong.imkit.RongExtension}
     */
    @Override
    public void onAttachedToExtension(RongExtension rongExtension) {
        super.onAttachedToExtension(rongExtension);
    }

    /**
     * 当 RongExtension 销毁或 RongExtension 中不再包含任何扩展的时候，Rong 会调用此接口。
     */
    @Override
    public void onDetachedFromExtension() {
        super.onDetachedFromExtension();
    }

    /**
     * 当有新消息时，Rong 会调用此接口。
     *
     * @param message 新收到的消息 {@link io.rong.imlib.model.Message}
     */
    @Override
    public void onReceivedMessage(Message message) {
        super.onReceivedMessage(message);
    }

    /**
     *  配置扩展功能数据。
     * @param conversationType
     * @return
     */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        //Return a custom PluginModule list. 返回自定义的 PluginModule 集合。
        //IPluginModule是扩展模块要实现的接口。
        List<IPluginModule> pluginModuleList = new ArrayList<>();
        ImagePlugin image = new ImagePlugin();
        PluginCamera pluginCamera = new PluginCamera();
        PluginQuickReply quickReplyPlugin = new PluginQuickReply();
        pluginModuleList.add(image);
        pluginModuleList.add(pluginCamera);
        pluginModuleList.add(quickReplyPlugin);
        return pluginModuleList;
    }

    /**
     * 配置表情的相关功能，使用默认配置。
     * @return
     */
    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return super.getEmoticonTabs();
    }

    /**
     * 断开连接。
     */
    @Override
    public void onDisconnect() {
        super.onDisconnect();
    }
}
