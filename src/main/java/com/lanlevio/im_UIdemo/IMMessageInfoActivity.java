package com.lanlevio.im_UIdemo;

import com.lanlevio.model.ActionBarConfig;

/**
 * 个人信息界面: the titled top bar; nothing in the IM UI fills it in yet.
 */
public class IMMessageInfoActivity extends YzxTopBarActivity {

    public static void setActionBarConfig(ActionBarConfig actionBarConfig) {
        setActionBarConfig(IMMessageInfoActivity.class, actionBarConfig);
    }
}
