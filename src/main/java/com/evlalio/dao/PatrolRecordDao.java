/*
 * Stores one row per patrol session in a local SQLite table and reads those rows back as
 * PatrolRecordBean lists. Writes normally go through insertOrUpdateData. It first confirms the
 * table exists, then tries an update matched on the current user id, day and start time, and
 * inserts a new row only when nothing matched. Each public method opens a database handle from the
 * instance's DBOpenHelper and closes it before returning, so calls do not share a connection. The
 * static createTable builds the schema, and addColumn adds the project column to a table created
 * without it.
 */
package com.evlalio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.evlalio.bean.PatrolRecordBean;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.application.AppContext;
import com.evlalio.until.log.YLog;
import com.evlalio.until.sqlite.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PatrolRecordDao {
    /**
     * Stays null until the first getInstance call creates the instance, which is then reused.
     */
    private static PatrolRecordDao mInstance = null;
    private DBOpenHelper dbOpenHelper;
    private static final String TABLE_NAME = "PatrolRecord";
    private static final String ROW_ID = "_id";
    private static final String ROW_UID = "uid";
    /**
     * Start time; together with uid and day it forms the match key used by both update methods.
     */
    private static final String ROW_ST_TIME = "st";


    private static final String ROW_ET_TIME = "et";
    /**
     * Declared INTEGER in the schema, although writers pass it as a String and the fetch methods
     * read it back with getLong.
     */
    private static final String ROW_DAY = "day";
    private static final String ROW_DURING_TIME = "duration";
    private static final String ROW_MILEAEG = "mileage";
    private static final String ROW_POINT = "point";
    private static final String ROW_PROJECT_NAME = "project";
    private static final String ROW_STATUS = "status";

    /**
     * 创建表
     */
    private static final String _SQL = "CREATE TABLE "
            + TABLE_NAME
            + " (" + ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
            + ROW_UID + " TEXT,"
            + ROW_ST_TIME + " INTEGER ,"
            + ROW_ET_TIME + " INTEGER ,"
            + ROW_DURING_TIME + " INTEGER ,"
            + ROW_MILEAEG + " INTEGER ,"
            + ROW_POINT + " TEXT ,"
            + ROW_PROJECT_NAME + " TEXT ,"
            + ROW_STATUS + " INTEGER ,"
            + ROW_DAY + " INTEGER )";

    /**
     * Only obtains the helper; the database itself is opened separately inside each method.
     */
    public PatrolRecordDao(Context context) {
        dbOpenHelper = DBOpenHelper.getDBHelper(context);
    }

    /**
     * 获取 PatrolRecordDao 单例对象
     *
     * @param context
     * @return
     */
    public static synchronized PatrolRecordDao getInstance(Context context) {
        // synchronized means concurrent first callers get one instance, and passing the
        // application context keeps the singleton from holding a short-lived context such as an
        // Activity.
        if (mInstance == null) {
            mInstance = new PatrolRecordDao(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * 静态的通过SQL语句 创建数据表
     *
     * @param db
     */
    public static void createTable(SQLiteDatabase db) {
        // Dropping first makes this a full reset: any existing patrol rows are lost whenever it
        // runs.
        db.execSQL("DROP TABLE IF EXISTS " + PatrolRecordDao.TABLE_NAME);
        db.execSQL(_SQL);
        YLog.writeLog("---patrolRecode 表创建成功---");
    }

    /**
     * 添加字段
     */
    public void addColumn(SQLiteDatabase db) {
        // Guards the ALTER, which SQLite rejects with an error if the column already exists.
        boolean isExit = checkColumnExists(db, TABLE_NAME, ROW_PROJECT_NAME);
        if (isExit) {
            YLog.writeLog("---字段已经存在..");
        } else {
            db.execSQL("alter table PatrolRecord add column project TEXT");
            YLog.writeLog("---字段不存在...创建");
        }
    }

    /**
     * 检测表中是否存在某字段
     *
     * @param db
     * @param tableName
     * @param columnName
     * @return
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // The sql column of sqlite_master holds the table's CREATE text, so a LIKE match on it
            // finds the column name; for project the pattern becomes %project%.
            String sql = "select * from sqlite_master where name = ? and sql like ?";
            cursor = db.rawQuery(sql, new String[]{tableName, "%" + columnName + "%"});
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            // Any query failure is logged and reported as the column being absent.
            YLog.writeLog("---checkColumnExists2..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * insertOrUpdateData
     *
     * @param context  上下文
     * @param st       开始时间
     * @param et       结束时间
     * @param duration 巡检时间长度
     * @param mileage  巡检里程
     * @param day      日期
     * @param point    位置坐标 位置信息
     * @param status   状态
     * @return 是否插入成功
     */
    public boolean insertOrUpdateData(Context context, long st, long et, int duration, float mileage, String day, String point, int status) {
        // Stays false when the table is missing, so nothing is written in that case.
        boolean success = false;
        if (tabIsExist(TABLE_NAME)) {
            // Update first, so saving the same session again with the same day and start time
            // rewrites its one row instead of adding another.
            success = updateUploadStatus(st, et, duration, mileage, day, point, status);
            Log.i(TABLE_NAME, "PatrolRecord update" + success);
            YLog.writeLog("巡检：里程更新数据库 成功" + success);
            if (!success) {
                // Runs only when the update matched zero rows, for example the first save of a
                // session, and stamps the new row with the current uid and project.
                success = insertUploadStatus(st, et, duration, mileage, day, point, status);
                Log.i(TABLE_NAME, "PatrolRecord insert" + success);
                YLog.writeLog("巡检：里程插入数据库 成功" + success);
            }
        }
        return success;
    }


    /**
     * 更新结束时间和时长
     *
     * @param et       结束时间
     * @param duration 时长
     * @return 是否更新成功
     */
    public boolean updateEtTime(long st, long et, long duration, String day) {
        // Changes only the end time and duration on the row matching the current user, day and
        // start time. It returns false when no row matches, and unlike insertOrUpdateData it does
        // not check that the table exists first.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ROW_ET_TIME, et);
        values.put(ROW_DURING_TIME, duration);
        // st is bound as text. The INTEGER column's numeric affinity converts it for the
        // comparison, so an st of 1000 matches the stored number 1000.
        int ret = db.update(TABLE_NAME, values, ROW_UID + " = ? and " + ROW_DAY + " = ? and " + ROW_ST_TIME + " = ?", new String[]{SharedUtils.getUid(AppContext.getContext()), day, String.valueOf(st)});
        boolean success = (ret > 0);
        db.close();
        return success;
    }

    /**
     * 更新UploadStatus
     *
     * @param status 状态
     * @return 是否更新成功
     */
    public boolean updateUploadStatus(long st, long et, int duration, float mileage, String day, String point, int status) {
        // The WHERE clause matches on uid, day and st, so writing st and day again leaves the key
        // unchanged; uid and project keep their stored values.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ROW_ST_TIME, st);
        values.put(ROW_ET_TIME, et);
        values.put(ROW_DAY, day);
        values.put(ROW_STATUS, status);
        values.put(ROW_DURING_TIME, duration);
        values.put(ROW_MILEAEG, mileage);
        // An empty or null point leaves the row's existing point in place instead of clearing it.
        if (!TextUtils.isEmpty(point)) {
            values.put(ROW_POINT, point);
        }
        int ret = db.update(TABLE_NAME, values, ROW_UID + " = ? and " + ROW_DAY + " = ? and " + ROW_ST_TIME + " = ?", new String[]{SharedUtils.getUid(AppContext.getContext()), day, String.valueOf(st)});
        Log.i(TABLE_NAME, "update: ret= " + ret);

        boolean success = (ret > 0);
        db.close();
        return success;
    }

    /**
     * Builds a new row stamped with the uid and project that SharedUtils currently returns. insert
     * yields -1 on failure and a row id of at least 1 otherwise, so ret > 0 means the row was
     * written.
     */
    public boolean insertUploadStatus(long st, long et, int duration, float mileage, String day, String point, int status) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        boolean success = false;
        ContentValues values = new ContentValues();
        values.put(ROW_STATUS, 0);
        values.put(ROW_UID, SharedUtils.getUid(AppContext.getContext()));
        values.put(ROW_ST_TIME, st);
        values.put(ROW_ET_TIME, et);
        // This later put replaces the 0 stored under status above, since ContentValues keeps one
        // value per key.
        values.put(ROW_STATUS, status);
        values.put(ROW_DAY, day);
        values.put(ROW_DURING_TIME, duration);
        if (!TextUtils.isEmpty(point)) {
            values.put(ROW_POINT, point);
        }
        values.put(ROW_MILEAEG, mileage);
        values.put(ROW_PROJECT_NAME, SharedUtils.getProject(AppContext.getContext()));
        long ret = db.insert(TABLE_NAME, null, values);
        db.close();
        success = (ret > 0);
        db.close();
        return success;
    }

    /**
     * Removes rows whose day is strictly earlier than the given day and keeps rows of that day
     * itself. It returns true only if at least one row was deleted, so no matching rows, a missing
     * table or any exception all give false.
     */
    public boolean deleteByDay(String day) {
        boolean success = false;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbOpenHelper.getWritableDatabase();
            if (db != null) {
                // count(*) yields exactly one row, holding 1 if the table exists and 0 otherwise,
                // so the delete runs at most once.
                String sql = "select count(*) as c from sqlite_master where type ='table' and name ='" + TABLE_NAME + "' ";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        int ret = db.delete(TABLE_NAME, ROW_DAY + "<?", new String[] { day });
                        success = (ret > 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return success;
    }

    /**
     * Returns records from days before the given day that have a positive start time, newest id
     * first; point and status are not read. On an SQLiteException it returns whatever rows were
     * collected before the failure.
     */
    public List<PatrolRecordBean> fetchLogs(Context context, String day) {
        SQLiteDatabase db = null;
        List<PatrolRecordBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME,
                     new String[]{ROW_ID, ROW_UID, ROW_ST_TIME, ROW_ET_TIME, ROW_DAY, ROW_DURING_TIME, ROW_MILEAEG,ROW_PROJECT_NAME},
                     ROW_DAY + " < ? and " + ROW_ST_TIME + " >0 ", new String[]{ day}, null, null, ROW_ID + " desc");

            String uid = SharedUtils.getUid(context);

            while (cursor.moveToNext()) {
                String realUid = cursor.getString(cursor.getColumnIndex(ROW_UID));
                // Rows saved without a uid are assigned the uid that SharedUtils returns for the
                // passed context.
                if (realUid == null || realUid.isEmpty())
                    realUid = uid;

                PatrolRecordBean bean = new PatrolRecordBean();
                int id = cursor.getInt(cursor.getColumnIndex(ROW_ID));
                long beetwen_st = cursor.getLong(cursor.getColumnIndex(ROW_ST_TIME));
                long beetwen_et = cursor.getLong(cursor.getColumnIndex(ROW_ET_TIME));
                long r_day = cursor.getLong(cursor.getColumnIndex(ROW_DAY));
                int r_during = cursor.getInt(cursor.getColumnIndex(ROW_DURING_TIME));
                long r_mileage = cursor.getLong(cursor.getColumnIndex(ROW_MILEAEG));
                String r_project = cursor.getString(cursor.getColumnIndex(ROW_PROJECT_NAME));
                bean.set_id(id);
                bean.setUid(realUid);
                bean.setSt(beetwen_st);
                bean.setEt(beetwen_et);
                bean.setDay(r_day);
                bean.setDuration(r_during);
                bean.setMileage(r_mileage);
                bean.setProject(r_project);
                list.add(bean);
            }
        } catch (SQLiteException e) {
            e.toString();
        } finally {
            // 关闭数据源
            if (cursor != null) {
                cursor.close();
            }
            //关闭数据库
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Uses the same row-to-bean mapping as fetchLogs but with no filter, so every stored record is
     * returned, newest id first.
     */
    public List<PatrolRecordBean> fetchAllLogs(Context context) {
        SQLiteDatabase db = null;
        List<PatrolRecordBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME,
                     new String[]{ROW_ID, ROW_UID, ROW_ST_TIME, ROW_ET_TIME, ROW_DAY, ROW_DURING_TIME, ROW_MILEAEG,ROW_PROJECT_NAME},
                      null,  null, null, null, ROW_ID + " desc");

            String uid = SharedUtils.getUid(context);



            while (cursor.moveToNext()) {
                String realUid = cursor.getString(cursor.getColumnIndex(ROW_UID));
                if (realUid == null || realUid.isEmpty())
                    realUid = uid;

                PatrolRecordBean bean = new PatrolRecordBean();
                int id = cursor.getInt(cursor.getColumnIndex(ROW_ID));
                long beetwen_st = cursor.getLong(cursor.getColumnIndex(ROW_ST_TIME));
                long beetwen_et = cursor.getLong(cursor.getColumnIndex(ROW_ET_TIME));
                long r_day = cursor.getLong(cursor.getColumnIndex(ROW_DAY));
                int r_during = cursor.getInt(cursor.getColumnIndex(ROW_DURING_TIME));
                long r_mileage = cursor.getLong(cursor.getColumnIndex(ROW_MILEAEG));
                String r_project = cursor.getString(cursor.getColumnIndex(ROW_PROJECT_NAME));
                bean.set_id(id);
                bean.setUid(realUid);
                bean.setSt(beetwen_st);
                bean.setEt(beetwen_et);
                bean.setDay(r_day);
                bean.setDuration(r_during);
                bean.setMileage(r_mileage);
                bean.setProject(r_project);
                list.add(bean);
            }
        } catch (SQLiteException e) {
            e.toString();
        } finally {
            // 关闭数据源
            if (cursor != null) {
                cursor.close();
            }
            //关闭数据库
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Clears every record and sets the table's sqlite_sequence counter to 0, so the next
     * AUTOINCREMENT insert gets id 1.
     */
    public boolean deleteAllLogs() {
        boolean success = false;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获取可写数据库
            db = dbOpenHelper.getWritableDatabase();
            if (db != null) {
                String sql = "select count(*) as c from sqlite_master where type ='table' and name ='" + TABLE_NAME + "' ";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        int ret = db.delete(TABLE_NAME, null, null);
                        ContentValues cv = new ContentValues();
                        cv.put("seq", 0);
                        int tf = db.update("sqlite_sequence", cv, "name=?", new String[]{TABLE_NAME});
                        YLog.writeLog("deletelog--effect:" + ret + " tf:" + tf);
                        // Both counts must be positive. An empty table gives ret 0, and a table
                        // that was never inserted into has no sqlite_sequence row, giving tf 0;
                        // either case returns false.
                        success = (tf > 0 && ret > 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return success;
    }


    /**
     * 判断某张表是否存在 true 则存在 false 不存在
     *
     * @param tabName 表名字
     * @return 检测的结果 true ：存在 false：不存在
     */
    public boolean tabIsExist(String tabName) {
        // A null name returns false at once. Otherwise the name is trimmed and counted in
        // sqlite_master, so " PatrolRecord " counts as PatrolRecord.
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
        // The handle is closed here, so insertOrUpdateData opens a new one for its update or
        // insert.
        db.close();
        return result;
    }

}
