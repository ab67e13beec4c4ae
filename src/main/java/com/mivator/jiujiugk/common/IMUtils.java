/*
 * Sets up the RongIM chat SDK and asks for the microphone permission that voice messages need.
 * initRongIM replaces the default input extension, installs conversation, user-info and
 * receive-message listeners, connects with the token of CommonField.user, and then registers the
 * report message type and its template. CommonField.user must be set before initRongIM runs,
 * because the connect step reads its token.
 */
package com.mivator.jiujiugk.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mivator.jiujiugk.rong.MessageProviderReport;
import com.mivator.jiujiugk.rong.MessageReport;
import com.mivator.jiujiugk.rong.MyConversationBehaviorListener;
import com.mivator.jiujiugk.rong.MyExtensionModule;
import com.mivator.jiujiugk.rong.MyReceiveMessageListener;
import com.mivator.jiujiugk.rong.MyUserInfoProvider;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

public class IMUtils {

    /**
     * 融云聊天初始化
     */
    public static void initRongIM(Context context) {
        // 设置设置我们自己的用户输入面板器
        IMUtils.setInputProvider(new MyExtensionModule());

        RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
        // The true argument asks RongIM to cache the user info that the provider returns.
        RongIM.setUserInfoProvider(new MyUserInfoProvider(), true);
        RongIM.setOnReceiveMessageListener(MyReceiveMessageListener.getInstance(context));

        IMUtils.rongIMConnect(context);

        RongIM.registerMessageType(MessageReport.class);
        RongIM.registerMessageTemplate(new MessageProviderReport());
    }

    /**
     * 用我们自己的替换默认的
     */
    public static void setInputProvider(DefaultExtensionModule extensionModule) {

        // Swaps the first registered DefaultExtensionModule for the given module, and leaves
        // registration unchanged when the list is null or holds none.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(extensionModule);
            }
        } else {
            return;
        }
    }

    private static void rongIMConnect(final Context context) {
        // 连接融云服务器
        RongIM.connect(CommonField.user.getIm_token(), new RongIMClient.ConnectCallback() {
            // Only a bad token shows a toast, and success or other errors are only logged, which
            // MyLog discards while isDebug is false.
            @Override
            public void onTokenIncorrect() {
                MyLog.e("融云连接错误\t" + CommonField.user.getIm_token());
                CommonMethod.showToast(context, "融云通讯token连接失败");
            }

            @Override
            public void onSuccess(String s) {
                MyLog.i("融云连接成功()\t" + s + "\t" + CommonField.user.getIm_token());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                MyLog.i("融云连接失败()\t" + errorCode.getValue() + "\t" + errorCode.getMessage());

            }
        });
    }

    //  融云聊天语音权限判断
    public static void RongIMRequestPermission(final Context context) {
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
        };
        String[] permissionNames = new String[]{
                "录音",

        };
        int requestCode = 3;

        // Runtime permission checks start at API 23, and below that this method does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            // context must be an Activity, because any other context makes the cast throw and the
            // empty catch then ends the loop with no prompt.
            try {
                for (String permission : permissions) {
                    int hasPermission = context.checkSelfPermission(permission);
                    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                        // After an earlier denial a dialog explains the need. Otherwise the system
                        // prompt appears, and its answer reaches the Activity's
                        // onRequestPermissionsResult with request code 3.
                        if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                            CommonMethod.showGetPermissionDialog(context, "录音权限");
                        } else {
                            ((Activity) context).requestPermissions(new String[]{permission}, requestCode);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }
}
