/*
 * Opens the version-1 database file zs_sdk.db and creates both tables on first open; the upgrade
 * hook leaves existing tables unchanged.
 */
package com.lanvadex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: conversion events and the channel pays still to be checked.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "zs_sdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE conversion_event(uid TEXT, event INTEGER, time TEXT)");
        // order_id is the primary key, so JrttPayDao.save replaces a row with the same order id;
        // conversion_event has no key and keeps duplicates.
        db.execSQL("CREATE TABLE jrtt_pay(order_id TEXT PRIMARY KEY, pay_type TEXT, create_time INTEGER,"
                + " good_des TEXT, good_name TEXT, good_id TEXT, good_num INTEGER, money TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
