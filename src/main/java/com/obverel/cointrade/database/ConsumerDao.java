/*
 * Stores the logged-in consumer as the only row of the consumer table and reads it back.
 * saveConsumer replaces the whole table, loadConsumer copies that row into a new Consumer, and
 * clearConsumers empties the table. Each call opens and closes the database itself.
 */
package com.obverel.cointrade.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obverel.cointrade.bean.Consumer;

/**
 * 保存登录用户
 */
public class ConsumerDao {

    private DatabaseHelper helper;

    public ConsumerDao(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * 没有保存的用户时返回新的Consumer
     */
    public Consumer loadConsumer() {
        Consumer consumer = new Consumer();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("consumer", new String[]{"id", "token", "phone", "nick_name", "login_type"},
                null, null, null, null, null, "1");
        if (cursor.moveToFirst()) {
            consumer.setId(cursor.getInt(0));
            // A NULL token is read as an empty string, while the other text columns are copied as
            // stored.
            consumer.setToken(cursor.isNull(1) ? "" : cursor.getString(1));
            consumer.setPhone(cursor.getString(2));
            consumer.setNickName(cursor.getString(3));
            consumer.setLoginType(cursor.getInt(4));
        }
        cursor.close();
        db.close();
        return consumer;
    }

    public void saveConsumer(Consumer consumer) {
        ContentValues values = new ContentValues();
        values.put("id", consumer.getId());
        values.put("token", consumer.getToken());
        values.put("phone", consumer.getPhone());
        values.put("nick_name", consumer.getNickName());
        values.put("login_type", consumer.getLoginType());
        SQLiteDatabase db = helper.getWritableDatabase();
        // The table has no key, so deleting first keeps it to one row instead of adding a second
        // consumer.
        db.delete("consumer", null, null);
        db.insert("consumer", null, values);
        db.close();
    }

    public void clearConsumers() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("consumer", null, null);
        db.close();
    }
}
