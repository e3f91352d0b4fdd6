/*
 * Writes rows into the TEST_LOG table through TestLogDatabaseHelper, then checks that
 * queryTestLogParams turns the rows of one pack type into string request parameters. A flag set in
 * any matching row reads "1", others read "0", and gid and pkid are passed through.
 */
package com.soldano.report.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.msdk.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Test-log rows read back into request parameters. */
@RunWith(RobolectricTestRunner.class)
public class TestLogDatabaseHelperTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void testLogRowsBecomeRequestParams() {
        // ZsPlatform.init is static, so it is set only when nothing has set it already.
        if (ZsPlatform.init == null) {
            ZsPlatform.init = new InitBeanmayi(ctx, "151");
        }
        SQLiteDatabase db = new TestLogDatabaseHelper(ctx, "TEST_LOG.db", null, 1).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("PACK_TYPE", 0);
        row.put("ON_INIT", 1);
        row.put("ON_PAY", 1);
        db.insert("TEST_LOG", null, row);
        // The row values are reused, so the second row keeps PACK_TYPE 0, ON_INIT and ON_PAY and
        // adds ON_REGISTER.
        row.put("ON_REGISTER", 1);
        db.insert("TEST_LOG", null, row);
        row.clear();
        // Clearing first leaves the third row with only PACK_TYPE -1 and ON_CREATE, so onCreate
        // reading "0" shows that rows of another pack type are left out.
        row.put("PACK_TYPE", -1);
        row.put("ON_CREATE", 1);
        db.insert("TEST_LOG", null, row);
        db.close();

        RequestParams p = TestLogDatabaseHelper.queryTestLogParams(ctx, 0, "1001", "2001");
        assertEquals("0", p.get("packType"));
        assertEquals("1", p.get("onInit"));
        assertEquals("1", p.get("onPay"));
        assertEquals("1", p.get("onRegister"));
        assertEquals("0", p.get("onCreate"));
        assertEquals("1001", p.get("gid"));
        assertEquals("2001", p.get("pkid"));

        // Pack type 5 has no rows, so every flag reads "0".
        RequestParams none = TestLogDatabaseHelper.queryTestLogParams(ctx, 5, "1001", "2001");
        assertEquals("0", none.get("onInit"));
    }
}
