package com.lanlevio.im_UIdemo;

import android.app.Activity;
import android.view.View;

/**
 * The back button of a screen's top bar: closes the screen.
 */
class TopBarBackListener implements View.OnClickListener {

    private final Activity mActivity;

    TopBarBackListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.finish();
    }
}
