package com.evlalio.until.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * One schema step; update gets the database being upgraded and applies only that version's
 * changes.
 */
public abstract class Upgrade {
    public abstract void update(SQLiteDatabase db);
}
