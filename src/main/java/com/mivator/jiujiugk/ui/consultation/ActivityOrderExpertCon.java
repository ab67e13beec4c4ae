/*
 * Reads the order from the "order" extra and works out whether the current user is its doctor, and
 * so which side is the other party whose name and id the chat uses. It then builds both fragments,
 * removes any left from an earlier instance, shows one of them, cancels the recorded notifications
 * and reports the order's task status. A send-message listener with no extra is installed while
 * the screen is open and cleared in onDestroy.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelAdvisoryOrder;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.rong.MySendMessageListenerBase;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * 会诊订单（"order"）的会话界面：订单资料（target_fragment 0）与和订单另一方的聊天
 * （target_fragment 1，默认），聊天里医生可结束对话并写最终建议。
 */
public class ActivityOrderExpertCon extends BaseActivity implements View.OnClickListener {

    private ModelAdvisoryOrder mOrder;
    private TextView mtvInfo;
    private TextView mtvChat;
    private Fragment mFragmentInfo;
    private FragmentOrderCon mFragmentChat;
    private String mOtherName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mOrder = getIntent().getParcelableExtra("order");
        // Example: if the user id and doctor_id are both 12, the other party is the expert and the
        // expert's id becomes the chat target; otherwise the doctor is.
        boolean isDoctor = CommonField.user.getUser_id() == mOrder.getDoctor_id();
        mOtherName = isDoctor ? mOrder.getExpert_name() : mOrder.getDoctor_name();
        int otherId = isDoctor ? mOrder.getExpert_id() : mOrder.getDoctor_id();
        super.onCreate(savedInstanceState);

        // 订单会话的消息不带附加信息（替换之前界面设置的监听）
        RongIM.getInstance().setSendMessageListener(new MySendMessageListenerBase() {
            @Override
            protected String getExtra() {
                return null;
            }
        });
        setContentView(R.layout.activity_order_expert_con);
        mtvInfo = (TextView) findViewById(R.id.tv_order_info);
        mtvChat = (TextView) findViewById(R.id.tv_order_chat);
        mtvInfo.setOnClickListener(this);
        mtvChat.setOnClickListener(this);

        mFragmentInfo = new FragmentOrderExpertInfo();
        Bundle args = new Bundle();
        args.putParcelable("order", mOrder);
        mFragmentInfo.setArguments(args);
        mFragmentChat = new FragmentOrderCon();
        mFragmentChat.setUri(Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                .appendQueryParameter("targetId", otherId + "").appendQueryParameter("title", mOtherName)
                .build());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // After a recreate, the fragment manager restores the fragments tagged "info" and "chat".
        // They are removed in the same transaction so that only the new pair remains.
        for (String tag : new String[]{"info", "chat"}) {
            Fragment old = getSupportFragmentManager().findFragmentByTag(tag);
            if (old != null) ft.remove(old);
        }
        // commitNow attaches both fragments at once, so the hide and show in changeFragment act on
        // added fragments.
        ft.add(R.id.fl_order_con, mFragmentInfo, "info").add(R.id.fl_order_con, mFragmentChat, "chat").commitNow();
        // Any value other than 0, including the default 1, opens the chat.
        changeFragment(getIntent().getIntExtra("target_fragment", 1));

        cancelNotification();
        CommonMethod.updateTaskStatus(mContext, mOrder.getOrder_sn());
    }

    @Override
    protected void onDestroy() {
        // The listener lives on the shared RongIM instance, so it is cleared here to keep it from
        // outliving this screen.
        RongIM.getInstance().setSendMessageListener(null);
        super.onDestroy();
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
    }

    private void changeFragment(int index) {
        // Index 0 shows the order info, and any other index shows the chat. For example, 1 hides
        // the info, shows the chat and titles the screen with the other party's name, or "会诊" when
        // that name is null.
        boolean chat = index != 0;
        mtvChat.setSelected(chat);
        mtvInfo.setSelected(!chat);
        getSupportFragmentManager().beginTransaction()
                .hide(chat ? mFragmentInfo : mFragmentChat).show(chat ? mFragmentChat : mFragmentInfo).commit();
        setTitleCenterText(chat ? (mOtherName == null ? "会诊" : mOtherName) : "订单资料");
    }

    @Override
    public void onClick(View v) {
        changeFragment(v.getId() == R.id.tv_order_info ? 0 : 1);
    }
}
