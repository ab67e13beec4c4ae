/*
 * Handles incoming Rong messages through one shared listener instance. When the stored user
 * setting allows it, each message counts toward the doctor-message unread badge and is announced
 * by an ordered broadcast restricted to this app. getInstance must be called with a Context before
 * messages arrive, since onReceived uses only the stored context.
 */
package com.mivator.jiujiugk.rong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.mivator.jiujiugk.common.UnreadMsgUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
    private static MyReceiveMessageListener instance;
    private static Context mContext;
    private MyReceiveMessageListener(Context context){
        mContext = context;
    }

    /**
     * Lazy, unsynchronized singleton: the context from the first call is kept in a static field,
     * and later calls ignore their context.
     */
    public static MyReceiveMessageListener getInstance(Context context) {
        if (instance == null){
            instance = new MyReceiveMessageListener(context);
        }
        return instance;
    }

    /**
     * 收到消息的处理。
     *
     * @param message 收到的消息实体。
     * @param left    剩余未拉取消息数目。
     */
    @Override
    public boolean onReceived(Message message, int left) {
        //检测设置是否允许接收消息
        Context context = mContext;
        SharedPreferences preferences=context.getSharedPreferences("jiujiugk_shared", Context.MODE_PRIVATE);
        // The setting defaults to true, so messages are handled until the user turns it off; true
        // is returned either way.
        if (preferences.getBoolean("set_receive_message",true)){
            //医生发来的消息计入会诊角标的未读数
            UnreadMsgUtil.countDoctorMessage(context, message);
            //发送有序广播通知收到新消息
            Intent intent = new Intent("com.mivator.jiujiugk.receive_message");
            intent.setPackage(context.getPackageName());
            intent.putExtra("message",message);
            Log.d("test", "onReceived: "+message.getExtra());
            context.sendOrderedBroadcast(intent, null);
        }
        return true;
    }

}
