package com.evlalio.until.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.evlalio.until.application.AppContext;
import com.evlalio.until.log.YLog;

@VersionCode(3)
public class VersionThird extends Upgrade {
    @Override
    public void update(SQLiteDatabase db) {
        YLog.writeLog("sqlite 第3个版本 升级");
        // Step to version 3: rebuilds user with an extra FID column, filled with a space for
        // existing rows.
        DBOpenHelper.getDBHelper(AppContext.getContext()).addColumn(db,new String[]{"FID"},"user");
    }
}
