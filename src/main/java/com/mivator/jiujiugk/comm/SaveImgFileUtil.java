/*
 * Turns an image URL into a cache file name, and that name into a path under the app's cache
 * directory.
 */
package com.mivator.jiujiugk.comm;

import com.mivator.jiujiugk.common.CommonMethod;

/**
 * 获取文件下载的路径
 */
public class SaveImgFileUtil {

    public static String getSavedFileNameByUrl(String img_url) {
        // Example: a/b/c.jpg gives c.jpg; with no slash, lastIndexOf returns -1 and the whole
        // string is kept.
        return img_url.substring(img_url.lastIndexOf("/") + 1);
    }

    public static String getSavedFilePath(String fileName) {
        return CommonMethod.getBaseCacheDirectory() + "/" + fileName;
    }
}
