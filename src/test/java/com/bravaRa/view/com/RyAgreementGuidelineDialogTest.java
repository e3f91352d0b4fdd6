/*
 * Runs the first-launch flow through SplashHandler.init, with a Properties flag that turns the
 * agreement guideline on or off. The first test opens the guideline, follows its privacy-policy
 * link, and agrees. It then answers the phone-state permission request with denials to reach both
 * kinds of RyPermissionDialog. Which one appears depends on whether the package manager says a
 * rationale should be shown. The second test checks that the guideline stays hidden when the flag
 * is "0", and again on a later init with "1".
 */
package com.bravaRa.view.com;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravaRa.view.RyWebViewDialog;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.splash.SplashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RyAgreementGuidelineDialogTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own freshly
     * set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    @Test
    public void firstOpenShowsTheGuidelineThenThePermissionDialogsAsSplashHandlerDecides() {
        // This flag is static, so it is cleared here. That way agreement has not yet been given,
        // and the later assertions can see it turn on only when agree is clicked.
        BaseZHwanCore.isAllowPrivacy = false;
        // "1" enables the guideline; the empty runnable is the callback, which this test does not
        // observe.
        SplashHandler.get().init(activity, guideline("1"), () -> { });
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof RyAgreementGuidelineDialog);
        TextView content = d.findViewById(id("tv_guideline_content"));
        // The content text is expected to hold exactly two clickable links; index 1 is the one
        // that opens the privacy-policy page.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(content);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof RyWebViewDialog);
        assertEquals("隐私政策", ((TextView) page.findViewById(id("tv_web_title"))).getText().toString());
        assertEquals(OutilString.PRIVACY_POLICY, shadowOf((WebView) page.findViewById(id("web_view"))).getLastLoadedUrl());
        // Closing the policy page must not count as agreement, so the flag is still false
        // afterwards.
        page.findViewById(id("tv_web_close")).performClick();
        assertFalse(BaseZHwanCore.isAllowPrivacy);

        // Agreeing dismisses the guideline, sets the flag, and only then issues the permission
        // request with code 1025 that includes READ_PHONE_STATE.
        d.findViewById(id("btn_guideline_agree")).performClick();
        assertFalse(d.isShowing());
        assertTrue(BaseZHwanCore.isAllowPrivacy);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1025, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(PHONE));

        // With a rationale allowed, a denial shows the ask-again dialog. Its confirm button issues
        // a new permission request, which is why the last request must be a different object.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        Dialog again = deny();
        assertTrue(message(again).contains("请您选择允许读取以下权限"));
        again.findViewById(id("btn_permission_confirm")).performClick();
        assertFalse(again.isShowing());
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        // With no rationale allowed, a denial shows the settings dialog. Confirm starts the
        // app-details settings screen for a result with code 666.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, false);
        Dialog settings = deny();
        assertTrue(message(settings).contains("前往手机系统设置界面"));
        settings.findViewById(id("btn_permission_confirm")).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(666, started.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
    }

    @Test
    public void noGuidelineWhenNotConfiguredOrNotTheFirstOpen() {
        SplashHandler.get().init(activity, guideline("0"), () -> { });
        assertFalse(ShadowDialog.getLatestDialog() instanceof RyAgreementGuidelineDialog);
        assertEquals(1025, shadowOf(activity).getLastRequestedPermission().requestCode);
        SplashHandler.get().init(activity, guideline("1"), () -> { });
        assertFalse(ShadowDialog.getLatestDialog() instanceof RyAgreementGuidelineDialog);
    }

    /**
     * Feeds a denial back with the same request code 1025 that SplashHandler asked with, then
     * requires that the newest dialog is a showing RyPermissionDialog.
     */
    private Dialog deny() {
        SplashHandler.get().onRequestPermissionsResult(activity, 1025, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof RyPermissionDialog && d.isShowing());
        return d;
    }

    private String message(Dialog d) {
        return ((TextView) d.findViewById(id("tv_permission_message"))).getText().toString();
    }

    /**
     * Only the show_permission_guideline key is set; the tests use "1" to show the guideline and
     * "0" to skip it.
     */
    private Properties guideline(String value) {
        Properties p = new Properties();
        p.setProperty("show_permission_guideline", value);
        return p;
    }

    /**
     * Views are found by resource name through ResourceUtil rather than by a generated R id.
     */
    private int id(String name) {
        return ResourceUtil.getViewId(activity, name);
    }
}
