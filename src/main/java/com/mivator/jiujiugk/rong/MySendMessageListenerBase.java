/*
 * Base send listener that stamps an extra string, supplied by subclasses through getExtra, onto
 * each outgoing message before it is sent. The extra is set on the message and also on the content
 * when that content is a text, image, voice or rich-content message. After sending, the status and
 * content type are inspected without further effect, and false is returned so the SDK's default
 * handling continues.
 */
package com.mivator.jiujiugk.rong;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * 自定义消息发送监听器
 */
public abstract class MySendMessageListenerBase implements RongIM.OnSendMessageListener{
    /**
     * 消息被发送前该回调被执行。
     * @param message 消息内容。
     * @return 消息内容。
     */
    @Override
    public Message onSend(Message message) {
        // A null extra leaves the message untouched; an empty string is still written.
        String extra = getExtra();
        if (extra != null){
            message.setExtra(extra);
            // The extra is also written on the content, because each content type below carries
            // its own extra field; other content types get only the message-level value.
            MessageContent messageContent = message.getContent();
            if (messageContent instanceof TextMessage) { //文本消息
                TextMessage textMessage = (TextMessage) messageContent;
                textMessage.setExtra(extra);
            } else if (messageContent instanceof ImageMessage) { //图片消息
                ImageMessage imageMessage = (ImageMessage) messageContent;
                imageMessage.setExtra(extra);
            } else if (messageContent instanceof VoiceMessage) { //语音消息
                VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                voiceMessage.setExtra(extra);
            } else if (messageContent instanceof RichContentMessage) { //图文消息
                RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                richContentMessage.setExtra(extra);
            }
        }
        // The same Message instance is returned, changed in place, so the SDK sends it with the
        // extra attached.
        return message;
    }

    /**
     * Called once per outgoing message; returning null turns off stamping for that send.
     */
    protected abstract String getExtra();

    /**
     * 消息在 UI 展示后执行
     *
     * @param message 消息实体
     * @param errorCode  错误码
     * @return 未拦截走默认逻辑返回 false
     */
    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {

        if (message.getSentStatus() == Message.SentStatus.FAILED) {
            if (errorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {
                //不在聊天室
            } else if (errorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {
                //不在讨论组
            } else if (errorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
                //不在群组
            } else if (errorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
                //你在他的黑名单中
            }
        }
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;

        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;

        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
        }
        return false;//返回 false，交由 SDK 执行 onSent 后续动作
    }

}
