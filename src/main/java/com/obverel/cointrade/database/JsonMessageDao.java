/*
 * Caches response text by key in json_message: saveJson writes or overwrites one key, loadJson
 * reads one key, and clearJson empties the cache. Each call opens and closes the database itself.
 */
package com.obverel.cointrade.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 缓存接口返回的json
 */
public class JsonMessageDao {

    private DatabaseHelper helper;

    public JsonMessageDao(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * 没有缓存时返回""
     */
    public String loadJson(String key) {
        String json = "";
        SQLiteDatabase db = helper.getReadableDatabase();
        // The key is a bound argument, so any characters in it are matched literally.
        Cursor cursor = db.rawQuery("SELECT json FROM json_message WHERE msg_key = ?", new String[]{key});
        if (cursor.moveToFirst()) {
            json = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return json;
    }

    public void saveJson(String key, String json) {
        ContentValues values = new ContentValues();
        values.put("msg_key", key);
        values.put("json", json);
        SQLiteDatabase db = helper.getWritableDatabase();
        // replace removes a row with the same primary-key msg_key before inserting, so each key
        // keeps only the newest json.
        db.replace("json_message", null, values);
        db.close();
    }

    public void clearJson() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("json_message", null, null);
        db.close();
    }
}
