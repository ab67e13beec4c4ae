/*
 * Stores string content in files named after a key, with slashes replaced by underscores and the
 * path resolved through CommonMethod.getFilePath. Saving runs asynchronously on the shared thread
 * pool, while reading and removing run on the calling thread. A read right after a save can
 * therefore see the old file, no file, or partial content.
 */
package com.mivator.jiujiugk.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class CacheUtil {

    public static void saveCacheFile(final Context context, final String key,
                                     final String cacheContent) {
        // The file name is computed before the task is queued. A key such as a/b maps to a_b, so
        // the keys a/b and a_b share one file.
        final String fileName = key.replace('/', '_');
        ThreadHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String saveCacheFilePath = CommonMethod.getFilePath(context,
                        fileName);
                File savedFile = new File(saveCacheFilePath);
                // Deleting first lets createNewFile succeed. If createNewFile still returns false,
                // nothing is written and nothing reports the failure.
                if (savedFile.exists()) {
                    savedFile.delete();
                }

                FileOutputStream fos = null;
                BufferedWriter bw = null;
                try {
                    if (savedFile.createNewFile()) {
                        fos = new FileOutputStream(savedFile);
                        bw = new BufferedWriter(new OutputStreamWriter(fos));
                        bw.write(cacheContent);
                        bw.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (bw != null) {
                            bw.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * @param key 缓存键，其中的"/"会被替换为"_"作为文件名
     * @return 缓存内容；文件不存在或读取失败时返回null
     */
    public static String getCachedData(Context context, String key) {

        StringBuilder cachedData = new StringBuilder();

        String fileName = key.replace('/', '_');
        String savedFilePath = CommonMethod.getFilePath(context, fileName);
        File savedFile = new File(savedFilePath);
        if (savedFile.exists()) {
            FileInputStream fis = null;
            BufferedReader br = null;
            try {
                fis = new FileInputStream(savedFile);
                br = new BufferedReader(new InputStreamReader(fis));
                String line;
                // readLine strips line terminators, so a multi-line value comes back with its
                // lines joined and no newlines.
                while ((line = br.readLine()) != null) {
                    cachedData.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A read error yields null just like a missing file, so callers cannot tell the
                // two apart. The finally block still closes the streams.
                return null;
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                }
            }
        } else {
            return null;
        }

        return cachedData.toString();
    }

    public static void removeCacheFile(Context context, String key) {
        String fileName = key.replace('/', '_');
        String savedFilePath = CommonMethod.getFilePath(context, fileName);
        File savedFile = new File(savedFilePath);
        // This runs synchronously, so a save still queued on the pool can recreate the file after
        // this removal.
        if (savedFile.exists()) {
            savedFile.delete();
        }
    }

}
