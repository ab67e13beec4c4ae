/*
 * Shows one or more images, given as one comma-separated "img_src" extra, in the swipeable
 * gallery, starting at the "position" extra. In preview mode ("is_preview" true) the title "确定"
 * button sends a "preview" broadcast with state 1 and Back sends one with state 0, each carrying
 * the original img_src string, so a listener can tell confirm from cancel.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mivator.jiujiugk.common.MyLog;
import com.mivator.jiujiugk.widget.touchgallery.GalleryWidget.UrlPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class ActivityPhotosSimple extends ActivityPhotos {

    /**
     * Preview entry point: always opens at the first page and turns preview mode on.
     */
    public static void startActivityPhotoSimple(Context context, String imgPath) {
        Intent intent = new Intent(context, ActivityPhotosSimple.class);
        intent.putExtra("img_src", imgPath);
        intent.putExtra("position", 0);
        intent.putExtra("is_preview", true);
        context.startActivity(intent);
    }

    /**
     * Non-preview entry point: "is_preview" is not set, so it reads as false and no broadcasts or
     * confirm button appear.
     */
    public static void startActivityPhotoSimple(Context context, String imgPath, int imgPosition) {
        Intent intent = new Intent(context, ActivityPhotosSimple.class);
        intent.putExtra("img_src", imgPath);
        intent.putExtra("position", imgPosition);
        context.startActivity(intent);
    }

    /**
     * Scroll positions are not used by this viewer.
     */
    @Override
    public void onGalleryViewPagerPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    protected void initTitle() {
        setToolbarTransparent();
        boolean isPreview = getIntent().getBooleanExtra("is_preview", false);
        if (isPreview) {
            setTitleRightText("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calling finish directly rather than onBackPressed means confirming sends
                    // only this state-1 broadcast, never the state-0 one as well.
                    Intent intent = new Intent("preview");
                    intent.putExtra("state", 1);
                    intent.putExtra("img", getIntent().getStringExtra("img_src"));
                    sendBroadcast(intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        boolean isPreview = getIntent().getBooleanExtra("is_preview", false);
        if (isPreview) {
            // 预览模式下回退时都发送广播
            Intent intent = new Intent("preview");
            intent.putExtra("state", 0);
            intent.putExtra("img", getIntent().getStringExtra("img_src"));
            sendBroadcast(intent);
        }
        super.onBackPressed();
    }

    @Override
    public void initData() {
        String img_src = getIntent().getStringExtra("img_src");
        int position = getIntent().getIntExtra("position", 0);
        // With an empty or missing img_src, initViews never runs, so galleryViewPager1 and paths
        // stay null and the check below is what keeps the pager untouched.
        if (!TextUtils.isEmpty(img_src)) {
            initViews();
            // Example: "a.jpg,b.jpg" splits into two pages; a value with no comma gives a single
            // page.
            String[] imgSrc = img_src.split(",");
            paths = new ArrayList<>();
            Collections.addAll(paths, imgSrc);
            mAdapter = new UrlPagerAdapter(mContext, paths);
            galleryViewPager1.setAdapter(mAdapter);
            galleryViewPager1.setCurrentItem(position);
            MyLog.i(paths.toString());
        }
        // Keeps every other page alive off screen, e.g. three paths give a limit of 2, so swiping
        // back does not reload images.
        if (paths != null && paths.size() > 1) {
            galleryViewPager1.setOffscreenPageLimit(paths.size() - 1);
        }
    }
}
