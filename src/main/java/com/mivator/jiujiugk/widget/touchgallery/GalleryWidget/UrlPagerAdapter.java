package com.mivator.jiujiugk.widget.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mivator.jiujiugk.widget.loadingprogress.ProgressModelLoader;
import com.mivator.jiujiugk.widget.touchgallery.TouchView.UrlTouchImageView;

import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {
    /**
     * Starts at -1 so the first setPrimaryItem call for position 0 or higher triggers a load.
     */
    private int loadingPosition = -1;

    public UrlPagerAdapter(Context context, List<String> resources) {
        super(context, resources);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
        final UrlTouchImageView tiv = (UrlTouchImageView) object;
        // Only start loading when the primary page actually changes
        if (position != loadingPosition) {
            // Set before loading because ViewPager calls setPrimaryItem again on each layout pass.
            // Without this check, each pass would restart the request for the same page.
            loadingPosition = position;
            loadImg(position, tiv);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        final UrlTouchImageView iv = new UrlTouchImageView(mContext);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inserted at index 0. The view itself is returned as the page key, which setPrimaryItem
        // later casts back to UrlTouchImageView.
        collection.addView(iv, 0);
        return iv;
    }

    private void loadImg(final int position, final UrlTouchImageView tiv) {
        if (tiv != null) {
            // Remote images report download progress; local ones load directly
            if (mResources.get(position).contains("http://") || mResources.get(position).contains("https://")) {
                // The position serves as the identifier for both the loader and the handler, so
                // the handler only reacts to messages tagged with this page's position.
                Glide.with(mContext).using(new ProgressModelLoader(new LoadingImageHandler(tiv, position), position)).load(mResources.get(position)).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        tiv.hideProgress();
                        tiv.getImageView().setVisibility(View.VISIBLE);
                        tiv.getImageView().setImageBitmap(resource);
                    }

                    // When the request stops, the progress bar is hidden and the image view shown,
                    // even if no bitmap arrived.
                    @Override
                    public void onStop() {
                        super.onStop();
                        tiv.hideProgress();
                        tiv.getImageView().setVisibility(View.VISIBLE);
                    }

                });
            } else {
                // Non-remote paths are loaded with no progress reporting, so the bar is only
                // hidden once the load ends.
                Glide.with(mContext).load(mResources.get(position)).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        tiv.hideProgress();
                        tiv.getImageView().setVisibility(View.VISIBLE);
                        tiv.getImageView().setImageBitmap(resource);
                    }

                    @Override
                    public void onStop() {
                        tiv.hideProgress();
                        tiv.getImageView().setVisibility(View.VISIBLE);
                    }

                });
            }
        }

    }

    /**
     * Static nested class, so the handler holds only the page view it was given, not the adapter.
     */
    private static class LoadingImageHandler extends Handler {
        private UrlTouchImageView touchImageView;
        private int mIdent;

        LoadingImageHandler(UrlTouchImageView touchImageView, int ident) {
            this.touchImageView = touchImageView;
            mIdent = ident;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == mIdent) {
                // arg1 * 100 is divided as integers before the result becomes a float. For
                // example, arg1 512 and arg2 2048 give 51200 / 2048 = 25.
                float pro = msg.arg1 * 100 / msg.arg2;
                touchImageView.setProgress((int) pro);
            }
        }
    }


}
