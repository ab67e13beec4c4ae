/*
 * Builds the chat screen from the conversation passed in the intent, loads its stored messages
 * into an adapter, and registers itself with the SDK's IMManager for send results and incoming
 * messages. Sending never adds a row directly; onSendMsgRespone adds it once the SDK hands it
 * back, filtered by target. The listener is cleared in onDestroy or, earlier, through
 * prepareFinish.
 */
package com.lanlevio.im_UIdemo;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlevio.model.ActionBarConfig;
import com.lanlevio.tools.NotificationTools;
import com.lanlevio.tools.ResourceTools;
import com.yzxIM.IMManager;
import com.yzxIM.data.db.ChatMessage;
import com.yzxIM.data.db.ConversationInfo;
import com.yzxIM.listener.MessageListener;

import java.util.List;

/**
 * 单聊消息界面: the messages of the conversation in the intent's "conversation", and an input
 * to send a text to its target. A sent message shows once the SDK hands it back as sent; a
 * message from the target shows when it arrives, one from anyone else is notified.
 */
public class IMMessageActivity extends YzxTopBarActivity implements MessageListener, View.OnClickListener {

    private ConversationInfo mConversation;
    /**
     * Null until onCreate passes the finishing check; onDestroy relies on that to skip release for
     * a screen that never registered.
     */
    private IMManager mImManager;
    private ArrayAdapter<String> mAdapter;
    private EditText mEtInput;

    public static void setActionBarConfig(ActionBarConfig actionBarConfig) {
        setActionBarConfig(IMMessageActivity.class, actionBarConfig);
    }

    @Override
    protected String getLayoutName() {
        return "yzx_activity_immessage";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        mConversation = (ConversationInfo) getIntent().getSerializableExtra("conversation");
        // Replaces the manifest label that the base class put in the title.
        mTopBar.setTitle(mConversation.getConversationTitle());
        mImManager = IMManager.getInstance(getApplicationContext());
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // Only the content text of each stored message is shown, in the order getMessages returns
        // them.
        for (ChatMessage message : mImManager.getMessages(mConversation.getTargetId())) {
            mAdapter.add(message.getContent());
        }
        ((ListView) ResourceTools.getViewFromID(this, "lv_messages", mContentView)).setAdapter(mAdapter);
        mEtInput = (EditText) ResourceTools.getViewFromID(this, "et_input", mContentView);
        ResourceTools.getViewFromID(this, "btn_send", mContentView).setOnClickListener(this);
        // Registered last, after the adapter exists, since the callbacks add to it.
        mImManager.setSendMsgListener(this);
    }

    @Override
    public void onClick(View v) {
        String text = mEtInput.getText().toString().trim();
        // Trimming first means an input of only spaces sends nothing and stays in the box.
        if (text.length() > 0) {
            ChatMessage message = new ChatMessage();
            message.setTargetId(mConversation.getTargetId());
            message.setContent(text);
            mImManager.sendMessage(message);
            // The box is cleared at once, but the row appears only when onSendMsgRespone hands the
            // message back.
            mEtInput.setText("");
        }
    }

    @Override
    public void onSendMsgRespone(ChatMessage chatMessage) {
        // Send results for other conversations are ignored here.
        if (mConversation.getTargetId().equals(chatMessage.getTargetId())) {
            mAdapter.add(chatMessage.getContent());
        }
    }

    @Override
    public void onReceiveMessage(List msgs) {
        for (Object item : msgs) {
            // The SDK's list is raw, so each item is cast; a message from sender "1001" shows here
            // only when "1001" is this conversation's target, otherwise it becomes a notification.
            ChatMessage message = (ChatMessage) item;
            if (mConversation.getTargetId().equals(message.getSenderId())) {
                mAdapter.add(message.getContent());
            } else {
                NotificationTools.showNotification(this, message);
            }
        }
    }

    @Override
    public void onDownloadAttachedProgress(String msgId, String localpath, int total, int progress) {
    }

    @Override
    protected void onDestroy() {
        if (mImManager != null) {
            release();
        }
        super.onDestroy();
    }

    /** Stops hearing the SDK's messages, before the screen is finished from outside. */
    public void release() {
        IMManager.getInstance(getApplicationContext()).setSendMsgListener(null);
    }

    public void prepareFinish() {
        release();
    }
}
