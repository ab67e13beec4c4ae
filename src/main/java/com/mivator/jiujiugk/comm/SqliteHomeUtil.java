/*
 * Keeps the home-page recommendation table in step with the latest server list and caches each
 * image file on disk, over a table without a type column, so every pass covers all rows.
 * handleNewRecommend drops rows flagged earlier, flags stored names missing from the new list,
 * inserts new names and fetches or announces each image under the home action. deleteSdCordImg
 * removes cache files of flagged rows and must run before the next handleNewRecommend, which
 * deletes those rows. getHomeRecommend reads back the unflagged rows.
 */
package com.mivator.jiujiugk.comm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivator.jiujiugk.model.ModelHomeRecommend;

import java.io.File;
import java.util.ArrayList;

public class SqliteHomeUtil {


    /**
     * deal with home network request for data
     */
    public static void handleNewRecommend(Context context, ArrayList<ModelHomeRecommend> list) {

        // Only context is checked; list and each item's img_url are dereferenced below.
        if (context == null) {
            return;
        }
        SqliteUtilOpenHelper sqliteUtilOpenHelper = new SqliteUtilOpenHelper(context);
        // Rows flagged by the previous call are deleted before the query, so they are neither
        // matched nor flagged again.
        SQLiteDatabase db = sqliteUtilOpenHelper.getWritableDatabase();

        //if delete img， delete the rows in HomeRecommend
        db.delete(SqliteUtilOpenHelper.TABLE_HOME_RECOMMEND, "is_delete_img = 1", null);

        // 查询所有加载本地的首页推荐的地址
        Cursor cursor = db.query(SqliteUtilOpenHelper.TABLE_HOME_RECOMMEND, new String[]{"savedName"}, null, null, null, null, null);

        //不在新列表中的旧记录标记为待删除
        while (cursor.moveToNext()) {//循环所有数据库中已经存储的字段
            // First pass: isNotfound turns true once some item's img_url ends in this saved name;
            // names no item yields are flagged. Example: stored a.jpg and b.jpg, new b.jpg and
            // c.jpg flags a.jpg.
            String savedName = cursor.getString(0);
            boolean isNotfound = false;

            for (ModelHomeRecommend recommend : list) {//循环加入到数据库的图片地址
                String s = SaveImgFileUtil.getSavedFileNameByUrl(recommend.getImg_url());
                if (savedName.equals(s)) {
                    isNotfound = true;
                    break;
                }
            }
            if (!isNotfound) {
                //if delete img,update the is_delete_img from 0 to 1 .
                ContentValues contentValues = new ContentValues();
                contentValues.put("is_delete_img", 1);
                db.update(SqliteUtilOpenHelper.TABLE_HOME_RECOMMEND, contentValues, "savedName = ?", new String[]{savedName});
            }

        }


        // Second pass: each item rescans the cursor from its first row, since the first pass left
        // it past the end; in the example b.jpg is found and c.jpg is inserted.
        for (ModelHomeRecommend recommend : list) {
            cursor.moveToFirst();
            String savedName = SaveImgFileUtil.getSavedFileNameByUrl(recommend.getImg_url());
            boolean isExist = false;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (savedName.equals(cursor.getString(0))) {
                    isExist = true;
                } else {
                    while (cursor.moveToNext()) {
                        if (savedName.equals(cursor.getString(0))) {
                            isExist = true;
                            break;
                        }
                    }
                }
            }

            if (!isExist) {
                ContentValues cv = new ContentValues();
                // This writes the saved name back into the caller's model object, and only for
                // items that get a new row.
                recommend.setSavedName(SaveImgFileUtil.getSavedFileNameByUrl(recommend.getImg_url()));
                cv.put("type_id", recommend.getType_id());
                cv.put("src_url", recommend.getSrc_url());
                cv.put("img_url", recommend.getImg_url());
                cv.put("rec_id", recommend.getRec_id());
                cv.put("savedName", recommend.getSavedName());
                cv.put("is_delete_img", 0);
                db.insert(SqliteUtilOpenHelper.TABLE_HOME_RECOMMEND, null, cv);
            }

            String localSaveImgPath = SaveImgFileUtil.getSavedFilePath(SaveImgFileUtil.getSavedFileNameByUrl(recommend.getImg_url()));

            File saveImgFile = new File(localSaveImgPath);

            // Every listed item either starts a download that is handed the home action, or, when
            // its file is already cached, sends that broadcast straight away.
            if (!saveImgFile.exists()) {
                //保存缓存图片
                CommonMethod.saveRecommendImageToSD(recommend.getImg_url(), localSaveImgPath, context, "action_download_file_home");
            } else {

                //引起数据刷新显示
                context.sendBroadcast(new Intent("action_download_file_home"));
            }
        }

        // Closed only after both passes, which read the same cursor.
        cursor.close();
        db.close();
        sqliteUtilOpenHelper.close();
    }

    /**
     * Passes the saved name of each flagged row to the cache-file deletion and leaves the rows for
     * the next handleNewRecommend to delete.
     */
    public static void deleteSdCordImg(Context context) {

        if (context == null) {
            return;
        }
        SqliteUtilOpenHelper sqliteUtilOpenHelper = new SqliteUtilOpenHelper(context);
        SQLiteDatabase db = sqliteUtilOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(SqliteUtilOpenHelper.TABLE_HOME_RECOMMEND, new String[]{"savedName"}, "is_delete_img = 1", null, null, null, null);

        while (cursor.moveToNext()) {
            String savedName = cursor.getString(0);
            CommonMethod.deleteSdCordCacheFile(savedName);
        }

        cursor.close();
        db.close();
        sqliteUtilOpenHelper.close();
    }

    /**
     * 清除数据
     *
     * @param context
     */
    public static void clearHomeCommend(Context context) {
        // Deletes every row, flagged or not; cached image files stay on disk.
        if (context == null) {
            return;
        }
        SqliteUtilOpenHelper sqliteUtilOpenHelper = new SqliteUtilOpenHelper(context);
        SQLiteDatabase database = sqliteUtilOpenHelper.getWritableDatabase();
        database.delete(SqliteUtilOpenHelper.TABLE_HOME_RECOMMEND, null, null);
        database.close();
        sqliteUtilOpenHelper.close();
    }

    /**
     * 插入一条新的首页推荐
     */
    public static void insertHomeCommend(Context context, int type_id, String src_url, String img_url, int rec_id, String savedName) {
        if (context == null) {
            return;
        }
        SqliteUtilOpenHelper sh = new SqliteUtilOpenHelper(context);
        SQLiteDatabase db = sh.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("type_id", type_id);
        cv.put("src_url", src_url);
        cv.put("img_url", img_url);
        cv.put("rec_id", rec_id);
        cv.put("savedName", savedName);
        cv.put("is_delete_img", 0);
        // Inserts one unflagged row in a transaction; an existing row with the same savedName is
        // not looked for, so duplicates are possible.
        db.beginTransaction();
        try {
            db.insert(SqliteUtilOpenHelper.TABLE_HOME_RECOMMEND, null, cv);
            db.setTransactionSuccessful(); //commit your changes
        } finally {
            db.endTransaction();
        }

        db.close();
        sh.close();
    }


    /**
     * 获取未标记删除的首页推荐
     *
     * @param context
     * @return
     */
    public static ArrayList<ModelHomeRecommend> getHomeRecommend(Context context) {
        // Null when context is null, otherwise the unflagged rows in query order, so every
        // returned item has isDeleteImg 0.
        ArrayList<ModelHomeRecommend> list = null;
        if (context != null) {

            list = new ArrayList<ModelHomeRecommend>();

            SqliteUtilOpenHelper sh = new SqliteUtilOpenHelper(context);
            SQLiteDatabase db = sh.getReadableDatabase();

            Cursor cursor = db.query(SqliteUtilOpenHelper.TABLE_HOME_RECOMMEND, null, "is_delete_img = 0", null, null, null, null);
            while (cursor.moveToNext()) {
                ModelHomeRecommend recommend = new ModelHomeRecommend();
                // Columns are read by name, so they must match the create statement in
                // SqliteUtilOpenHelper, including the capital N in savedName.
                recommend.setType_id(cursor.getInt(cursor.getColumnIndex("type_id")));
                recommend.setSrc_url(cursor.getString(cursor.getColumnIndex("src_url")));
                recommend.setImg_url(cursor.getString(cursor.getColumnIndex("img_url")));
                recommend.setRec_id(cursor.getInt(cursor.getColumnIndex("rec_id")));
                recommend.setSavedName(cursor.getString(cursor.getColumnIndex("savedName")));
                recommend.setIsDeleteImg(cursor.getInt(cursor.getColumnIndex("is_delete_img")));
                list.add(recommend);
            }
            cursor.close();
            db.close();
            sh.close();

        }
        return list;
    }

}
