/*
 * Defines and rebuilds the traffic table, which stores timestamped running totals and
 * instantaneous values for inbound and outbound traffic.
 */
package com.normevan;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TrafficTable {

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table traffic (_id integer primary key autoincrement, " +
            "timestamp long not null, total_in long not null, total_out long not null, " +
            "instant_in long not null, instant_out long not null );";

    public static void createTable (SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Every upgrade drops and recreates the table, so all stored rows are lost. The two version
     * numbers are used only in the log message.
     */
    public static void upgradeTable (SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("XStream VPN", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS traffic");
        createTable(db);
    }
}
