/*
 * Stand-in for the umeng share SDK, which no registry serves: sends a web page to a platform's app. This
 * host has no WeChat, QQ or Weibo app, so a share only tells the user that the app is not installed.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMWeb mWeb;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public void share() {
        if (!UMShareAPI.get(mActivity).isInstall(mActivity, mPlatform)) {
            Toast.makeText(mActivity, mPlatform + " is not installed", Toast.LENGTH_SHORT).show();
        }
    }
}
