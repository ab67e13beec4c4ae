/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.plugin.ImagePlugin), which no registry serves: the
 * picture plugin of the conversation input.
 */
package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/**
 * Lets the user pick a picture (ACTION_GET_CONTENT, image/*) and sends it as an ImageMessage to
 * the conversation.
 */
public class ImagePlugin implements IPluginModule {

    private static final int REQUEST_PICK = 0x11;

    private Conversation.ConversationType mType;
    private String mTargetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return new ColorDrawable(Color.LTGRAY);
    }

    @Override
    public String obtainTitle(Context context) {
        return "图片";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        mType = extension.getConversationType();
        mTargetId = extension.getTargetId();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        extension.startActivityForPluginResult(intent, REQUEST_PICK, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null
                && data.getData() != null) {
            ImageMessage image = ImageMessage.obtain(data.getData(), data.getData());
            RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mType, image), null, null, null);
        }
    }
}
