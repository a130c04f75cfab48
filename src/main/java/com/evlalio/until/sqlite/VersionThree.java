package com.evlalio.until.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.evlalio.dao.PatrolRecordDao;
import com.evlalio.until.log.YLog;

/**
 * Annotated as version 4: creates the patrol record table.
 */
@VersionCode(4)
public class VersionThree extends Upgrade {
    @Override
    public void update(SQLiteDatabase db) {
        YLog.writeLog("sqlite 第四个版本升级 update:------- ");
        PatrolRecordDao.createTable(db);
    }
}
