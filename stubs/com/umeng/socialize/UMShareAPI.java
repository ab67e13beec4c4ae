/*
 * Stand-in for the umeng share SDK, which no registry serves. This host has no WeChat, QQ or
 * Weibo app: every platform reports "not installed", and an OAuth request, or the removal of one,
 * ends in onError.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onError(platform, 0, new IllegalStateException(platform + " is not installed"));
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onError(platform, 1, new IllegalStateException(platform + " is not installed"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
