/*
 * Caches server text on disk under a file name derived from the request address, and stores or
 * reads bitmaps in the app's external pictures directory. saveCacheFile writes on the ThreadHelper
 * pool and returns at once, while getCachedData reads on the calling thread, so a read right after
 * a save can still find the old file or none at all. Both text methods turn the address into a
 * name the same way and resolve it with CommonMethod.getFilePath, which is what lets a later read
 * find the file. Failures are printed and swallowed rather than thrown.
 */
package com.mivator.jiujiugk.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 缓存工具，将从服务器获取的数据缓存到文件，
 * 在进行下次访问的时候可先读取缓存中的数据
 *
 */
public class CacheUtil {
    public static final String USER_AVATAR = "user_avatar";

    public static void saveBitmapToFiles(Context context, String key, Bitmap bitmap) {
        // getExternalFilesDir returns null when shared storage is not available; the bitmap is
        // then not saved and nothing is reported.
        if (context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null) {
            String filePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
            BitmapUtil.saveBitmap(bitmap, filePath, key);
        }
    }

    public static Bitmap getBitmapFromFiles(Context context, String key) {
        if (context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null) {
            // The key is appended directly to the directory path string, with no separator added
            // here.
            String filePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + key;
            File file = new File(filePath);
            // Returns null when the file is missing or cannot be opened, and also when
            // decodeStream cannot decode the data.
            try {
                FileInputStream fis = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 保存缓存到文件
     */
    public static void saveCacheFile(final Context context, final String urlPath, final String cacheContent) {
        final String strPath = urlPath.replace(':', '_').replace('/', '_');
        ThreadHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String saveCacheFilePath = CommonMethod.getFilePath(context, strPath);
                File file = new File(saveCacheFilePath);
                // The old file is removed first so createNewFile can succeed; if createNewFile
                // still returns false, nothing is written.
                if (file.exists())
                    file.delete();
                try {
                    if (file.createNewFile()) {
                        // String.getBytes and the readers and writers here all use the platform
                        // default charset, which is also what getCachedData reads with.
                        ByteArrayInputStream bais = new ByteArrayInputStream(cacheContent.getBytes());
                        InputStreamReader isr = new InputStreamReader(bais);
                        BufferedReader br = new BufferedReader(isr);
                        FileOutputStream fos = new FileOutputStream(file);
                        OutputStreamWriter osw = new OutputStreamWriter(fos);
                        BufferedWriter bw = new BufferedWriter(osw);
                        char[] chars = new char[1024];
                        int length = 0;
                        while ((length = br.read(chars)) > 0) {
                            bw.write(chars, 0, length);
                        }
                        bw.flush();
                        isr.close();
                        bais.close();
                        br.close();
                        fos.close();
                        osw.close();
                        bw.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取缓存
     */
    public static String getCachedData(Context context, String urlPath) {
        StringBuilder stringBuilder = new StringBuilder();
        String strPath = urlPath.replace(':', '_').replace('/', '_');
        String savedFilePath = CommonMethod.getFilePath(context, strPath);
        File savedFile = new File(savedFilePath);
        if (savedFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(savedFile);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                char[] chars = new char[1024];
                int length;
                // If reading fails partway, the exception is caught and the text read so far is
                // returned; a missing file gives an empty string.
                while ((length = br.read(chars)) > 0) {
                    stringBuilder.append(chars, 0, length);
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }
}
