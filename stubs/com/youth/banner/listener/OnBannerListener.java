/*
 * Stand-in for the youth banner 1.4 library, which no registry serves: the click listener of a banner page.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /**
     * @param position the index of the tapped image in the list given to Banner.setImages
     */
    void OnBannerClick(int position);
}
