/*
 * Starts a local SdkServer and shows RyClientServiceDialog, whose contact rows are filled in after
 * show. The test waits until there are ten rows, then checks each contact way by its title. It
 * checks that the row's icon matches and what its action button does: the chat row starts an
 * activity with a chat URI, the hotline row starts a dial intent, and the email, public-account
 * and other rows copy their value to the clipboard.
 */
package com.bravaRa.view.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;
import sdkserver.Wait;

@RunWith(RobolectricTestRunner.class)
public class RyClientServiceDialogTest {

    /**
     * A new server is started for each test in setUp and stopped in tearDown, so no state carries
     * between tests.
     */
    private SdkServer server;
    private Activity activity;
    /**
     * Assigned only inside the test, after the dialog is shown; click() reads it and would fail if
     * called earlier.
     */
    private LinearLayout list;

    @Before
    public void setUp() {
        server = SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Static platform setup that takes the activity, so it runs after the activity is built.
        ZsPlatform.init = new InitBeanmayi(activity, "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Searches only under the given root, so each lookup stays within one row.
     */
    private View find(View root, String id) {
        return root.findViewById(ResourceUtil.getViewId(activity, id));
    }

    /** Clicks the action of the row titled way and checks its icon. */
    private void click(String way, String icon) {
        // Scans the rows in order and acts on the first one whose title equals way. Rows without a
        // title view are skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View title = find(row, "tv_client_service_title");
            if (title != null && way.equals(((TextView) title).getText().toString())) {
                ImageView iv = (ImageView) find(row, "iv_client_service");
                // Compares the resource the icon was created from with the expected drawable name,
                // so a wrong icon fails even if the row is found.
                assertEquals(ResourceUtil.getDrawableId(activity, icon), shadowOf(iv.getDrawable()).getCreatedFromResId());
                find(row, "tv_client_service_copy").performClick();
                return;
            }
        }
        // Reached only when no row title matched.
        throw new AssertionError("no row " + way);
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // If nothing was copied, getPrimaryClip returns null and this line throws, which fails the
        // test.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void contactWaysMapToIconAndAction() {
        RyClientServiceDialog dialog = new RyClientServiceDialog(activity, new RequestManager(activity));
        dialog.show();
        list = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(activity, "ll_client_service"));
        // The rows arrive after the server answers, so the test must wait for exactly 10 children
        // before clicking anything; the limit passed is 5000.
        assertTrue(Wait.until(() -> list.getChildCount() == 10, 5000));

        click("客服QQ", "ry_ic_client_service_qq");
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10000", qq.getDataString());
        click("客服热线", "ry_ic_client_service_phone");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        click("客服邮箱", "ry_ic_client_service_email");
        // The email row copies its address instead of starting an activity.
        assertEquals("service@sdk.example", clip());
        click("公众号", "ry_ic_client_service_wx");
        assertEquals("game_service", clip());
        // any other way shows the phone icon and copies the number
        click("在线客服", "ry_ic_client_service_phone");
        // What is copied is the row's value, which for this row is a page address.
        assertEquals("http://h5.sdk.example/service.html", clip());
    }
}
