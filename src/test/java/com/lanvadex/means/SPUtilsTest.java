/*
 * Checks SPUtils' two lists in shared preferences, one of accounts keyed by name and one of phones
 * keyed by number, each ordered newest first with a repeated key replacing its old entry.
 */
package com.lanvadex.means;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanvadex.msdk.api.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void accountAndPhoneListsKeepLatestFirstWithoutDuplicates() {
        // Robolectric gives each test a fresh application, so the list starts empty.
        assertEquals(0, SPUtils.getUserToList(ctx).size());
        SPUtils.putUserToList(ctx, "alice", "pw1", false);
        SPUtils.putUserToList(ctx, "bob", "pw2", true);
        // Re-adding alice with pw3 moves her to the front and replaces pw1 instead of adding a
        // third entry, leaving 2.
        SPUtils.putUserToList(ctx, "alice", "pw3", false);
        List<UserInfoBean> users = SPUtils.getUserToList(ctx);
        assertEquals(2, users.size());
        assertEquals("alice", users.get(0).getAccount());
        assertEquals("pw3", users.get(0).getUpwd());
        // An account entry stores an empty phone, not null.
        assertEquals("", users.get(0).getPhone());
        assertEquals("bob", users.get(1).getAccount());

        SPUtils.putPhoneToList(ctx, "13800000000", "t1");
        SPUtils.putPhoneToList(ctx, "13900000000", "t2");
        // The repeated number 13800000000 moves to the front with token t3, so the phone list also
        // holds 2.
        SPUtils.putPhoneToList(ctx, "13800000000", "t3");
        List<UserInfoBean> phones = SPUtils.getPhoneFromList(ctx);
        assertEquals(2, phones.size());
        assertEquals("13800000000", phones.get(0).getPhone());
        assertEquals("t3", phones.get(0).getToken());
        // Phone entries live in a separate list, so adding them leaves the account list at two.
        assertEquals(2, SPUtils.getUserToList(ctx).size());
    }
}
