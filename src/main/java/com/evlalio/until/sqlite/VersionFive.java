package com.evlalio.until.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.evlalio.dao.PatrolRecordDao;
import com.evlalio.until.application.AppContext;
import com.evlalio.until.log.YLog;

/**
 * Step to version 5: adds columns to the patrol record table through its DAO.
 */
@VersionCode(5)
public class VersionFive extends Upgrade {
    @Override
    public void update(SQLiteDatabase db) {
        YLog.writeLog("sqlite 表升级（第五个）：");
        PatrolRecordDao.getInstance(AppContext.getContext()).addColumn(db);
    }
}
