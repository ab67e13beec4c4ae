/*
 * Creates and upgrades the jiujiugk.db database holding the home and technology recommendation
 * tables used by the Sqlite util classes. Version 8 is passed to the superclass; any upgrade drops
 * both tables and recreates them empty.
 */
package com.mivator.jiujiugk.comm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteUtilOpenHelper extends SQLiteOpenHelper {

    final public String DBNAME = "jiujiugk.db";

    /**
     * The static table names are set when the class loads, before any instance field, so they are
     * already filled in here.
     */
    private String tech_strsql = "create table " + TABLE_TECHNOLOGY_RECOMMEND +
            " (id integer primary key autoincrement," +
            "litpic text,videoid int,savedname text,videourl text,type int,is_delete_img int);";


    private String homeRecom_strSql = "create table " + TABLE_HOME_RECOMMEND +
            " (id integer primary key autoincrement,type_id int,src_url text,img_url text,rec_id int,savedName text,is_delete_img int);";

    public static final String TABLE_TECHNOLOGY_RECOMMEND = "TechnologyRecommend";
    public static final String TABLE_HOME_RECOMMEND = "HomeRecommend";
    public static final String TABLE_HOME_MENU = "HomeMenu";


    public SqliteUtilOpenHelper(Context context) {

        super(context, "jiujiugk.db", null, 8);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(homeRecom_strSql);
        db.execSQL(tech_strsql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //删除原来的表数据库内容
        db.execSQL("drop table if exists " + TABLE_TECHNOLOGY_RECOMMEND);
        // Dropping loses all flags as well, so cached files named by old flagged rows are no
        // longer listed in these tables.
        db.execSQL("drop table if exists " + TABLE_HOME_RECOMMEND);
        onCreate(db);
    }
}
