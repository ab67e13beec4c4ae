/*
 * Handles a click on a chat notification by reading the ModelRongMsg extra "msg", and does nothing
 * when that extra is missing. Type 0 passes its id to appMessageStatics under push/openadd. Type
 * 11 with a logged-in user posts user_id and post_id to expertstudiodiscuss/bereplyempty. Every
 * non-null message then goes to handlerSystemRongMsg, whatever its type.
 */
package com.mivator.jiujiugk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelRongMsg;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;

import java.util.HashMap;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ModelRongMsg msg = intent.getParcelableExtra("msg");
        if (msg != null) {
            if (msg.getType() == 0) {
                //点击公告推送
                CommonMethod.appMessageStatics("push/openadd", msg.getId());
            } else if (msg.getType() == 11 && CommonField.user != null) {
                //专家工作室 评论被回复
                //评论被回复变为已读
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", CommonField.user.getUser_id() + "");
                params.put("post_id", msg.getId() + "");
                // Both callbacks are empty, so the server's answer is ignored on success and on
                // failure.
                new SimpleTextRequest().execute("expertstudiodiscuss/bereplyempty", params, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode jsonEncode) {

                    }

                    @Override
                    public void onResultSuccess(String msg) {

                    }
                });
            }

            CommonMethod.handlerSystemRongMsg(context,msg);

        }
    }
}
