package com.lanlevio.im_UIdemo;

import android.os.Bundle;
import android.view.View;

import com.lanlevio.model.ActionBarConfig;
import com.lanlevio.mydefineview.YzxTopBar;
import com.lanlevio.tools.ResourceTools;

import java.util.HashMap;
import java.util.Map;

/**
 * An IM UI screen under a top bar (view "actionBar" of its layout), titled with its manifest
 * label and styled by the ActionBarConfig that UCS_IMUIManager.setActionBarStyle set for its
 * class. YzxActivity registers it and closes it when no local user is saved.
 */
public class YzxTopBarActivity extends YzxActivity {

    private static final Map<Class, ActionBarConfig> sActionBarConfigs = new HashMap<>();
    protected View mContentView;
    protected YzxTopBar mTopBar;

    protected static void setActionBarConfig(Class screen, ActionBarConfig actionBarConfig) {
        sActionBarConfigs.put(screen, actionBarConfig);
    }

    /** The screen's layout; this one holds the top bar only. */
    protected String getLayoutName() {
        return "yzx_activity_topbar";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        mContentView = ResourceTools.getLayout(this, getLayoutName(), null, getLayoutInflater());
        setContentView(mContentView);
        mTopBar = (YzxTopBar) ResourceTools.getViewFromID(this, "actionBar", mContentView);
        mTopBar.setTitle(getTitle().toString());
        mTopBar.setBackBtnOnclickListener(new TopBarBackListener(this));
        mTopBar.initActionBar(sActionBarConfigs.get(getClass()));
    }
}
