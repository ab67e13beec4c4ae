/*
 * Draws MessageReport messages in a chat: newView inflates item_message_report, bindView puts the
 * report's content into tv_report_content, and getContentSummary gives the same content behind a
 * [报告] prefix as short summary text. Clicks on the item take no action in this provider.
 */
package com.mivator.jiujiugk.rong;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivator.jiujiugk.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 聊天中报告消息的显示：报告的内容；点击打开病历由 MyConversationBehaviorListener 处理
 */
@ProviderTag(messageContent = MessageReport.class)
public class MessageProviderReport extends IContainerItemProvider.MessageProvider<MessageReport> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // Passing group with attachToRoot false lets the item's layout params resolve without
        // adding the view to group.
        return LayoutInflater.from(context).inflate(R.layout.item_message_report, group, false);
    }

    @Override
    public void bindView(View view, int position, MessageReport content, UIMessage message) {
        ((TextView) view.findViewById(R.id.tv_report_content)).setText(content.getContent());
    }

    @Override
    public Spannable getContentSummary(MessageReport data) {
        // A null content is appended as the text null after the prefix.
        return new SpannableString("[报告]" + data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, MessageReport content, UIMessage message) {
    }
}
