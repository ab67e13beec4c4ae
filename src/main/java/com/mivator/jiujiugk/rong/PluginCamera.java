/*
 * Adds a camera entry to the chat input extension. onClick records the conversation type and
 * target id from the RongExtension, then starts TakingPicturesActivity through the extension with
 * REQUEST_CAMERA. onActivityResult later sends the returned image URI as an ImageMessage to that
 * recorded conversation. The two fields carry state between these calls, so onClick must run
 * before a result can be sent.
 */
package com.mivator.jiujiugk.rong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.mivator.jiujiugk.R;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.TakingPicturesActivity;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/**
 * 聊天输入的拍照扩展：拍一张照片，作为图片消息发到当前会话
 */
public class PluginCamera implements IPluginModule {
    /**
     * Matched in onActivityResult, so results of other requests are ignored.
     */
    private static final int REQUEST_CAMERA = 0x12;
    private Conversation.ConversationType mConversationType;
    private String mTargetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ic_camera);
    }

    @Override
    public String obtainTitle(Context context) {
        return "拍照";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        mConversationType = extension.getConversationType();
        mTargetId = extension.getTargetId();
        Intent intent = new Intent(currentFragment.getActivity(), TakingPicturesActivity.class);
        extension.startActivityForPluginResult(intent, REQUEST_CAMERA, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel, another request code, or a missing intent or URI drops the result and nothing
        // is sent.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The same URI is passed as both the thumbnail and the local image.
            ImageMessage image = ImageMessage.obtain(data.getData(), data.getData());
            RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mConversationType, image), null, null, null);
        }
    }
}
