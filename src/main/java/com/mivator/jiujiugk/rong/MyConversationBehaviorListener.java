package com.mivator.jiujiugk.rong;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.MyLog;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.ui.common.ActivityWebView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;

public class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener
{
    /**
     * 当点击用户头像时执行。
     *
     * @param context          上下文。
     * @param conversationType 会话类型。
     * @param userInfo         被点击的用户的信息。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true， 否则返回 false, false 走融云默认处理方式。
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo)
    {
        if(conversationType == Conversation.ConversationType.CHATROOM)
        {
            return true;
        }
        return false;
    }

    /**
     * 当长按用户头像时执行。
     *
     * @param context          上下文。
     * @param conversationType 会话类型。
     * @param userInfo         被点击的用户的信息。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true， 否则返回 false, false 走融云默认处理方式。
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo)
    {
        return false;
    }

    /**
     * 当点击消息时执行。
     *
     * @param context 上下文。
     * @param view    触发点击的View。
     * @param message 被点击的消息的实体信息。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true， 否则返回 false, false 走融云默认处理方式。
     */
    @Override
    public boolean onMessageClick(Context context, View view, Message message)
    {
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof ImageMessage)
        {
        }
        else if (messageContent instanceof MessageReport){
            MessageReport report =(MessageReport)messageContent;
            String s = CommonMethod.getKeyIV();
            String code = ThreeDESUtil.des3EncodeCBC(s,String.format("{\"medical_history_id\":%s,\"doctor_id\":%d}",report.getMedical_history_id(),report.getDoctor_id()));
            HashMap<String,String> map = new HashMap<>();
            map.put("r","medicalHistory/view");
            map.put("iv",s);
            map.put("code",code);
            String url = HttpUtils.getURL(map);
            Intent browserIntent = new Intent(context, ActivityWebView.class);
            browserIntent.putExtra("url",url);
            context.startActivity(browserIntent);
        }
        else if (messageContent instanceof VoiceMessage)
        {
        }
        return false;
    }

    /**
     * 当长按消息时执行。
     *
     * @param context 上下文。
     * @param view    触发点击的View。
     * @param message 被点击的消息的实体信息。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true， 否则返回 false, false 走融云默认处理方式。
     */
    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    /**
     * 当点击链接消息时执行。
     *
     * @param context 上下文。
     * @param link    被点击的链接。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true， 否则返回 false, false 走融云默认处理方式。
     */
    @Override
    public boolean onMessageLinkClick(Context context, String link)
    {
        Intent browserIntent = new Intent(context, ActivityWebView.class);
        browserIntent.putExtra("url",link);
        context.startActivity(browserIntent);
        MyLog.i(link);
        return true;
    }
}
