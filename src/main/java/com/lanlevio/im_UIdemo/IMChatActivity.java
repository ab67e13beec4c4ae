/*
 * Hosts the chat screen: it registers itself with one of two activity registries, inflates its
 * layout by resource name and, when the launching intent carries a non-empty "mLocalUser" extra,
 * sets up the top bar and subscribes to IM message callbacks. The registry is chosen by whether
 * UCS_IMUIManager's context is set, and onResume and onDestroy repeat that test so tracking and
 * removal use the same registry. Incoming messages only raise a notification.
 */
package com.lanlevio.im_UIdemo;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.lanlevio.model.ActionBarConfig;
import com.lanlevio.mydefineview.MyToast;
import com.lanlevio.mydefineview.YzxTopBar;
import com.lanlevio.tools.ContactTools;
import com.lanlevio.tools.NotificationTools;
import com.lanlevio.tools.ResourceTools;
import com.yzxIM.IMManager;
import com.yzxIM.data.db.ChatMessage;
import com.yzxIM.listener.MessageListener;
import com.welrato.tools.StringUtils;

import java.util.List;

/**
 * IM聊天界面
 */
public class IMChatActivity extends FragmentActivity implements MessageListener
{
    private String localUser;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private LayoutInflater inflater;
    private View contentView;
    /**
     * Static, so every instance shares one config; setActionBarConfig must be called before
     * onCreate runs for it to reach the top bar.
     */
    private static ActionBarConfig actionBarConfig;
    private YzxTopBar topBar;
    private IMManager imManager;
    private Handler handler;

    public static void setActionBarConfig(ActionBarConfig actionBarConfig)
    {
        IMChatActivity.actionBarConfig = actionBarConfig;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(UCS_IMUIManager.getInstance().context != null)
        {
            UCS_IMUIManager.putActivity(this);
        }
        else
        {
            YZXMainApplication.instance.addActivity(this);
        }
        // 获取window上方的activity头部操作栏并隐藏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        inflater = LayoutInflater.from(this);
        contentView = ResourceTools.getLayout(this, "yzx_activity_imchat", null, inflater);
        setContentView(contentView);

        localUser = getIntent().getStringExtra("mLocalUser");
        // On an empty account the activity finishes, but onCreate still returns normally with
        // imManager left null, which onDestroy checks for.
        if(StringUtils.isEmpty(localUser))
        {
            MyToast.showLoginToast(IMChatActivity.this, "请传入当前登录账号");
            finish();
        }else{
            imManager = IMManager.getInstance(getApplicationContext());

            try
            {
                topBar = (YzxTopBar) ResourceTools.getViewFromID(this, "actionBar_chat", contentView);
                topBar.setTitle("消息");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Contacts are loaded only while the shared list is empty, so reopening the chat does
            // not load them again.
            if(ContactTools.getSourceDateList().size() == 0)
            {
                ContactTools.initContacts(IMChatActivity.this);
            }

            handler = new ChatHandler(this);

            topBar.setBackBtnOnclickListener(new TopBarBackListener(this));
            topBar.initActionBar(actionBarConfig);
            // Registers this activity for message callbacks; onDestroy clears the registration.
            imManager.setSendMsgListener(IMChatActivity.this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(UCS_IMUIManager.getInstance().context != null)
        {
            UCS_IMUIManager.curActivity = this;
        }
        else
        {
            YZXMainApplication.currentContext = this;
        }
    }

    /**
     * 从管理器中移除Activity
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(UCS_IMUIManager.getInstance().context != null)
        {
            UCS_IMUIManager.removeActivity(this);
        }
        else
        {
            YZXMainApplication.instance.removeActivity(this);
        }
        if(imManager != null)
        {
            // Clears the listener set in onCreate so callbacks no longer reach this destroyed
            // activity.
            imManager.setSendMsgListener(null);
        }
    }

    @Override
    public void onReceiveMessage(final List msgs)
    {
        // Only the newest message, the last list entry, is notified; expects at least one message.
        NotificationTools.showNotification(IMChatActivity.this, (ChatMessage)msgs.get(msgs.size()-1));
    }

    @Override
    public void onSendMsgRespone(ChatMessage chatMessage)
    {


    }

    @Override
    public void onDownloadAttachedProgress(String msgId, String localpath, int total, int progress)
    {

    }
}
