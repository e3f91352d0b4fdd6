/*
 * Exercises the login dialog opened by ZSwanCore.login through its views, each found by resource
 * name, against an SdkServer. setUp starts the server, builds a plain Activity, sets the device's
 * ANDROID_ID and initialises ZSwanCore with a listener whose LoginCallback records each code and
 * Bundle in order; the listener's other callbacks do nothing. Most tests chain three helpers:
 * openLogin waits for the device-account query and returns the showing dialog, awaitLogin waits
 * for the nth login result, and actionText reads the message dialog and clicks its OK button. The
 * tests cover register, account, phone and one-tap logins, input checks, password visibility and
 * saved device accounts.
 */
package com.bravaRa.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravaRa.view.com.RyShowActionDialog;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import sdkserver.SdkServer;
import sdkserver.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RyTraditionalLoginDialogTest {
    private SdkServer server;
    private Activity activity;
    /**
     * Both lists are filled together by LoginCallback, so index n-1 of each belongs to the nth
     * login.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<Bundle> results = new ArrayList<>();

    @Before
    public void setUp() {
        server = SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Fixed ANDROID_ID; the direct registration in the device-account test sends the same did
        // so that account is listed for this device.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "did-login-test");
        // Init must come before openLogin, which calls ZSwanCore.login.
        ZSwanCore.getInstance().init(activity, "1", new TgPlatFormListener() {
            public void InitCallback(int code, Bundle b) {
            }

            public void LoginCallback(int code, Bundle b) {
                codes.add(code);
                results.add(b);
            }

            public void ChangeAccountCallback(int code, Bundle b) {
            }

            public void ExitCallback(int code, Bundle b) {
            }

            public void LoginOutCallback(int code, Bundle b) {
            }

            public void payCallback(int code, Bundle b) {
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newUserRegistersThenLogsInWithTheAccountAndByPhoneAndSmsCode() {
        // A device with no accounts opens on the register view with an account already generated.
        RyTraditionalLoginDialog d = openLogin();
        assertEquals("账号注册", text(d, "tv_title"));
        String account = text(d, "et_register_account");
        // The generated account is 15 characters long.
        assertEquals(15, account.length());
        // The contract box must be ticked, or the action is refused as the validation test shows.
        click(d, "iv_register_contract_check_box");
        click(d, "btn_account_register");
        String uid = awaitLogin(1).getString("uid");
        // A successful register closes the dialog and counts as the first login.
        assertFalse(d.isShowing());
        assertEquals(account, server.received("/sdk/user/register").get(0).get("account"));

        // The second open shows the login view filled with the registered account.
        d = openLogin();
        assertEquals("账号登录", text(d, "tv_title"));
        assertEquals(account, text(d, "et_login_account"));
        click(d, "iv_login_contract_check_box");
        click(d, "btn_account_login");
        assertEquals(uid, awaitLogin(2).getString("uid"));
        // Account login is sent with type 1, and the phone login below with type 2.
        assertEquals("1", server.received("/sdk/user/login").get(0).get("type"));

        d = openLogin();
        click(d, "tv_phone_login_via_login_view");
        assertEquals("手机登录", text(d, "tv_title"));
        set(d, "et_phone", "13800138000");
        click(d, "btn_get_sms_code");
        // Waits until the server has issued a code for this number, then types that code in.
        assertTrue(Wait.until(() -> server.lastSmsCode("13800138000") != null, 5000));
        set(d, "et_sms_code", server.lastSmsCode("13800138000"));
        click(d, "iv_phone_contract_check_box");
        click(d, "btn_phone_login");
        Bundle phoneLogin = awaitLogin(3);
        assertEquals("13800138000", phoneLogin.getString("phone"));
        // The phone login gets a different uid from the registered account's.
        assertFalse(uid.equals(phoneLogin.getString("uid")));
        assertEquals("2", server.received("/sdk/user/login").get(1).get("type"));
    }

    @Test
    public void emptyOrShortFieldsAndAnUncheckedContractAreRefusedWithTheDialogMessage() {
        // Each refused input shows its message in a dialog, which actionText reads and clicks away
        // before the next step.
        RyTraditionalLoginDialog d = openLogin();
        set(d, "et_register_account", "abc");
        // A three-character account is refused, since accounts must be 6 to 16 characters.
        click(d, "btn_account_register");
        assertEquals("账号需在 6 位到 16 位之间！", actionText());
        // Switches to the login view and then the phone view to check their own empty-field
        // messages.
        click(d, "tv_account_login_via_register_view");
        set(d, "et_login_account", "");
        click(d, "btn_account_login");
        assertEquals("请输入账号", actionText());
        click(d, "tv_phone_login_via_login_view");
        set(d, "et_phone", "");
        click(d, "btn_get_sms_code");
        assertEquals("请输入手机号", actionText());
        set(d, "et_phone", "1380013");
        click(d, "btn_get_sms_code");
        // A seven-digit number fails the phone format check.
        assertEquals("输入手机号码有误", actionText());
        set(d, "et_phone", "13800138000");
        set(d, "et_sms_code", "123456");
        click(d, "btn_phone_login");
        // Phone and code are valid here, so only the unticked contract box blocks the login.
        assertEquals("请阅读并同意用户协议", actionText());
        // A plain 300 ms wait, so a request sent late would still show up in the empty checks
        // below.
        Wait.until(() -> false, 300);
        assertTrue(server.received("/sdk/user/register").isEmpty());
        assertTrue(server.received("/sdk/user/login").isEmpty());
        assertTrue(server.received("/sdk/user/sms_code").isEmpty());
    }

    @Test
    public void passwordIsShownAndHiddenByTheEye() {
        RyTraditionalLoginDialog d = openLogin();
        EditText pwd = d.findViewById(id("et_register_password"));
        click(d, "iv_register_pwd_cleartext");
        // Shown means TYPE_CLASS_TEXT with the visible-password variation, together with the
        // open-eye drawable.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        assertEquals(ResourceUtil.getDrawableId(activity, "ry_ry_ic_eye_open"), shadowOf(((android.widget.ImageView) d.findViewById(id("iv_register_pwd_cleartext"))).getDrawable()).getCreatedFromResId());
        // After the login eye is tapped, both the register and the login password fields read as
        // hidden passwords.
        click(d, "iv_login_pwd_cleartext");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) d.findViewById(id("et_login_password"))).getInputType());
    }

    @Test
    public void deviceAccountsAreListedWithTheMarkerThatLogsInByToken() throws Exception {
        // Registers an account directly with the server, with the password encrypted by
        // OutilTool.encryptByPublic; the reply is kept to check the token used later.
        String reg = post("/sdk/user/register", "account=devuser01&did=did-login-test&password="
                + URLEncoder.encode(OutilTool.encryptByPublic("secret1"), "UTF-8"));
        RyTraditionalLoginDialog d = openLogin();
        // For a saved device account the password field holds this marker rather than a password:
        // game id 10 and pk id 2 would give [102].
        String marker = "[" + ZsPlatform.init.getGameId() + ZsPlatform.init.getPkId() + "]";
        assertEquals("账号登录", text(d, "tv_title"));
        assertEquals("devuser01", text(d, "et_login_account"));
        assertEquals(marker, text(d, "et_login_password"));

        set(d, "et_login_account", "");
        // With the account field cleared, the drop-down lists the single device account, and
        // tapping its row fills both fields back in.
        click(d, "iv_select_account");
        ListView list = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(id("listaccuont"));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        ((TextView) row.findViewById(id("tv_account"))).performClick();
        assertEquals("devuser01", text(d, "et_login_account"));
        assertEquals(marker, text(d, "et_login_password"));

        set(d, "et_login_account", "nobody01");
        click(d, "iv_login_contract_check_box");
        // The marker is refused for an account it was not saved for, with the password-error
        // message.
        click(d, "btn_account_login");
        assertEquals("密码错误，请重新登录", actionText());
        d.dismiss();

        d = openLogin();
        click(d, "iv_login_contract_check_box");
        click(d, "btn_account_login");
        // With the saved account and marker, the login uses the token from the registration reply
        // and sends no /sdk/user/login request.
        assertTrue(reg.contains(awaitLogin(1).getString("token")));
        assertTrue(server.received("/sdk/user/login").isEmpty());
    }

    @Test
    public void oneTapLoginEndsInPhoneAuthLoginAndFailsWithoutALineNumber() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty line number makes one-tap login fail with code 2 and a message dialog.
        shadowOf(tm).setLine1Number("");
        RyTraditionalLoginDialog d = openLogin();
        click(d, "tv_auth_login_via_register_view");
        awaitLogin(1);
        assertEquals(2, (int) codes.get(0));
        assertEquals("获取本机号码失败", actionText());

        shadowOf(tm).setLine1Number("13900001111");
        d = openLogin();
        click(d, "tv_auth_login_via_register_view");
        // The dialog is already closed when the click returns; success then comes with code 1 and
        // the line number.
        assertFalse(d.isShowing());
        Bundle b = awaitLogin(2);
        assertEquals(1, (int) codes.get(1));
        assertEquals("13900001111", b.getString("phone"));
        Map<String, String> req = server.received("/sdk/user/phone_auth").get(0);
        // auth_token is Base64 of text that begins with the phone number and a colon.
        assertTrue(new String(Base64.getDecoder().decode(req.get("auth_token")), StandardCharsets.UTF_8).startsWith("13900001111:"));
    }

    private RyTraditionalLoginDialog openLogin() {
        // Counts device-account queries first, so the wait below ends only on the query this login
        // makes.
        int asked = server.received("/sdk/user/device_accounts").size();
        ZSwanCore.getInstance().login(activity);
        assertTrue(Wait.until(() -> server.received("/sdk/user/device_accounts").size() > asked, 5000));
        // A plain 200 ms wait so the dialog is shown after that query.
        Wait.until(() -> false, 200);
        // Returns the first login dialog that is still showing, passing over earlier ones that are
        // no longer showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof RyTraditionalLoginDialog && dialog.isShowing()) {
                return (RyTraditionalLoginDialog) dialog;
            }
        }
        throw new AssertionError("no login dialog");
    }

    private Bundle awaitLogin(int n) {
        // Waits for at least n LoginCallbacks, then returns the nth Bundle (counting from 1).
        assertTrue(Wait.until(() -> codes.size() >= n, 5000));
        return results.get(n - 1);
    }

    private String actionText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must be a showing RyShowActionDialog; clicking its OK button means the
        // next check reads a new dialog.
        assertTrue(d instanceof RyShowActionDialog && d.isShowing());
        String text = ((TextView) d.findViewById(id("tv_action_text"))).getText().toString();
        d.findViewById(id("btn_action_ok")).performClick();
        return text;
    }

    private int id(String name) {
        // View ids are looked up by name at run time through ResourceUtil.
        return ResourceUtil.getViewId(activity, name);
    }

    private String text(Dialog d, String name) {
        return ((TextView) d.findViewById(id(name))).getText().toString();
    }

    private void set(Dialog d, String name, String value) {
        ((TextView) d.findViewById(id(name))).setText(value);
    }

    private void click(Dialog d, String name) {
        d.findViewById(id(name)).performClick();
        // A plain 50 ms wait after each click so that posted work can run.
        Wait.until(() -> false, 50);
    }

    private String post(String path, String body) throws Exception {
        // Plain POST to server.base() plus the path; the caller passes a body that is already
        // form-encoded.
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole reply as one string.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
