/*
 * Checks that ConversionEventDao returns null for an empty store and, after inserts, returns the
 * most recent event, even through a new DAO instance. It also checks that isSameEvent compares uid
 * and event but not time.
 */
package com.lanvadex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The conversion event store. */
@RunWith(RobolectricTestRunner.class)
public class ConversionEventDaoTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a bean from uid, event code and time, the three fields the store keeps.
     */
    private static ConversionEventBean event(String uid, int event, String time) {
        ConversionEventBean bean = new ConversionEventBean();
        bean.setUid(uid);
        bean.setEvent(event);
        bean.setTime(time);
        return bean;
    }

    @Test
    public void lastInsertedEventIsReadBack() {
        ConversionEventDao dao = new ConversionEventDao(ctx);
        assertNull(dao.queryLastEvent());
        dao.insertEventData(event("u1", 1003, "100"));
        dao.insertEventData(event("u1", 1004, "200"));
        // A fresh DAO still sees the rows, so they live in storage rather than in the instance.
        ConversionEventBean last = new ConversionEventDao(ctx).queryLastEvent();
        assertEquals("u1", last.getUid());
        assertEquals(1004, last.getEvent());
        assertEquals("200", last.getTime());
        // The same uid and event with a different time still count as the same event.
        assertTrue(last.isSameEvent(event("u1", 1004, "999")));
        // A different uid makes the events differ, even when the event code and time match.
        assertFalse(last.isSameEvent(event("u2", 1004, "200")));
    }
}
