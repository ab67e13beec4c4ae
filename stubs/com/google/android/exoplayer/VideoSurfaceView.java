/*
 * Stand-in for ExoPlayer v1's VideoSurfaceView (com.google.android.exoplayer), which no registry
 * serves: a SurfaceView that measures itself to the video's width/height ratio.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView {
    private float mVideoAspectRatio;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoWidthHeightRatio(float widthHeightRatio) {
        if (mVideoAspectRatio != widthHeightRatio) {
            mVideoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mVideoAspectRatio > 0 && width > 0 && height > 0) {
            // Shrink the side that is too long for the ratio, so the whole picture fits.
            if (width > height * mVideoAspectRatio) {
                width = (int) (height * mVideoAspectRatio);
            } else {
                height = (int) (width / mVideoAspectRatio);
            }
            setMeasuredDimension(width, height);
        }
    }
}
