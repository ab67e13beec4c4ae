package com.lanlevio.im_UIdemo;

import com.lanlevio.model.ActionBarConfig;

/**
 * 背景选择界面: the titled top bar; nothing in the IM UI fills it in yet.
 */
public class IMSelectBgActivity extends YzxTopBarActivity {

    public static void setActionBarConfig(ActionBarConfig actionBarConfig) {
        setActionBarConfig(IMSelectBgActivity.class, actionBarConfig);
    }
}
