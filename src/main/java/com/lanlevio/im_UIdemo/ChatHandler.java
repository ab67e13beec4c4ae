package com.lanlevio.im_UIdemo;

import android.os.Handler;

/**
 * The chat list's handler, on its screen's main looper. IMChatActivity keeps it but sends it
 * nothing, so it handles no message.
 */
class ChatHandler extends Handler {

    ChatHandler(IMChatActivity activity) {
        super(activity.getMainLooper());
    }
}
