/*
 * Stand-in for the Rong IM SDK (io.rong.imlib.IRongCallback), which no registry serves: the
 * callbacks of a message send, with only the members that the app uses.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    /**
     * onAttached once the message is stored (status SENDING), then onSuccess or onError; all on
     * the main thread.
     */
    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
