/*
 * Keeps patrol points in one SQLite table and reads them back as JSON for the current user. Each
 * insert stores the whole point array as text, copies elements 0, 1 and 3 into the x, y and type
 * columns, and adds a status, the user id and a creation time. Reads filter by the user id from
 * SharedUtils, sort by creation time, and rebuild JSON arrays, whole or one page at a time. Status
 * is changed over a time window, and rows are deleted by user or by status. Each method opens its
 * own database handle from the shared helper and closes it before returning.
 */
package com.evlalio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.evlalio.bean.PatrolPointBean;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.application.AppContext;
import com.evlalio.until.log.YLog;
import com.evlalio.until.sqlite.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PatrolPointDao {
    public final static String TABLE_NAME = "pollingRecode";
    public final static String ROW_ID = "_id";          //ID
    public final static String ROW_UID = "uid";          // 用户id
    public final static String ROW_POINTS = "points"; // 巡更点
    public final static String ROW_STATUS = "status";//状态
    public final static String ROW_CREATE_TIME = "createTime";// 时间
    /**
     * These three columns are filled only by insertData, from positions 0, 1 and 3 of the point
     * array, so rows can be read without parsing the stored JSON.
     */
    private final static String ROW_POINT_X = "x";
    private final static String ROW_POINT_Y = "y";
    private final static String ROW_POINT_TYPE = "type";

   private static final String _SQL = "CREATE TABLE " + TABLE_NAME
            + " (" + ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL," +
            ROW_UID + " TEXT," +
            ROW_POINTS + " TEXT ," +
            ROW_STATUS + " INTEGER ," +
            ROW_POINT_TYPE + " INTEGER ," +
            ROW_POINT_X + " INTEGER ," +
            ROW_POINT_Y + " INTEGER ," +
            ROW_CREATE_TIME + " INTEGER )";

    /**
     * Shared helper; every method opens and closes its database handle through it instead of
     * keeping one open.
     */
    private DBOpenHelper dbOpenHelper;
    public PatrolPointDao(Context context){
        dbOpenHelper = DBOpenHelper.getDBHelper(context);
    }

    /**
     * Singleton built from the application context, so it holds no reference to an Activity passed
     * by a caller.
     */
    private static PatrolPointDao mInstance;

    public static synchronized PatrolPointDao getInstance(Context context){
        if(mInstance == null){
            YLog.writeLog(">>>>>>mInstance == null重新初始化类 ");
            mInstance = new PatrolPointDao(context.getApplicationContext());
        }
        return mInstance;
    }


    /**
     * Drops any existing table before creating it, so every stored point is lost each time this
     * runs.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL(_SQL);
        YLog.writeLog("---" + TABLE_NAME + " 表创建成功---");
    }



    /**
     * The list needs at least four elements, because getInteger(3) reads index 3. For [120, 45, a,
     * 1], x=120, y=45 and type=1. Index 2 is kept only inside the stored text. getIntValue gives 0
     * for a null element. Returns false when insert reports -1.
     */
    public boolean insertData(Context mContext,  JSONArray list, long createTime,int status) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ROW_UID, SharedUtils.getUid(mContext));
        values.put(ROW_POINTS,  list.toString());
        Integer type =  list.getInteger(3);
        values.put(ROW_POINT_TYPE, type);
        int x = list.getIntValue(0);
        int y = list.getIntValue(1);
        values.put(ROW_POINT_X, x);
        values.put(ROW_POINT_Y, y);
        values.put(ROW_STATUS, status);
        values.put(ROW_CREATE_TIME, createTime);
        long ret = db.insert(TABLE_NAME, null, values);
        db.close();
        return ret != -1;
    }


    /**
     * Reads every row, whatever its user or status. Returns null, not an empty list, when the
     * table is empty or the query throws an SQLiteException.
     */
    public List<PatrolPointBean> fetchXYDataList(){
        SQLiteDatabase database = null;
        Cursor cursor = null;
        List<PatrolPointBean> list = null;
        try {
            database = dbOpenHelper.getReadableDatabase();
            cursor = database.query(TABLE_NAME,new String[]{ROW_POINT_X,ROW_POINT_Y,ROW_CREATE_TIME,ROW_POINT_TYPE},null,null,null,null,null);
            int len = cursor.getCount();
            if(len>0){
                list = new ArrayList<>(len);
                for ( int i = 0 ;i<len;i++){
                    // Rows are read by position, so the list keeps the order of the query, which
                    // has no ORDER BY.
                    cursor.moveToPosition(i);
                    PatrolPointBean bean = new PatrolPointBean();
                    bean.setX(cursor.getInt(cursor.getColumnIndex(ROW_POINT_X)));
                    bean.setY(cursor.getInt(cursor.getColumnIndex(ROW_POINT_Y)));
                    bean.setCreateTime(cursor.getLong(cursor.getColumnIndex(ROW_CREATE_TIME)));
                    list.add(bean);
                }

            }
        }catch (SQLiteException sqlException){
            sqlException.toString();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
            if(database !=null){
                database.close();
            }
        }
        return list;
    }

    /**
     * A status of -1 or lower removes the status filter, so every row of the current user is
     * returned. Returns null when nothing matches.
     */
    public JSONArray fetchLogs(Context mContext, boolean isASC,int status) {
        String uid = SharedUtils.getUid(AppContext.getContext());
        SQLiteDatabase db = null;
        Cursor cursor = null;
        JSONArray dataArray = null;
        try {
            db = dbOpenHelper.getReadableDatabase();
            String whereClause = null;
            String[] whereArgs = null;
            if(status >-1) {
                whereClause = ROW_UID + " = ? and " + ROW_STATUS + " = ?";
                whereArgs = new String[]{uid, String.valueOf(status)};
            }else {
                whereClause = ROW_UID + " = ?";
                whereArgs = new String[]{uid};
            }
            cursor = db.query(TABLE_NAME, new String[]{ROW_POINTS},
                    whereClause,
                    whereArgs,
                    null, null, isASC ? ROW_CREATE_TIME + " asc" : ROW_CREATE_TIME + " desc");
            int len = cursor.getCount();
            if (len > 0) {
                dataArray = new JSONArray(len);
                for (int i = 0; i < len; i++) {
                    cursor.moveToPosition(i);
                    String pointStr = cursor.getString(cursor.getColumnIndex(ROW_POINTS));
                    // Rows whose stored text parses to null are skipped, so the result can be
                    // shorter than the row count.
                    JSONArray ps = JSONArray.parseArray(pointStr);
                    if (ps != null) {
                        dataArray.add(ps);
                    }
                }
            }
        } catch (SQLiteException sqlException) {
            sqlException.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return  dataArray;
    }

    /**
     * Returns one page of the current user's rows with status 0. Pages start at 1. Returns null on
     * an empty page or on any exception.
     */
    public JSONArray fetchLogsByPage(int page,boolean isASC,int pageSize){
        SQLiteDatabase database = null;
        Cursor cursor = null;
        JSONArray dataArray = null;

        String rawSQL = "";
        try {

            database = dbOpenHelper.getReadableDatabase();

            // Converts the page to an offset. Page 3 with pageSize 20 gives index 40, so rows 41
            // to 60 in createTime order come back. Page 1 gives offset 0.
            int index = (page-1)*pageSize;

            Log.i("PatrolUploadManager", "fetchLogs: index=" + index);
            String uid = SharedUtils.getUid(AppContext.getContext());
            String orderBy = isASC ? ROW_CREATE_TIME + " asc" : ROW_CREATE_TIME + " desc";
            rawSQL =  "select " + ROW_POINTS + " from " + TABLE_NAME +" where "
                    + ROW_UID + " =?  and " + ROW_STATUS + " =? "
                    + " order by " + orderBy
                    + " limit ?,?";
            // The four arguments fill the placeholders in order: uid, status 0, then the LIMIT
            // offset and count.
            cursor = database.rawQuery(rawSQL,  new String[]{uid,String.valueOf(0),String.valueOf(index),String.valueOf(pageSize)});
            int len = cursor.getCount();
            if (len > 0) {
                dataArray = new JSONArray(len);
                for (int i = 0; i < len; i++) {
                    cursor.moveToPosition(i);
                    String pointStr = cursor.getString(cursor.getColumnIndex(ROW_POINTS));
                    JSONArray ps = JSONArray.parseArray(pointStr);
                    if (ps != null) {
                        dataArray.add(ps);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();

        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return dataArray;
    }



    /**
     * Changes only the current user's rows whose status is still 0 and whose createTime lies in
     * the inclusive range. With startTime 1000 and endTime 2000, a row at 2000 is updated. Returns
     * the number of rows changed, or 0 when the table does not exist.
     */
    public int updateUploadStatus(int status, long startTime, long endTime) {
        int ret = 0;
        if(tabIsExist(TABLE_NAME)) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(ROW_STATUS, status);
            ret = db.update(TABLE_NAME, values, ROW_CREATE_TIME + ">= ? and " + ROW_CREATE_TIME + "<= ? and " + ROW_UID + "=? and "+ROW_STATUS+" = ?", new String[]{String.valueOf(startTime),String.valueOf(endTime),SharedUtils.getUid(AppContext.getContext()),"0"});
            Log.i("GPSService", "update: ret= " + ret);
            db.close();
        }
        return  ret;
    }

    public boolean delete() {
        // The && stops at the existence check, so deleteLogs runs only when the table is present.
        return tabIsExist(TABLE_NAME) && deleteLogs();
    }

    /**
     * Removes the current user's rows with status 2 and returns how many went. Returns 0 when the
     * table is missing or the delete throws.
     */
    public int deleteNavPoint(){
        int flag = 0;
        if(tabIsExist(TABLE_NAME)) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            try {
                String whereClause = null;
                whereClause = ROW_UID + "=? and " + ROW_STATUS + " =?";
                flag = db.delete(TABLE_NAME, whereClause,
                        new String[]{SharedUtils.getUid(AppContext.getContext()),"2"});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return flag;
    }


    /**
     * Deletes all rows of the current user, then sets this table's entry in sqlite_sequence to 0,
     * the counter SQLite uses for AUTOINCREMENT ids.
     */
    private boolean deleteLogs() {
        boolean flag = false;
       String uid = SharedUtils.getUid(AppContext.getContext());
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            String whereClause = null;
            whereClause = ROW_UID + "=?";
            int effect = db.delete(TABLE_NAME, whereClause, new String[]{uid});
            ContentValues cv = new ContentValues();
            cv.put("seq", 0);
            int tf = db.update("sqlite_sequence", cv, "name=?", new String[]{TABLE_NAME});
            YLog.writeLog("deletelog--effect:"+effect+" tf:"+tf);
            // Returns true only when both steps changed something. Deleting zero rows gives false
            // even though nothing failed.
            if (effect > 0 && tf > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return flag;
    }


    /**
     * True only when the table exists and the current user has at least one row.
     */
    public boolean dataIsExist( ) {
        boolean flag = true;
        boolean tabIsExis = tabIsExist(TABLE_NAME);
        YLog.writeLog(">>>>>dataIsExist:tabIsExis " + tabIsExis);
        if(tabIsExis ){
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("select count(*) from ");
            sb.append("'").append(TABLE_NAME).append("'");
            sb.append(" ");
            sb.append(" where ").append(PatrolPointDao.ROW_UID).append("=?");
            String uid = SharedUtils.getUid(AppContext.getContext());
            Cursor cursor = db.rawQuery(sb.toString(), new String[]{uid});
            YLog.writeLog(">>>>>dataIsExist:cursor " + cursor.getCount());
            // A count(*) query returns one row, so this reads the count. The flag stays true only
            // if no row came back.
            if (cursor.moveToNext()) {
                int c = cursor.getInt(0);
                YLog.writeLog(">>>>>dataIsExist:cursor:count" + c);
                flag = c > 0;
            }
            cursor.close();
            db.close();
        }else{
            flag = false;
        }
        return flag;
    }




    /**
     * Checks sqlite_master for a table with the trimmed name. A null name returns false without
     * opening the database.
     */
    private boolean tabIsExist( String tabName) {
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
        cursor = db.rawQuery(sql, new String[]{tabName.trim()});
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                result = true;
            }
        }
        cursor.close();
        // Closes the handle it opened, so a caller like updateUploadStatus opens a fresh one
        // afterwards.
        db.close();
        return result;
    }

}
