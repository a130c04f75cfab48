/*
 * Manages the PatrolTask table, which holds per-user device rows with a cycle, category, points,
 * an arrival count and an update time. Callers reach it through a lazily built singleton.
 * createTable drops and recreates the table, deleteLogs empties it and restarts its ids, and
 * updateStatus marks every row for one custom device id as reached. Each method opens a database
 * handle from the helper and closes it before returning.
 */
package com.evlalio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evlalio.until.SharedUtils;
import com.evlalio.until.application.AppContext;
import com.evlalio.until.log.YLog;
import com.evlalio.until.sqlite.DBOpenHelper;

public class PatrolTaskDao {

    /**
     * Set by the first getInstance call and reused after that.
     */
    private static PatrolTaskDao mInstance = null;

    //数据库
    private DBOpenHelper dbOpenHelper;
    //表名
    public static final String TABLE_NAME = "PatrolTask";

    //自增Id
    public static final String ROW_ID = "_id";
    //用户id
    public static final String ROW_UID = "uid";
    //设备id
    public static final String ROW_DEV_ID = "devId";
    //周期id
    public static final String ROW_CYCLE_ID = "cycleId";
    //自定义设备Id
    public static final String ROW_CUSTOM_DEV_ID = "custom_devId";
    //类型
    public static final String ROW_CATEGORY = "category";
    //坐标点
    public static final String ROW_POINTS = "points";
    //到达数
    public static final String ROW_COUNT = "arrivalCount";
    //更新时间
    public static final String ROW_TIME = "updatetime";

    public static final String ROW_NAME = "devName";

    /**
     * 创建表
     */
    private static final String _SQL = "CREATE TABLE "
            + TABLE_NAME
            + " (" + ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
            + ROW_UID + " TEXT,"
            + ROW_DEV_ID + " INTEGER ,"
            + ROW_CYCLE_ID + " INTEGER ,"
            + ROW_CUSTOM_DEV_ID + " TEXT ,"
            + ROW_CATEGORY + " TEXT ,"
            + ROW_POINTS + " TEXT ,"
            + ROW_COUNT + " INTEGER ,"
            + ROW_TIME + " INTEGER ,"
            + ROW_NAME + " TEXT )";

    /**
     * 初始化
     *
     * @param context
     */

    public PatrolTaskDao(Context context) {
        dbOpenHelper = DBOpenHelper.getDBHelper(context);
    }

    /**
     * 获取单例对象
     *
     * @param context
     * @return
     */
    public static synchronized PatrolTaskDao getInstance(Context context) {
        // synchronized means concurrent first callers share one instance, and the application
        // context keeps it from holding a shorter-lived context.
        if (mInstance == null) {
            YLog.writeLog(">>>>>>mInstance == null重新初始化类 ");
            mInstance = new PatrolTaskDao(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * 静态的通过SQL语句 创建数据表
     *
     * @param db
     */

    public static void createTable(SQLiteDatabase db) {
        // The drop discards existing task rows before the empty table is built.
        db.execSQL("DROP TABLE IF EXISTS " + PatrolTaskDao.TABLE_NAME);
        db.execSQL(_SQL);
        YLog.writeLog("---PatrolTaskDao 表创建成功---");
    }

    /**
     * 清空表数据并重置自增序号
     */
    public boolean deleteLogs() {
        SharedUtils.getUid(AppContext.getContext());
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        boolean success = false;
        try {
            // There is no table-existence check here: if the table is missing, the delete throws,
            // the exception is printed and false is returned.
            int ret = db.delete(TABLE_NAME, null, null);
            ContentValues cv = new ContentValues();
            cv.put("seq", 0);
            int tf = db.update("sqlite_sequence", cv, "name=?", new String[]{TABLE_NAME});
            YLog.writeLog("deletelog--effect:" + ret + " tf:" + tf);
            // Needs both a deleted row and an updated sequence row, so clearing an already empty
            // table returns false.
            success = (tf > 0 && ret > 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return success;
    }

    //更新与点相关的全部数据到达数为1
    public boolean updateStatus(String pointId) {
        // Every row whose custom_devId equals pointId gets arrivalCount 1 and the current time in
        // milliseconds, and calling again only refreshes the time. Returns false when no row has
        // that id.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ROW_COUNT, 1);
        values.put(ROW_TIME, System.currentTimeMillis());
        int ret = db.update(TABLE_NAME, values, ROW_CUSTOM_DEV_ID + " = ? ", new String[]{pointId});
        Log.i("PatrolRecord", "update: ret= " + ret);

        boolean success = (ret > 0);
        db.close();
        return success;
    }



    /**
     * 判断某张表是否存在 true 则存在 false 不存在
     *
     * @param tabName 表名字
     * @return 检测的结果 true ：存在 false：不存在
     */

    private boolean tabIsExist(String tabName) {
        // Null names give false; other names are trimmed and counted in sqlite_master, and the
        // handle is closed before returning.
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        // 选择数据库
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()});
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                result = true;
            }
        }
        cursor.close();
        db.close();
        return result;
    }


}
