package com.evlalio.until.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.evlalio.dao.PatrolTaskDao;
import com.evlalio.until.application.AppContext;
import com.evlalio.until.log.YLog;

/**
 * Step to version 6: obtains the task DAO with the app context, then creates the patrol task
 * table.
 */
@VersionCode(6)
public class VersionSix extends Upgrade {

    @Override
    public void update(SQLiteDatabase db) {
        YLog.writeLog("sqlite 表新增（第六个）：");
        PatrolTaskDao.getInstance(AppContext.getContext());
        PatrolTaskDao.createTable(db);
    }
}
