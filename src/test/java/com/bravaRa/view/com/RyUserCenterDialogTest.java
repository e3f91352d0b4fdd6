/*
 * Shows RyUserCenterDialog against a local server with a fixed uid and token, and follows each
 * entry. The messages label reflects the static unread count. A message item opens a
 * RyWebViewDialog and the label is refreshed. The service dialog's two buttons open H5 dialogs
 * whose URLs carry the uid and token. The game entry starts H5MiniGameActivity, and the close icon
 * dismisses the center.
 */
package com.bravaRa.view.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravaRa.view.RyWebViewDialog;
import com.lanvadex.means.H5MiniGameActivity;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;
import sdkserver.Wait;

@RunWith(RobolectricTestRunner.class)
public class RyUserCenterDialogTest {

    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZsPlatform.init = new InitBeanmayi(activity, "1");
        // The uid and token are static; they come back later as the query "?uid=u1&token=t1" on
        // the H5 URLs.
        LoginInfomayi.zhognshangUid = "u1";
        LoginInfomayi.zhognshangToken = "t1";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int id(String name) {
        return ResourceUtil.getViewId(activity, name);
    }

    @Test
    public void userCenterOpensMessagesServicePagesAndMiniGame() {
        // Read when the label is built, which gives "消息(2)".
        BaseZHwanCore.unreadCount = 2;
        RyUserCenterDialog center = new RyUserCenterDialog(activity);
        center.show();
        TextView msg = (TextView) center.findViewById(id("tv_user_center_msg"));
        assertEquals("消息(2)", msg.getText().toString());

        msg.performClick();
        RyUserCenterMsgDialog msgDialog = (RyUserCenterMsgDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) msgDialog.findViewById(id("list_msg"));
        // Makes the ListView create its rows, since performItemClick needs populated items.
        shadowOf(list).populateItems();
        // Cleared before the item click; the label afterwards shows no count, which proves it is
        // read again after an item is opened.
        BaseZHwanCore.unreadCount = 0;
        shadowOf(list).performItemClick(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RyWebViewDialog);
        assertEquals("消息", msg.getText().toString());

        center.findViewById(id("tv_user_center_service")).performClick();
        RyClientServiceDialog service = (RyClientServiceDialog) ShadowDialog.getLatestDialog();
        LinearLayout contacts = (LinearLayout) service.findViewById(id("ll_client_service"));
        // Contacts load from the server after show, so the buttons are used only once all 10 rows
        // are there.
        assertTrue(Wait.until(() -> contacts.getChildCount() == 10, 5000));
        service.findViewById(id("iv_client_service_banding_phone")).performClick();
        RyBandingPhoneDialog bind = (RyBandingPhoneDialog) ShadowDialog.getLatestDialog();
        // Only the prefix is checked, so any parameters after the token do not break the test.
        assertTrue(shadowOf(bind.webView).getLastLoadedUrl().startsWith(RyBandingPhoneDialog.BANDING_PHONE_H5 + "?uid=u1&token=t1"));
        service.findViewById(id("iv_client_service_feedback")).performClick();
        // The button with the feedback id opens RyUserInfoRealNameDialog, and the service dialog
        // is no longer showing afterwards.
        RyUserInfoRealNameDialog realName = (RyUserInfoRealNameDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(realName.webView).getLastLoadedUrl().startsWith(OutilString.REAL_NAME_CERTIFICATION_H5 + "?uid=u1&token=t1"));
        assertFalse(service.isShowing());

        center.findViewById(id("tv_user_center_game")).performClick();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5MiniGameActivity.class.getName(), game.getComponent().getClassName());
        // The page address travels in the "url" extra.
        assertEquals(RyUserCenterDialog.MINI_GAME_H5, game.getStringExtra("url"));
        center.findViewById(id("iv_close")).performClick();
        assertFalse(center.isShowing());
    }
}
