/*
 * Opens the single SQLite file, creating the patrol point, record and task tables on first open
 * and otherwise upgrading it one version at a time. Each step comes from
 * VersionFactory.getUpgrade, and each step's Upgrade.update runs against the same open database
 * before the walk moves to the next number. addColumn lets a step add columns to an existing table
 * by renaming it, recreating it with the extra columns, copying the rows across and dropping the
 * renamed copy.
 */
package com.evlalio.until.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.evlalio.dao.PatrolPointDao;
import com.evlalio.dao.PatrolRecordDao;
import com.evlalio.dao.PatrolTaskDao;
import com.evlalio.until.log.YLog;

public class DBOpenHelper extends SQLiteOpenHelper {

    public static String DB_NAME="cycle_check.db";
    /**
     * Read once when the class loads; when this number is above the version stored in the file,
     * SQLiteOpenHelper calls onUpgrade when the database is opened.
     */
    private static int DB_VERSION= VersionFactory.getCurrentDBVersion();
    private String TAG=DBOpenHelper.class.getName();
    private static volatile DBOpenHelper instance = null;//保证 instance 在所有线程中同步
    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    /**
     * Double-checked locking: the volatile field lets other threads see the finished instance.
     * Only the context of the first call is kept, and later contexts are ignored.
     */
    public static DBOpenHelper getDBHelper(Context context) {
        if (instance == null) {
            synchronized (DBOpenHelper.class) {
                if (instance == null) {
                    instance = new DBOpenHelper(context);
                }
            }
        }
        return instance;
    }
    public void init(){
        YLog.writeLog("db:init");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Any exception from the createTable calls is printed and not rethrown, so tables after
        // the failing one are not created.
        try {
            YLog.writeLog("db:onCreate");
            PatrolPointDao.createTable(db);
            PatrolRecordDao.createTable(db);
            PatrolTaskDao.createTable(db);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        update(db,oldVersion,newVersion);


    }

    /**
     * Recursive walk from oldVersion + 1 up to newVersion. For example, old 3 and new 7 applies
     * steps 4, 5, 6 and 7 in that order. A null step ends the walk, so the later steps do not run.
     * Nothing happens when oldVersion is not below newVersion.
     */
    public static void update(SQLiteDatabase db, int oldVersion, int newVersion){
        YLog.writeLog("db:onUpgrade"+oldVersion +" newVersion:"+newVersion);
        if(oldVersion<newVersion){
            int newVersiontemp=oldVersion+1;
            Upgrade upgrade= VersionFactory.getUpgrade(newVersiontemp);//根据版本号顺序逐个升级
            if(upgrade==null)return;
            upgrade.update(db);
            update(db,newVersiontemp,newVersion);
        }
    }

    /**
     * 向表中添加字段
     * @param db
     * @param columns 要添加的列字段 字符串数组
     * @param tableName 表名字
     */
    public void addColumn(SQLiteDatabase db, String[] columns, String tableName){
        // Null db or columns, an empty columns array, or an empty table name returns before
        // anything is queried or changed.
        if(db==null||columns==null||columns.length<1||TextUtils.isEmpty(tableName)){
            return;
        }

        String sqlStr="select * from "+ tableName;
        //查询表
        Cursor cursor=db.rawQuery(sqlStr,null);
        if(cursor==null)return;



        /**
         * 获取旧表字段
         */
        String [] columnNames  =  cursor.getColumnNames();



        //修改旧表名字
        String tempTableName="_temp_"+tableName;
        // Renaming first frees the original name for the rebuilt table.
        String alterTableSql="alter table "+ tableName+ " rename to "+tempTableName;
        db.execSQL(alterTableSql);


        /******创建新表********/
        if(columnNames.length<1)return;
        StringBuffer createNewTableStr=new StringBuffer();
        createNewTableStr.append("create table if not exists "+tableName+"(");
        // The first old column becomes "integer primary key autoincrement" and the others are
        // created without a type. For example, user(id, name) plus {"FID"} builds "create table if
        // not exists user(id integer primary key autoincrement,name,FID)".
        for (int i = 0; i < columnNames.length; i++) {
            if(i==0){
                createNewTableStr.append(columnNames[i]+" integer primary key autoincrement,");
            }else{
                createNewTableStr.append(columnNames[i] + ",");
            }
        }
        // 这里追加新字段
        for(int t=0;t<columns.length;t++){
            if(t==columns.length-1){
                createNewTableStr.append(columns[t]+")");
            }else{
                createNewTableStr.append(columns[t]+",");
            }
        }
        Log.i(TAG, "addColumn: createNewTableStr " + createNewTableStr.toString());
        db.execSQL(createNewTableStr.toString());
        /*******将旧表的数据插入到新表*******/
        StringBuffer fillDataSTr=new StringBuffer();
        // The statement copies rows by position: all old columns, then one ' ' literal per new
        // column. For one new column it reads "insert into user select *,' ' from _temp_user".
        fillDataSTr.append("insert into " + tableName + " select *,");
        //遍历新增字段 赋值为空格' '
        for(int t=0;t<columns.length;t++){
            if(t==columns.length-1){
                fillDataSTr.append("' ' from " + tempTableName);
            }else {
                fillDataSTr.append("' ',");
            }
        }
        db.execSQL(fillDataSTr.toString());
        //删除旧表
        db.execSQL("drop table "+tempTableName);
        cursor.close();
    }

}
