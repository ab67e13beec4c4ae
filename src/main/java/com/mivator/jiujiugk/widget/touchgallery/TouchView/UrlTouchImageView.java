/*
 * Layout that stacks a full-size TouchImageView under a centered CircleLoadingProgressBar and
 * loads a bitmap into it with Glide. Both setUrl variants route the download through a
 * ProgressModelLoader. Its messages reach a nested Handler, which converts arg1/arg2 into a
 * percentage and calls setProgress. setProgress shows the bar only for values strictly between 0
 * and 100; any other value hides the bar and reveals the image. The one-argument setUrl uses
 * mIdentify as its identifier, so setIdentify should be called before it for progress messages to
 * match.
 */
package com.mivator.jiujiugk.widget.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mivator.jiujiugk.common.CompatUtils;
import com.mivator.jiujiugk.widget.CircleLoadingProgressBar;
import com.mivator.jiujiugk.widget.loadingprogress.ProgressModelLoader;

public class UrlTouchImageView extends RelativeLayout {
    protected TouchImageView mImageView;
    protected Context mContext;
    protected CircleLoadingProgressBar mProgressBar;
    /**
     * Shared by the one-argument setUrl's loader and handler. It is 0 until setIdentify is called.
     */
    protected int mIdentify;


    public UrlTouchImageView(Context ctx) {
        super(ctx);
        mContext = ctx;
        init();
    }

    public UrlTouchImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mContext = ctx;
        init();
    }

    public TouchImageView getImageView() {
        return mImageView;
    }

    /**
     * The image is added first, so the progress bar, added later, is drawn above it in the
     * RelativeLayout.
     */
    protected void init() {
        mImageView = new TouchImageView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(params);
        this.addView(mImageView);

        mProgressBar = new CircleLoadingProgressBar(mContext);
        // Both sides come from CompatUtils.dp2px with 100.
        LayoutParams progressParams = new LayoutParams(CompatUtils.dp2px(mContext, 100), CompatUtils.dp2px(mContext, 100));
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // These horizontal margins are raw pixel values and are not converted like the size is.
        progressParams.setMargins(80, 0, 80, 0);
        mProgressBar.setLayoutParams(progressParams);
        this.addView(mProgressBar);
    }

    /**
     * Affects only later calls to setUrl(String); a load already started keeps its identifier.
     */
    public void setIdentify(int identify) {
        this.mIdentify = identify;
    }

    public void setUrl(String imageUrl) {
        // thumbnail(0.1f) asks Glide to load a tenth-size version alongside the full image. On
        // stop, only the progress bar is hidden, and the image view's visibility is left
        // unchanged.
        Glide.with(mContext).using(new ProgressModelLoader(new LoadingImageHandler(this, mIdentify), mIdentify)).load(imageUrl)
                .asBitmap()
                .thumbnail(0.1f)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        hideProgress();
                        getImageView().setVisibility(VISIBLE);
                        getImageView().setImageBitmap(resource);
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        hideProgress();
                    }
                });
    }

    /**
     * Takes the identifier explicitly instead of from mIdentify and requests no thumbnail.
     */
    public void setUrl(int identify, String imageUrl) {
        Glide.with(mContext).using(new ProgressModelLoader(new LoadingImageHandler(this, identify), identify)).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                UrlTouchImageView.this.hideProgress();
                getImageView().setVisibility(VISIBLE);
                getImageView().setImageBitmap(resource);
            }

            @Override
            public void onStop() {
                super.onStop();
                UrlTouchImageView.this.hideProgress();
            }
        });
    }

    public void setProgress(int progress) {
        // Both 0 and 100 fall into the else branch. For example, 45 shows the bar with 0.45f,
        // while 100 hides the bar and shows the image.
        if (progress > 0 && progress < 100) {
            mProgressBar.setVisibility(VISIBLE);
            mProgressBar.setProgress(progress / 100f);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Reacts only to messages whose what equals the identifier given at construction, so progress
     * meant for another image is ignored.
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
                // Integer division happens before the float conversion. For example, arg1 300 and
                // arg2 1200 give 30000 / 1200 = 25.
                float pro = msg.arg1 * 100 / msg.arg2;
                touchImageView.setProgress((int) pro);
            }
        }
    }

    /**
     * Delegates to the inner TouchImageView. The wrapper layout itself has no scale type.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

}
