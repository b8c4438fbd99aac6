/*
 * Opens cointrade.db at schema version 1 and, only when the file is first created, makes the
 * consumer table and the keyed json_message cache table.
 */
package com.obverel.cointrade.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "cointrade.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // consumer has no primary key; ConsumerDao keeps it to one row.
        db.execSQL("CREATE TABLE consumer (id INTEGER, token TEXT, phone TEXT, nick_name TEXT, login_type INTEGER)");
        db.execSQL("CREATE TABLE json_message (msg_key TEXT PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
