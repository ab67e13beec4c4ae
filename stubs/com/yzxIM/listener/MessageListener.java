/*
 * Stand-in for the UCS/YZX IM SDK's MessageListener, which no registry serves: messages that
 * arrive, and messages that were sent.
 */
package com.yzxIM.listener;

import com.yzxIM.data.db.ChatMessage;

import java.util.List;

public interface MessageListener {

    void onReceiveMessage(List msgs);

    void onSendMsgRespone(ChatMessage chatMessage);

    void onDownloadAttachedProgress(String msgId, String localpath, int total, int progress);
}
