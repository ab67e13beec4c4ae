/*
 * Keeps a local table of recommended content images in step with the latest server list for one
 * catalog, and caches each image file on disk. The two handle methods share one sequence: remove
 * rows flagged by an earlier call, flag stored rows whose saved name is missing from the new list,
 * then insert rows for new names and fetch or announce every listed image. deleteSdCordImg removes
 * the cache files of flagged rows, so it has to run before the next handle call deletes those
 * rows, or their files can no longer be found from the table. Every method opens and closes its
 * own helper and database.
 */
package com.mivator.jiujiugk.comm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivator.jiujiugk.model.ModelOpenClass;
import com.mivator.jiujiugk.model.ModelTechnology;
import com.mivator.jiujiugk.model.ModelTechnologyRecommend;

import java.io.File;
import java.util.ArrayList;

public class SqlitTechUtil {

    /**
     * 处理推荐技术内容图片
     */
    public static void handleTechRecommendImg(Context context, ArrayList<ModelTechnology> rexs, int catalog) {

        // Only context is checked; rexs and each item's litpic are dereferenced below, so they
        // must not be null.
        if (context == null) {
            return;
        }
        SqliteUtilOpenHelper sqliteUtilOpenHelper = new SqliteUtilOpenHelper(context);
        // The delete below has no type filter, so it removes flagged rows of every catalog, while
        // the query that follows lists saved names of this catalog only.
        SQLiteDatabase db = sqliteUtilOpenHelper.getWritableDatabase();
        //删除已标记删除图片的记录
        //if delete img， delete the rows in TechnologyRecommend
        db.delete(SqliteUtilOpenHelper.TABLE_TECHNOLOGY_RECOMMEND, "is_delete_img = 1", null);
        // 查询所有加载本地的推荐技术的地址
        Cursor cursor = db.query(SqliteUtilOpenHelper.TABLE_TECHNOLOGY_RECOMMEND, new String[]{"savedname"}, "type = ?", new String[]{catalog + ""}, null, null, null);

        //不在新列表中的旧记录标记为待删除
        while (cursor.moveToNext()) {
            // First pass: isNotfound turns true as soon as some item in rexs yields this saved
            // name, so only names that no item yields get flagged.
            String savedName = cursor.getString(0);
            boolean isNotfound = false;

            for (ModelTechnology t : rexs) {
                String s = SaveImgFileUtil.getSavedFileNameByUrl(t.getLitpic());
                if (savedName.equals(s)) {
                    isNotfound = true;
                    break;
                }
            }

            // The update matches on savedname alone, so rows with that name under other types are
            // flagged too. Example: stored a.jpg and b.jpg, new list b.jpg and c.jpg: only a.jpg
            // is flagged.
            if (
                    !isNotfound) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("is_delete_img", 1);
                //if delete img,update the is_delete_img from 0 to 1 .
                db.update(SqliteUtilOpenHelper.TABLE_TECHNOLOGY_RECOMMEND, contentValues, "savedname = ?", new String[]{savedName});
            }
        }

        // Second pass: the first pass left the cursor past its last row, so each item restarts at
        // moveToFirst and scans the rows again. With an empty cursor every item counts as new; in
        // the example b.jpg is found and c.jpg gets a row.
        for (ModelTechnology t : rexs) {
            String savedName = SaveImgFileUtil.getSavedFileNameByUrl(t.getLitpic());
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

            // New rows start with is_delete_img 0, which is the value getTechRecommend selects.
            if (!isExist) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("litpic", t.getLitpic());
                contentValues.put("videoid", t.getId());
                contentValues.put("type", catalog);
                contentValues.put("savedname", savedName);
                contentValues.put("videourl", t.getNrurl());
                contentValues.put("is_delete_img", 0);
                db.insert(SqliteUtilOpenHelper.TABLE_TECHNOLOGY_RECOMMEND, null, contentValues);
            }

            String filePath = SaveImgFileUtil.getSavedFilePath(savedName);
            File file = new File(filePath);

            // The file check runs for every item, new or not: a missing file is downloaded with
            // the finish action passed on, and a present one sends that broadcast at once, so each
            // listed item leads to one of the two.
            if (!file.exists()) {
                //保存缓存图片
                CommonMethod.saveRecommendImageToSD(t.getLitpic(), filePath, context, "DOWNLOAD_IMGFILE_FINISH");

            } else {
                context.sendBroadcast(new Intent("DOWNLOAD_IMGFILE_FINISH"));
            }

        }

        // The cursor stays open until both passes end, because the second pass reads it again.
        cursor.close();
        db.close();
        sqliteUtilOpenHelper.close();
    }

    /**
     * 处理开放课堂推荐内容图片
     *
     * @param context
     * @param rexs
     * @param catalog
     */
    public static void handleOpenClassRecommendImg(Context context, ArrayList<ModelOpenClass> rexs, int catalog) {

        // Same steps as handleTechRecommendImg over ModelOpenClass items, writing into the same
        // technology table; the catalog value stored as type is the only thing that separates
        // these rows from the others.
        if (context == null) {
            return;
        }
        SqliteUtilOpenHelper sqliteUtilOpenHelper = new SqliteUtilOpenHelper(context);
        SQLiteDatabase db = sqliteUtilOpenHelper.getWritableDatabase();
        //删除已标记删除图片的记录
        db.delete(SqliteUtilOpenHelper.TABLE_TECHNOLOGY_RECOMMEND, "is_delete_img = 1", null);
        // 查询所有加载本地的推荐技术的地址
        Cursor cursor = db.query(SqliteUtilOpenHelper.TABLE_TECHNOLOGY_RECOMMEND, new String[]{"savedname"}, "type = ?", new String[]{catalog + ""}, null, null, null);

        //不在新列表中的旧记录标记为待删除
        while (cursor.moveToNext()) {
            String savedName = cursor.getString(0);
            boolean isNotfound = false;

            for (ModelOpenClass t : rexs) {
                String s = SaveImgFileUtil.getSavedFileNameByUrl(t.getLitpic());
                if (savedName.equals(s)) {
                    isNotfound = true;
                    break;
                }
            }

            // As above, matching on savedname alone flags same-named rows of every type.
            if (!isNotfound) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("is_delete_img", 1);
                db.update(SqliteUtilOpenHelper.TABLE_TECHNOLOGY_RECOMMEND, contentValues, "savedname = ?", new String[]{savedName});
            }
        }

        // Each item rescans the cursor from the first row; an empty result means the item is
        // inserted.
        for (ModelOpenClass t : rexs) {
            String savedName = SaveImgFileUtil.getSavedFileNameByUrl(t.getLitpic());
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
                ContentValues contentValues = new ContentValues();
                contentValues.put("litpic", t.getLitpic());
                contentValues.put("videoid", t.getId());
                contentValues.put("type", catalog);
                contentValues.put("savedname", savedName);
                contentValues.put("videourl", t.getNrurl());
                contentValues.put("is_delete_img", 0);
                db.insert(SqliteUtilOpenHelper.TABLE_TECHNOLOGY_RECOMMEND, null, contentValues);
            }

            String filePath = SaveImgFileUtil.getSavedFilePath(savedName);
            File file = new File(filePath);

            // Missing files are downloaded, present ones trigger the DOWNLOAD_IMGFILE_FINISH
            // broadcast right away.
            if (!file.exists()) {
                //保存缓存图片
                CommonMethod.saveRecommendImageToSD(t.getLitpic(), filePath, context, "DOWNLOAD_IMGFILE_FINISH");
            } else {
                context.sendBroadcast(new Intent("DOWNLOAD_IMGFILE_FINISH"));
            }

        }

        cursor.close();
        db.close();
        sqliteUtilOpenHelper.close();
    }

    /**
     * delete sd cord img
     *
     * @param context
     */
    public static void deleteSdCordImg(Context context) {

        // Reads flagged rows of all types and passes each saved name to the cache-file deletion;
        // the rows stay in the table until the next handle call removes them.
        if (context == null) {
            return;
        }
        SqliteUtilOpenHelper sqliteUtilOpenHelper = new SqliteUtilOpenHelper(context);
        SQLiteDatabase db = sqliteUtilOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(SqliteUtilOpenHelper.TABLE_TECHNOLOGY_RECOMMEND, new String[]{"savedname"}, "is_delete_img = 1", null, null, null, null);

        while (cursor.moveToNext()) {
            String savedName = cursor.getString(0);
            CommonMethod.deleteSdCordCacheFile(savedName);
        }

        cursor.close();
        db.close();
        sqliteUtilOpenHelper.close();
    }

    /**
     * Deletes every row of one catalog, flagged or not, and leaves cached files on disk; unlike
     * the other methods it does not check context for null.
     */
    public static void clearTechRecommend(Context context, int catalog) {
        SqliteUtilOpenHelper sqliteUtilOpenHelper = new SqliteUtilOpenHelper(context);
        SQLiteDatabase database = sqliteUtilOpenHelper.getWritableDatabase();
        database.delete(SqliteUtilOpenHelper.TABLE_TECHNOLOGY_RECOMMEND, "type = ?", new String[]{catalog + ""});
        database.close();
        sqliteUtilOpenHelper.close();
    }

    /**
     * 插入一条新的推荐技术
     *
     * @param context
     * @param videoId  图片地址的视频ID
     * @param litpic   图片地址
     * @param savedName
     * @param videoUrl
     * @param type
     */
    public static void insertTech(Context context, int videoId, int type, String litpic, String savedName, String videoUrl) {
        SQLiteOpenHelper sh = new SqliteUtilOpenHelper(context);
        SQLiteDatabase db = sh.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("litpic", litpic);
        contentValues.put("videoid", videoId);
        contentValues.put("type", type);
        contentValues.put("savedname", savedName);
        contentValues.put("videourl", videoUrl);
        contentValues.put("is_delete_img", 0);

        // The single insert runs in a transaction; nothing checks for an existing row with the
        // same savedName, so repeated calls add duplicate rows.
        db.beginTransaction();
        try {

            db.insert(SqliteUtilOpenHelper.TABLE_TECHNOLOGY_RECOMMEND, null, contentValues);
            db.setTransactionSuccessful(); //commit your changes
        } finally {
            db.endTransaction();
        }

        db.close();
        sh.close();
    }


    /**
     * Returns null when context is null, otherwise a list, empty when nothing matches, of the
     * catalog's unflagged rows.
     */
    public static ArrayList<ModelTechnologyRecommend> getTechRecommend(Context context, int catalog) {

        ArrayList<ModelTechnologyRecommend> list = null;
        if (context != null) {
            list = new ArrayList<ModelTechnologyRecommend>();
            SqliteUtilOpenHelper sh = new SqliteUtilOpenHelper(context);
            SQLiteDatabase db = sh.getReadableDatabase();
            // A null projection selects every column; values are then read by column name, so
            // these names must match the create statement in SqliteUtilOpenHelper.
            Cursor cursor = db.query(SqliteUtilOpenHelper.TABLE_TECHNOLOGY_RECOMMEND, null, "type = ? and is_delete_img = 0 ", new String[]{catalog + ""}, null, null, null);
            while (cursor.moveToNext()) {
                ModelTechnologyRecommend model = new ModelTechnologyRecommend();
                model.setVideoid(cursor.getInt(cursor.getColumnIndex("videoid")));
                model.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
                model.setType(cursor.getInt(cursor.getColumnIndex("type")));
                model.setSavedName(cursor.getString(cursor.getColumnIndex("savedname")));
                model.setVideourl(cursor.getString(cursor.getColumnIndex("videourl")));
                list.add(model);
            }

            cursor.close();
            db.close();
            sh.close();
        }

        return list;
    }
}
