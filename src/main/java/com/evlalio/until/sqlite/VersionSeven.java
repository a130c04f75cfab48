package com.evlalio.until.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.evlalio.until.log.YLog;

@VersionCode(7)
public class VersionSeven extends Upgrade {
    @Override
    public void update(SQLiteDatabase db) {
        YLog.writeLog("sqlite 表版本（第7个）：");
        // Columns are added in place; rows already present get null for type, x and y.
        db.execSQL("alter table pollingRecode add column type INTEGER");
        db.execSQL("alter table pollingRecode add column x INTEGER");
        db.execSQL("alter table pollingRecode add column y INTEGER");
    }
}
