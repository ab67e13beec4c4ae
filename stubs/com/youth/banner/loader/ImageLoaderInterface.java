/*
 * Stand-in for the youth banner 1.4 library, which no registry serves: what a banner asks of its image loader.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
