package com.lanlevio.im_UIdemo;

import com.lanlevio.model.ActionBarConfig;

/**
 * 讨论组信息界面: the titled top bar; nothing in the IM UI fills it in yet.
 */
public class IMDiscussInfoActivity extends YzxTopBarActivity {

    public static void setActionBarConfig(ActionBarConfig actionBarConfig) {
        setActionBarConfig(IMDiscussInfoActivity.class, actionBarConfig);
    }
}
