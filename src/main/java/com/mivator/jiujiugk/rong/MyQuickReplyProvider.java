/*
 * Adds a quick-reply plugin to the Rong IM input bar. A click starts ActivityQuickReply for a
 * result; when it returns RESULT_OK with a "quickreply" parcelable under this request code, its
 * content is posted to a Handler and sent as a text message to the current conversation. Sending
 * needs both a live IM client and a current conversation, otherwise the reply is dropped; success
 * and failure are only logged.
 */
package com.mivator.jiujiugk.rong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelQuickReply;
import com.mivator.jiujiugk.common.MyLog;
import com.mivator.jiujiugk.ui.user.ActivityQuickReply;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

public class MyQuickReplyProvider extends InputProvider.ExtendProvider{
    /**
     * Lets onActivityResult recognise results from its own launch; any other code is ignored here.
     */
    private final int RequestCode_SelectWords = 19;

    private Handler mHandler;

    private Context mContext;

    public MyQuickReplyProvider(RongContext context) {
        super(context);
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // queued sends run on that thread.
        mHandler = new Handler();
        this.mContext = context;
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_words);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "快捷回复";
    }

    @Override
    public void onPluginClick(View view) {
        Intent intent = new Intent(mContext, ActivityQuickReply.class);
        startActivityForResult(intent, RequestCode_SelectWords);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == RequestCode_SelectWords) {
                ModelQuickReply quickReply = data.getParcelableExtra("quickreply");
                if(quickReply != null){
                    mHandler.post(new MyRunnable(quickReply.getContent()));
                }
            }
        }
        // The superclass receives every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class MyRunnable implements Runnable{
        String content;

        MyRunnable(String content){
            this.content = content;
        }

        @Override
        public void run() {
            // Both the client and the current conversation are checked at run time, after the
            // post, not when the result arrived.
            if(RongIM.getInstance().getRongIMClient() != null){
                TextMessage textMessage = TextMessage.obtain(this.content);
                if(getCurrentConversation() != null){
                    // The callback only logs, so a failed send gives the user no feedback.
                    RongIM.getInstance().getRongIMClient().sendMessage(getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId(), textMessage, null, null, new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(Integer integer) {
                            MyLog.i("消息发送成功");
                        }

                        @Override
                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                            MyLog.i("消息发送错误");
                        }

                    });
                }
            }
        }
    }

}
