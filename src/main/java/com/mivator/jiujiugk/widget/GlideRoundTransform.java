/*
 * Copies the source bitmap into a same-sized ARGB_8888 bitmap, taken from the pool when one is
 * available, by filling a rounded rectangle with a shader of the source. When the border width is
 * above zero, it then strokes a white border along the same outline. Radius and border width are
 * converted from dp to pixels once, at construction.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.mivator.jiujiugk.common.CompatUtils;

/**
 * Glide 圆角图片：radius 为圆角半径（dp），borderWidth 为白色描边宽度（dp，0 为无描边）
 */
public class GlideRoundTransform extends BitmapTransformation {
    private final float mRadius;
    private final float mBorderWidth;

    public GlideRoundTransform(Context context, int radius, int borderWidth) {
        super(context);
        mRadius = CompatUtils.dp2px(context, radius);
        mBorderWidth = CompatUtils.dp2px(context, borderWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rounded rectangle matches the bitmap's bounds, so every filled pixel comes from the
        // source, and clamping only matters outside it.
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        RectF rect = new RectF(0f, 0f, toTransform.getWidth(), toTransform.getHeight());
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        if (mBorderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(mBorderWidth);
            border.setColor(Color.WHITE);
            // A stroke is centred on its path, so insetting by half the width keeps the whole
            // border inside the bitmap; for example, a 4 px border is drawn on a rectangle inset
            // by 2 px.
            rect.inset(mBorderWidth / 2, mBorderWidth / 2);
            canvas.drawRoundRect(rect, mRadius, mRadius, border);
        }
        return result;
    }

    @Override
    public String getId() {
        // The cache key includes both pixel values, so transforms with a different radius or
        // border are cached separately.
        return "GlideRoundTransform" + mRadius + "_" + mBorderWidth;
    }
}
