/*
 * Chat-input plugin titled 快捷回复 that opens ActivityQuickReply for a result and sends the chosen
 * reply as a text message. onClick records the conversation and launches the picker with request
 * code 19. onActivityResult reads back the ModelQuickReply and posts a MyRunnable that builds and
 * sends the message. obtainDrawable must run first, since it sets the context the picker Intent is
 * built from.
 */
package com.mivator.jiujiugk.rong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelQuickReply;
import com.mivator.jiujiugk.ui.user.ActivityQuickReply;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * @description :聊天快捷回复
 */

public class PluginQuickReply implements IPluginModule {
    /**
     * Ties the picker's result back to this plugin; onActivityResult ignores other codes.
     */
    private final int RequestCode_SelectWords = 19;
    private Context mContext;
    String targetId;
    Conversation.ConversationType conversationType;
    private Handler mHandler;

    public PluginQuickReply() {
        mHandler = new Handler();
    }

    /**
     * 获得扩展项 Drawable。
     *
     * @param context 上下文。
     * @return 扩展项 Drawable。
     */
    @Override
    public Drawable obtainDrawable(Context context) {
        mContext = context;
        return ContextCompat.getDrawable(context, R.drawable.rc_ic_quick_reply);
    }

    /**
     * 获得扩展项 title。
     *
     * @param context 上下文。
     * @return 扩展项 title。
     */
    @Override
    public String obtainTitle(Context context) {
        return"快捷回复";
    }

    /**
     * 扩展项点击事件。
     *
     * @param currentFragment 扩展项容器。
     * @param extension       融云扩展。
     */
    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {

        // Stored in fields because MyRunnable reads them later, when it runs, rather than
        // receiving them.
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();

        //点击该快捷回复打开快捷回复列表
        //点击列表的item，item回传String内容，发送消息
        Intent intent=new Intent(mContext,ActivityQuickReply.class);
        // Passing this makes the Rong extension deliver the activity result to this plugin's
        // onActivityResult.
        extension.startActivityForPluginResult(intent,RequestCode_SelectWords,this);
    }

    /**
     * Activity 的 onActivityResult 事件。
     *
     * @param requestCode    请求码。
     * @param resultCode     结果码。
     * @param data           数据。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理回调结果
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCode_SelectWords) {
            // A result without the quickreply extra yields null, and nothing is sent.
            ModelQuickReply model = data.getParcelableExtra("quickreply");
            if (model != null){
                // Posting defers the send to the handler's thread, after this callback returns.
                mHandler.post(new MyRunnable(model.getContent()));
            }
        }
    }

    private class MyRunnable implements Runnable{
        String content;
        MyRunnable(String content){
            this.content = content;
        }
        @Override
        public void run() {
            // Nothing is sent when RongIM has no instance.
            if (RongIM.getInstance() != null){
                TextMessage myTextMessage = TextMessage.obtain(content);
                Message message = Message.obtain(targetId, conversationType, myTextMessage);
                // Sent with null push content and push data; all three callbacks are empty, so the
                // send outcome has no effect here.
                RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }
                    @Override
                    public void onSuccess(Message message) {
                    }
                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    }
                });
            }
        }
    }

}
