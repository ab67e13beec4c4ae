package com.lanlevio.tools;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's image cache: the configuration of universal-image-loader, whose ImageLoader the
 * screens use to show images. Images are kept in memory and on disk.
 */
public class ImgCache {

    private static final ImgCache sInstance = new ImgCache();

    public static ImgCache getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .build());
    }
}
