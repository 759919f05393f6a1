/*
 * Opens the traffic.db SQLite database at schema version 2 and leaves table creation and upgrades
 * to TrafficTable. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored
 * version is older.
 */
package com.normevan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TrafficDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "traffic.db";
    /**
     * Raising this number triggers onUpgrade on existing databases, which drops every row.
     */
    private static final int DATABASE_VERSION = 2;

    public TrafficDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        TrafficTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        TrafficTable.upgradeTable (db, oldVersion, newVersion);
    }
}
