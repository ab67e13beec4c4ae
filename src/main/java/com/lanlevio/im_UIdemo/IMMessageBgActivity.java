package com.lanlevio.im_UIdemo;

import com.lanlevio.model.ActionBarConfig;

/**
 * 聊天背景界面: the titled top bar; nothing in the IM UI fills it in yet.
 */
public class IMMessageBgActivity extends YzxTopBarActivity {

    public static void setActionBarConfig(ActionBarConfig actionBarConfig) {
        setActionBarConfig(IMMessageBgActivity.class, actionBarConfig);
    }
}
