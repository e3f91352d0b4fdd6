package com.lanvadex.msdk.api.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import com.bravaRa.view.RyTraditionalLoginDialog;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;
import sdkserver.Wait;

import static org.junit.Assert.*;

/** The own platform: init, the login screen and the device-account token login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZsPlatformTest {
    private SdkServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Only InitCallback and LoginCallback record anything. The login entry reads uid from the
     * bundle, so a reply without a uid is recorded as "login2:null".
     */
    private final TgPlatFormListener listener = new TgPlatFormListener() {
        public void InitCallback(int code, Bundle b) {
            events.add("init" + code);
        }

        public void LoginCallback(int code, Bundle b) {
            events.add("login" + code + ":" + b.getString("uid"));
        }

        public void ChangeAccountCallback(int code, Bundle b) {
        }

        public void ExitCallback(int code, Bundle b) {
        }

        public void LoginOutCallback(int code, Bundle b) {
        }

        public void payCallback(int code, Bundle b) {
        }
    };

    @Before
    public void setUp() {
        server = SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed ANDROID_ID gives the device a known identity ("dev1"), which the token check in
        // the second test relies on.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ownPlatformInitSucceedsAndLoginShowsTheLoginScreen() {
        ZSwanCore.getInstance().init(activity, "1", listener);
        // No wait comes before this assert, so the init callback must already have run by the time
        // init returns.
        assertEquals("init1", events.get(0));
        ZSwanCore.getInstance().login(activity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RyTraditionalLoginDialog);
    }

    @Test
    public void tokenLoginAcceptsOnlyATokenListedForThisDevice() throws Exception {
        ZsPlatform platform = new ZsPlatform(activity, new InitBeanmayi(activity, "1"), listener);
        // Expected outcome: a login callback with code 2 and no uid.
        platform.autoLoginByToken(1, "", "not-a-token");
        assertTrue(Wait.until(() -> events.contains("login2:null"), 5000));
        final String[] reply = new String[1];
        LoginInfomayi loginInfo = new LoginInfomayi();
        loginInfo.putUserName("acc01");
        // The password is encrypted with the public key before it is put into the login request.
        loginInfo.putpwWord(OutilTool.encryptByPublic("pw1234"));
        platform.requestManager.loginRegist(ZsPlatform.init, loginInfo, new RequestCallBack() {
            public void onRequestSuccess(String r) {
                reply[0] = r;
            }

            public void onRequestError(String e) {
            }

            public void onRequestTimeout(String t) {
            }
        }, false, true);
        // The reply is held in a one-element array so the anonymous callback can write it.
        // Wait.until polls for at most 5000 ms.
        assertTrue(Wait.until(() -> reply[0] != null, 5000));
        JSONObject info = new JSONObject(reply[0]).getJSONObject("info");
        platform.autoLoginByToken(1, "", info.getString("token"));
        // The uid is read with optString, so a reply without one is expected as "login1:".
        assertTrue(Wait.until(() -> events.contains("login1:" + info.optString("uid")), 5000));
        // After a successful token login, the token is kept in LoginInfomayi's static
        // zhognshangToken.
        assertEquals(info.getString("token"), LoginInfomayi.zhognshangToken);
    }
}
