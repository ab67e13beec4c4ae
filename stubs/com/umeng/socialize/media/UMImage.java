/*
 * Stand-in for the umeng share SDK, which no registry serves: an image to share, by URL or path, or by
 * drawable resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mUrl;
    private final int mResId;

    public UMImage(Context context, String url) {
        mUrl = url;
        mResId = 0;
    }

    public UMImage(Context context, int resId) {
        mUrl = null;
        mResId = resId;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getResId() {
        return mResId;
    }
}
