/*
 * Keeps pending pays in the jrtt_pay table: save inserts or replaces a row by order id,
 * getJrttPayDatas reads every row back as beans, and deleteJrttPayData drops one row. Each method
 * opens its own connection through DBHelper and closes it before returning, so no connection is
 * held between calls.
 */
package com.lanvadex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel pays written by the pay path and checked by the online service until reported.
 */
public class JrttPayDao {

    private final String table = "jrtt_pay";

    private final DBHelper dbHelper;

    public JrttPayDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    public void save(JrttPayBean bean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("order_id", bean.getOrderId());
        values.put("pay_type", bean.getPayType());
        values.put("create_time", bean.getCreateTime());
        values.put("good_des", bean.getGoodDes());
        values.put("good_name", bean.getGoodName());
        values.put("good_id", bean.getGoodId());
        values.put("good_num", bean.getGoodNum());
        values.put("money", bean.getMomey());
        // Saving an order id again overwrites the earlier row, so a second save of the same order
        // keeps only the newer money and create time.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public List<JrttPayBean> getJrttPayDatas() {
        List<JrttPayBean> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The column indexes below follow this SELECT order; without ORDER BY the rows come back
        // in no set order.
        try (Cursor cursor = db.rawQuery("SELECT order_id, pay_type, create_time, good_des, good_name, good_id, good_num, money FROM " + table, null)) {
            while (cursor.moveToNext()) {
                JrttPayBean bean = new JrttPayBean();
                bean.setOrderId(cursor.getString(0));
                bean.setPayType(cursor.getString(1));
                bean.setCreateTime(cursor.getLong(2));
                bean.setGoodDes(cursor.getString(3));
                bean.setGoodName(cursor.getString(4));
                bean.setGoodId(cursor.getString(5));
                bean.setGoodNum(cursor.getInt(6));
                bean.setMomey(cursor.getString(7));
                list.add(bean);
            }
        } finally {
            // Runs even when reading throws, after the cursor has been closed.
            db.close();
        }
        return list;
    }

    public void deleteJrttPayData(String orderId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // An order id with no row deletes nothing and raises no error.
        db.delete(table, "order_id = ?", new String[]{orderId});
        db.close();
    }
}
