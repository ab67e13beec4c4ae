package com.mivator.jiujiugk.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：按比例缩到长边不超过 MaxSide，再以给定质量存成 JPEG
 */
public class ImageUtils {

    private static final int MaxSide = 1280;

    /**
     * @return the scaled-down image of the file, or null when it is not a readable image
     */
    static Bitmap decodeScaled(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MaxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        int longSide = bitmap == null ? 0 : Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > MaxSide) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, bitmap.getWidth() * MaxSide / longSide),
                    Math.max(1, bitmap.getHeight() * MaxSide / longSide), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * 压缩图片存到目标文件；源文件不是图片或写入失败时不留下目标文件
     *
     * @param quality JPEG 质量 0-100
     */
    public static void compressImageToFile(String srcPath, File target, int quality) {
        Bitmap bitmap = decodeScaled(srcPath);
        if (bitmap == null) {
            return;
        }
        boolean saved;
        try {
            FileOutputStream out = new FileOutputStream(target);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
        } catch (IOException e) {
            MyLog.e("compressImageToFile", e);
            saved = false;
        }
        bitmap.recycle();
        if (!saved) {
            target.delete();
        }
    }
}
