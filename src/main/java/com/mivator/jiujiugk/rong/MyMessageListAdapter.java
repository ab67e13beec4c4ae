/*
 * Extends the Rong conversation list adapter without changing how rows look. Row creation passes
 * straight to the parent, and binding defers to the parent and then writes each conversation's
 * fields to the debug log under the tag "test".
 */
package com.mivator.jiujiugk.rong;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;

/**
 * @description :自定义会话列表项
 */

public class MyMessageListAdapter extends ConversationListAdapter{

    public MyMessageListAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the parent's row view unchanged, so rows keep the default layout.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        return super.newView(context, position, group);
    }

    @Override
    protected void bindView(View v, int position, UIConversation data) {
        // Parent binding runs first so the row is fully populated; the log calls after it only
        // read the conversation and change nothing on screen.
        super.bindView(v, position, data);
        Log.d("test", "bindView: ConversationSenderId==="+data.getConversationSenderId());
        Log.d("test", "bindView: ConversationTargetId==="+data.getConversationTargetId());
        Log.d("test", "bindView: Draft==="+data.getDraft());
        Log.d("test", "bindView: UIConversationTitle==="+data.getUIConversationTitle());
        Log.d("test", "bindView: messageContent==="+data.getMessageContent());
        Log.d("test", "bindView: ConversationGatherState==="+data.getConversationGatherState());
        Log.d("test", "bindView: ConversationType==="+data.getConversationType());
        Log.d("test", "bindView: ExtraFlag==="+data.getExtraFlag());
        Log.d("test", "bindView: IconUrl==="+data.getIconUrl());
        Log.d("test", "bindView: ConversationContent==="+data.getConversationContent());
    }

}
