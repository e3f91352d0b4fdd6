/*
 * Stores conversion events (uid, event code and time) in the conversion_event SQLite table and
 * reads back the row that ends up last in an unordered query. Each call opens its own handle from
 * the helper and closes it before returning, so callers never hold a connection between calls.
 */
package com.lanvadex.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvadex.msdk.BaseZHwanCore;

public class ConversionEventDao {

    // 转化事件数据表
    private final String table = "conversion_event";

    private final DBHelper dbHelper;

    public ConversionEventDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    public void insertEventData(ConversionEventBean bean) {
        BaseZHwanCore.sendLog("EVENT_INSERT: " + bean.toString());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("uid", bean.getUid());
        contentValues.put("event", bean.getEvent());
        contentValues.put("time", bean.getTime());
        db.insert(table, null, contentValues);
        contentValues.clear();    //清除ContentValues
        // Closing after each insert means the next call asks the helper for a fresh handle.
        db.close();
    }

    @SuppressLint("Range")
    public ConversionEventBean queryLastEvent() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Queries every column of every row with no ORDER BY; moveToLast then takes the final row
        // of that cursor, which callers treat as the newest event.
        try (Cursor cursor = db.query(table, null, null, null, null, null, null)) {
            if (cursor.moveToLast()) {
                ConversionEventBean bean = new ConversionEventBean();
                bean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                bean.setEvent(cursor.getInt(cursor.getColumnIndex("event")));
                bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
                return bean;
            }
            // An empty table gives null, which the heartbeat task checks before sending.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing column making getColumnIndex return -1, is printed
            // and reported as null, just like an empty table.
            return null;
        } finally {
            // The cursor is already closed by try-with-resources when this runs.
            if (db.isOpen()) {
                db.close();
            }
        }
    }
}
