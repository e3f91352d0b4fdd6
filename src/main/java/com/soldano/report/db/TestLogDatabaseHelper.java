/*
 * Stores per-pack-type lifecycle counters in a local SQLite table and turns one pack type's
 * counters into HTTP request parameters. onCreate builds the TEST_LOG table the first time the
 * database file is opened. queryTestLogParams opens its own helper on "TEST_LOG.db" version 1 and
 * reads the rows that match the pack type. It closes the cursor and the database, then adds device
 * and app identifiers to the counters. Every counter column defaults to 0, so a pack type with no
 * row reports all zeros.
 */
package com.soldano.report.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.util.Log;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.msdk.http.RequestParams;

public class TestLogDatabaseHelper extends SQLiteOpenHelper {

    public static int PACK_TYPE_RELEASE = -1;

    public static int PACK_TYPE_CP = 0;


    /**
     * The PACK_TYPE default is built from PACK_TYPE_CP's value (0) when the class initialises, so
     * a row inserted without a pack type counts as that type.
     */
    private static final String CREATE_TABLE = "CREATE TABLE TEST_LOG ("
            + "PACK_TYPE INTEGER DEFAULT "+PACK_TYPE_CP+", "
            + "ON_INIT INTEGER DEFAULT "+0+", "
            + "ON_CREATE INTEGER DEFAULT "+0+", "
            + "ON_START INTEGER DEFAULT "+0+", "
            + "ON_RESUME INTEGER DEFAULT "+0+", "
            + "ON_REGISTER INTEGER DEFAULT "+0+", "
            + "ON_PAY INTERGER DEFAULT "+0+", "
            + "ON_THIRD_LOGIN INTERGER DEFAULT "+0+")";


    public TestLogDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    public static RequestParams queryTestLogParams(Context context, int packType, String gid, String pkid) {
        // Each call makes a new helper for the same file; onCreate runs only when that file has no
        // schema yet.
        TestLogDatabaseHelper dbHelper = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("TEST_LOG", null, "PACK_TYPE = ?", new String[]{String.valueOf(packType)}, null, null, null);

        int onInit = 0, onCreate = 0,
                onStart = 0, onResume = 0,
                onRegister = 0, onPay = 0,
                onThirdLogin = 0;
        // If several rows share the pack type, each pass overwrites the locals, so the last row
        // read wins; with no matching row all seven stay 0.
        if (cursor.moveToFirst()) {
            do {
                onInit = cursor.getInt(cursor.getColumnIndex("ON_INIT"));
                onCreate = cursor.getInt(cursor.getColumnIndex("ON_CREATE"));
                onStart = cursor.getInt(cursor.getColumnIndex("ON_START"));
                onResume = cursor.getInt(cursor.getColumnIndex("ON_RESUME"));
                onRegister = cursor.getInt(cursor.getColumnIndex("ON_REGISTER"));
                onPay = cursor.getInt(cursor.getColumnIndex("ON_PAY"));
                onThirdLogin = cursor.getInt(cursor.getColumnIndex("ON_THIRD_LOGIN"));
            } while (cursor.moveToNext());
        }
        // Both are closed before the params are built because only the copied int values are used
        // afterwards.
        cursor.close();
        db.close();

        RequestParams requestParams = new RequestParams();
        requestParams.put("packType", packType);
        requestParams.put("onInit", onInit);
        requestParams.put("onCreate", onCreate);
        requestParams.put("onStart", onStart);
        requestParams.put("onResume", onResume);
        requestParams.put("onThirdLogin", onThirdLogin);
        requestParams.put("onRegister", onRegister);
        requestParams.put("onPay", onPay);
        requestParams.put("gid", gid);
        requestParams.put("pkid", pkid);
        // did is the platform ANDROID_ID read from secure settings through the context's content
        // resolver.
        requestParams.put("did", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        requestParams.put("idfa", ZsPlatform.init.getIdfa());
        requestParams.put("appName", OutilTool.getAppName(context));
        requestParams.put("targetSdkVersion", context.getApplicationInfo().targetSdkVersion);
        Log.i("===zss===", requestParams.toString());
        return requestParams;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
