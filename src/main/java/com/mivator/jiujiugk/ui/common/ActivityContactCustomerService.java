/*
 * Customer-service chat screen built on the RongIM conversation fragment. onCreate sets a send
 * listener that tags outgoing messages, clears the service unread count and adds an empty
 * ConversationFragment. It then gets the service account id, either from the static
 * CommonField.ServiceID cache or from the feedback/serviceid request, and setFragment points the
 * fragment at a private chat with that id. onStop sends feedback/empty, and onDestroy removes the
 * send listener.
 */
package com.mivator.jiujiugk.ui.common;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMessageExtra;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.IMUtils;
import com.mivator.jiujiugk.common.UnreadMsgUtil;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.rong.MySendMessageListenerBase;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系客服
 */
public class ActivityContactCustomerService extends BaseActivity {
    /**
     * Created in initView before getServiceId runs, so setFragment and the send listener find it
     * set.
     */
    private ConversationFragment mFragment;

    @Override
    protected void initTitle() {
        setTitleCenterText("联系客服");

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_customer_service);
        // Set on the shared RongIM instance, so it applies to any conversation until onDestroy
        // clears it.
        RongIM.getInstance().setSendMessageListener(new MySendMessageListener());
        UnreadMsgUtil.setUnreadNumService(mContext, 0);
        initView();
        getServiceId();

    }

    @Override
    protected void onDestroy() {
        RongIM.getInstance().setSendMessageListener(null);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Sent on every stop, including when the screen only goes to the background. The callback
        // overrides no methods, so the reply gets only RequestCallback's default handling.
        new SimpleTextRequest().execute("feedback/empty", null, new SimpleTextRequest.RequestCallback() {
        });
        super.onStop();
    }

    private void initView() {
        CommonMethod.initRong(mContext);
        mFragment = new ConversationFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_contact_cus, mFragment);

        transaction.show(mFragment);
        transaction.commit();
    }

    private void getServiceId() {
        // The id lives in a static field, so after the first successful fetch later visits skip
        // the request and go straight to setFragment.
        if (TextUtils.isEmpty(CommonField.ServiceID)) {
            new SimpleTextRequest().execute("feedback/serviceid", null, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode mje) {
                    CommonMethod.showToast(mContext, mje == null ? "初始化聊天失败，请返回重试" : mje.getMsg());
                }

                @Override
                public void onResultSuccess(String json) {
                    try {
                        CommonField.ServiceID = new JSONObject(json).getString("service_id");
                        // An empty service_id leaves the chat without a target and shows no
                        // message. The empty value stays cached, so the next visit asks again.
                        if (!TextUtils.isEmpty(CommonField.ServiceID)) {
                            setFragment();
                        }
                    } catch (JSONException e) {
                        // A bad JSON reply is logged and the user is told, and the conversation is
                        // never given a target.
                        e.printStackTrace();
                        CommonMethod.showToast(mContext, "初始化聊天失败，请返回重试");
                    }

                }
            });
        } else {
            setFragment();
        }
    }

    private void setFragment() {
        mFragment.setUri(Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                .appendQueryParameter("targetId", CommonField.ServiceID).build());
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification whose id is the service id read as a number, so the id must
        // parse as an int or parseInt throws.
        nm.cancel(Integer.parseInt(CommonField.ServiceID));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 is handled, and only when the first permission is READ_PHONE_STATE.
        // A grant initialises RongIM, and a denial shows a dialog asking for the permission.
        if (requestCode == 2) {
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.READ_PHONE_STATE) && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    IMUtils.initRongIM(getApplicationContext());
                } else {
                    CommonMethod.showGetPermissionDialog(mContext, "读取手机状态权限,否则无法正常使用聊天功能");
                }
            }
        }
    }

    class MySendMessageListener extends MySendMessageListenerBase {

        /**
         * Returns ModelMessageExtra(2, 1) as JSON once the fragment exists, or null before that.
         */
        @Override
        protected String getExtra() {
            String extra = null;
            if (mFragment != null) {
                ModelMessageExtra mme = new ModelMessageExtra(2, 1);
                Gson gson = new Gson();
                extra = gson.toJson(mme);
            }
            return extra;
        }
    }
}
