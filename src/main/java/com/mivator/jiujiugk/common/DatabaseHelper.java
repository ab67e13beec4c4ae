/*
 * Stores scan results in one local SQLite table and reads them back as ModelScanResult lists. The
 * database is opened lazily by the first getReadableDatabase or getWritableDatabase call, which
 * runs onCreate when the file is new, and every method goes through those getters instead of
 * holding its own handle. Rows enter with state 0 through insert, and updateState changes one
 * row's state by result_id. deleteAllSumitedData then clears the rows whose state is 1.
 */
package com.mivator.jiujiugk.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mivator.jiujiugk.bean.ModelScanResult;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final static String NAME = "jiujiugk";//数据库名称
    /**
     * onUpgrade only runs when this number is raised above the version stored in an existing
     * database.
     */
    private final static int VERSION = 1;//版本号
    private final static String TABLE_NAME = "scan_code_result";//数据表名称


    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    //只有在全新安装时 或 卸载重装 才调用
    //可以在该回调函数中进行数据库数据表的创建  直接执行 execSQL(...)
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        /**
         * 字段列表：
         * 结果ID 自增
         * type_id  扫一扫类型
         * id 具体扫一扫
         * 订单号码
         * 姓名
         * 手机号码
         * 订单金额
         * 是否提交服务器
         */
        String sql =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        "result_id    INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "type_id      INTEGER," +
                        "id           INTEGER," +
                        "order_id     VARCHAR," +
                        "name         VARCHAR," +
                        "mobile       VARCHAR," +
                        "money_amount REAL," +
                        "state INTEGER" +
                        ");";
        // result_id is filled by SQLite and is the key that updateState and deleteData match on,
        // while id is a separate column the caller supplies.
        sqLiteDatabase.execSQL(sql);

    }

    //当数据库版本增加时候 android底层会自动调用该方法
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }



    /**
     * 添加一个扫描结果
     * @param type_id
     * @param id
     * @param order_id
     * @param name
     * @param mobile
     * @param money_amount
     */
    public void insert(
            int type_id,
            int id,
            String order_id,
            String name,
            String mobile,
            float money_amount
    ) {
        // result_id is left out, so SQLite assigns the next autoincrement value.
        ContentValues contentValues = new ContentValues();
        contentValues.put("type_id", type_id);
        contentValues.put("id", id);
        contentValues.put("order_id", order_id);
        contentValues.put("name", name);
        contentValues.put("mobile", mobile);
        contentValues.put("money_amount", money_amount);
        // Every new row starts at 0, so deleteAllSumitedData keeps it until updateState sets it to
        // 1.
        contentValues.put("state", 0);

        // The returned row id, or -1 on failure, is not kept, so callers cannot learn the new
        // result_id here.
        getWritableDatabase().insert(TABLE_NAME, null, contentValues);
    }

    /**
     * 获取扫描结果
     * @param page 页码
     * @param pageSize 每页大小
     * @return
     */
    private Cursor getData(int page,int pageSize) {
        // SQLite evaluates the offset expression itself: page 3 with pageSize 10 gives "limit 10
        // offset 10*2", which skips 20 rows and returns rows 21 to 30, and page 1 gives offset 0.
        // Rows are ordered by the caller-supplied id column, not by result_id.
        String sql = String.format("select * from " + TABLE_NAME + " order by id limit %d offset %d*%d", pageSize, pageSize, page - 1);
        Log.d("test", "getData: "+sql);
        // The caller must close the returned cursor, and getScanResult does so after copying the
        // rows.
        return getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * 返回所有的sQLite中扫码结果
     */
    public ArrayList<ModelScanResult> getAllScanResult() {
        ArrayList<ModelScanResult> data = new ArrayList<>();
        // The format string has no placeholders and the query has no ordering clause.
        String sql = String.format("select * from " + TABLE_NAME);
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                //遍历Cursor对象，取出数据
                int _result_id = cursor.getInt(cursor.getColumnIndex("result_id"));
                // Columns are looked up by name on each row, so column order does not matter, and
                // state is not copied into the model.
                int _type_id = cursor.getInt(cursor.getColumnIndex("type_id"));
                int _id = cursor.getInt(cursor.getColumnIndex("id"));
                String _order_id = cursor.getString(cursor.getColumnIndex("order_id"));
                String _name = cursor.getString(cursor.getColumnIndex("name"));
                String _mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                float _money_amount = cursor.getFloat(cursor.getColumnIndex("money_amount"));

                ModelScanResult result = new ModelScanResult();
                result.setResult_id(_result_id);
                result.setType_id(_type_id);
                result.setId(_id);
                result.setOrder_id(_order_id);
                result.setName(_name);
                result.setMobile(_mobile);
                result.setMoney_amount(_money_amount);

                data.add(result);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return data;
    }

    /**
     * 返回指定页码和每页大小的数据
     * @param page
     * @param pageSize
     * @return
     */
    public ArrayList<ModelScanResult> getScanResult(int page, int pageSize) {
        // Uses the same row-to-model copy as getAllScanResult, but only on the page that getData
        // returns.
        ArrayList<ModelScanResult> data = new ArrayList<>();
        //获取数据
        Cursor cursor = getData(page, pageSize);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                //遍历Cursor对象，取出数据
                int _result_id = cursor.getInt(cursor.getColumnIndex("result_id"));
                int _type_id = cursor.getInt(cursor.getColumnIndex("type_id"));
                int _id = cursor.getInt(cursor.getColumnIndex("id"));
                String _order_id = cursor.getString(cursor.getColumnIndex("order_id"));
                String _name = cursor.getString(cursor.getColumnIndex("name"));
                String _mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                float _money_amount = cursor.getFloat(cursor.getColumnIndex("money_amount"));

                ModelScanResult result = new ModelScanResult();
                result.setResult_id(_result_id);
                result.setType_id(_type_id);
                result.setId(_id);
                result.setOrder_id(_order_id);
                result.setName(_name);
                result.setMobile(_mobile);
                result.setMoney_amount(_money_amount);

                data.add(result);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return data;
    }

    /**
     * 数据库中是否存在订单ID为order_id的纪录
     */
    public boolean hasOrderId(String order_id) {
        boolean hasOrderId = false;
        if (order_id == null) {
            return hasOrderId;
        }
        String sql = "select * from " + TABLE_NAME + " where order_id = ?";
        // order_id is a bound argument, so its text is never spliced into the SQL.
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{order_id});
        if (cursor != null) {
            // Any count above zero gives true, including several rows with the same order_id.
            hasOrderId = cursor.getCount() > 0;
            cursor.close();
        }
        return hasOrderId;
    }

    /**
     * 更新扫码结果
     * @param result_id
     * @param state
     */
    public void updateState(int result_id, int state) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("state", state);

        // Only the row with a matching result_id changes, and when none matches nothing changes
        // and nothing is reported.
        getWritableDatabase().update(
                TABLE_NAME,
                contentValues,
                "result_id=?",
                new String[]{result_id + ""}
        );
    }

    public void deleteData(int result_id){
        getWritableDatabase().delete(TABLE_NAME,"result_id = ?",new String[]{result_id+""});
    }

    public void deleteAllSumitedData(){
        // Removes every row with state 1, while rows still at 0 stay.
        getWritableDatabase().delete(TABLE_NAME,"state = 1",null);
    }

}
