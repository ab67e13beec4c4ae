package com.mivator.jiujiugk.common;

import java.io.File;

/**
 * 上传前的图片压缩
 */
public class PictureUtil {

    /**
     * @param quality JPEG 质量 0-100
     * @return targetPath holding the compressed image, or null when the source could not be compressed
     */
    public static String compressImage(String srcPath, String targetPath, int quality) {
        File target = new File(targetPath);
        target.delete();
        ImageUtils.compressImageToFile(srcPath, target, quality);
        return target.exists() ? targetPath : null;
    }
}
