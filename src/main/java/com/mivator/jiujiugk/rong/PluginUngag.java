/*
 * Chat-input plugin titled 取消禁言. When tapped, it sends the expertstudio/banned request with the
 * current room id, shows a progress dialog while waiting, and on success sets
 * CommonField.EsChatRoomGag to false. obtainDrawable must run before onClick, because it is the
 * only place mContext is set, and allUngag needs that context for the dialog, the string and the
 * toasts.
 */
package com.mivator.jiujiugk.rong;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

/**
 * @description :ChatRoom取消全员禁言
 */

public class PluginUngag implements IPluginModule {
    private final int RequestCode_SelectWords = 19;
    private Context mContext;
    String targetId;
    Conversation.ConversationType conversationType;
    private Handler mHandler;

    /**
     * Handler() binds to the looper of the constructing thread, so the plugin must be created on a
     * thread that has one, such as the main thread.
     */
    public PluginUngag() {
        mHandler = new Handler();
    }

    /**
     * 获得扩展项 Drawable。
     *
     * @param context 上下文。
     * @return 扩展项 Drawable。
     */
    @Override
    public Drawable obtainDrawable(Context context) {
        mContext = context;
        return ContextCompat.getDrawable(context, R.drawable.bg_gag);
    }

    /**
     * 获得扩展项 title。
     *
     * @param context 上下文。
     * @return 扩展项 title。
     */
    @Override
    public String obtainTitle(Context context) {
        return"取消禁言";
    }

    /**
     * 扩展项点击事件。
     *
     * @param currentFragment 扩展项容器。
     * @param extension       融云扩展。
     */
    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {

        // The type and target id are captured on each click; the target id is then sent as the
        // room id.
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();

        allUngag();
    }

    /**
     * Activity 的 onActivityResult 事件。
     *
     * @param requestCode    请求码。
     * @param resultCode     结果码。
     * @param data           数据。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void allUngag() {
        AlertDialog progress = MyProgressDialog.createDialog(mContext,mContext.getString(R.string.str_handing));
        progress.show();
        //post请求网络服务端处理禁言状态
        HashMap<String,String> params = new HashMap<>();
        // String concatenation means a null targetId would be sent as the text "null".
        params.put("room_id",""+targetId);
        SimpleTextRequest request = new SimpleTextRequest();
        // Each callback dismisses the dialog. On failure, a null jsonEncode falls back to a
        // generic retry message.
        request.execute("expertstudio/banned",params,new SimpleTextRequest.RequestCallback(){
            @Override
            public void onResultFail(ModelJsonEncode jsonEncode) {
                progress.dismiss();
                CommonMethod.showToast(mContext,jsonEncode == null ? "处理失败，请稍后再试" : jsonEncode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                progress.dismiss();
                CommonMethod.showToast(mContext,"禁言已取消");
                // The flag is cleared only after the server confirms, so a failed request keeps
                // the previous state.
                CommonField.EsChatRoomGag = false;
                Log.d("test", "onResultSuccess: "+result);
            }
        });
    }

}
