package com.evlalio.until.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.evlalio.dao.PatrolPointDao;
import com.evlalio.until.log.YLog;

/**
 * Step to version 2: creates the patrol point table.
 */
@VersionCode(2)
public class VersionSecond extends Upgrade{
    @Override
    public void update(SQLiteDatabase db) {
        YLog.writeLog("sqlite 第二个版本");

        PatrolPointDao.createTable(db);
    }
}
