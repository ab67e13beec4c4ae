package com.mivator.jiujiugk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of every SurfaceView, for every run (robolectric.properties names this shadow, so
 * the start and all tests get it). On a device the view's surface exists once the view is attached
 * and laid out: its holder then reports surfaceCreated and surfaceChanged to its callbacks and lends
 * a canvas; it reports surfaceDestroyed when the view leaves its window. Robolectric's holder lends
 * no canvas and reports nothing, so here the surface is a bitmap of the view's size.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView mView;
    private final BitmapSurfaceHolder mHolder = new BitmapSurfaceHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return mHolder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHolder.mView = mView;
        mView.getViewTreeObserver().addOnGlobalLayoutListener(mHolder);
        mView.addOnAttachStateChangeListener(mHolder);
    }

    /** A surface that draws into a bitmap, made when the view is laid out and gone when it leaves. */
    private static class BitmapSurfaceHolder extends FakeSurfaceHolder
            implements ViewTreeObserver.OnGlobalLayoutListener, View.OnAttachStateChangeListener {
        private View mView;
        private volatile Bitmap mBitmap;

        @Override
        public void onGlobalLayout() {
            int width = mView.getWidth();
            int height = mView.getHeight();
            Bitmap old = mBitmap;
            if (width <= 0 || height <= 0 || (old != null && old.getWidth() == width && old.getHeight() == height)) {
                return;
            }
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (Callback callback : getCallbacks()) {
                if (old == null) {
                    callback.surfaceCreated(this);
                }
                callback.surfaceChanged(this, getRequestedFormat(), width, height);
            }
        }

        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            view.removeOnAttachStateChangeListener(this);
            if (mBitmap != null) {
                mBitmap = null;
                for (Callback callback : getCallbacks()) {
                    callback.surfaceDestroyed(this);
                }
            }
        }

        @Override
        public Canvas lockCanvas() {
            Bitmap bitmap = mBitmap;
            return bitmap == null ? null : new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public Rect getSurfaceFrame() {
            Bitmap bitmap = mBitmap;
            return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }
}
