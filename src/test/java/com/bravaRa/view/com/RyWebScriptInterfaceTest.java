/*
 * Exercises RyWebScriptInterface, the object the half-screen, full-screen and poster dialogs
 * register on their WebView under "android". The first test covers anti-addiction info, age,
 * conversion events, app listing and launching, text sharing, the poster and red-packet dialogs,
 * and logout, with logout seen through a proxy listener. It then drives a download from a local
 * server through pause, resume, completion, md5 check and install. The second test covers the md5
 * check alone. All download states are read as currentState of the first task in
 * getDownloadState's JSON.
 */
package com.bravaRa.view.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.db.ConversionEventDao;
import com.lanvadex.means.HeartbeatService;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.downloader.ApkInfo;
import com.lanvadex.msdk.api.downloader.DownloadPathManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Random;

import sdkserver.SdkServer;
import sdkserver.Wait;

@RunWith(RobolectricTestRunner.class)
public class RyWebScriptInterfaceTest {

    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // External write access is granted by default; the md5 test revokes it to reach that
        // branch.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The task list is static and task() reads index 0, so it is emptied before each test.
        HeartbeatService.apkInfoList = new ArrayList<>();
        // as on a device, the public Downloads folder lies under the external storage root
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Gets the registered object by the name the page script uses.
     */
    static RyWebScriptInterface bridge(WebView webView) {
        return (RyWebScriptInterface) shadowOf(webView).getJavascriptInterface("android");
    }

    /**
     * When there is no task or the JSON cannot be parsed, an empty object is returned. state()
     * then yields -1 instead of throwing, so Wait.until can keep checking.
     */
    private static JSONObject task(RyWebScriptInterface b) {
        try {
            return new JSONArray(b.getDownloadState()).getJSONObject(0);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static int state(RyWebScriptInterface b) {
        return task(b).optInt("currentState", -1);
    }

    private static String md5(byte[] bytes) throws Exception {
        // Gives 32 uppercase hex digits, padded with leading zeros. The md5 test shows that a
        // lowercase copy of the same digest does not count as a match.
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private Intent nextStarted() {
        // Returns null when nothing more was started, which the no-launcher check relies on.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void bridgeWorksFromHalfAndFullScreenDialogs() throws Exception {
        // An array so the lambda can write to it; it holds the first argument of LoginOutCallback.
        final int[] loggedOut = {0};
        // The proxy implements the listener, records only LoginOutCallback, and returns null for
        // every call.
        ZSwanCore.getInstance().init(activity, "1", (TgPlatFormListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{TgPlatFormListener.class}, (proxy, m, args) -> {
                    if (m.getName().equals("LoginOutCallback")) loggedOut[0] = (int) args[0];
                    return null;
                }));
        RequestManager rm = new RequestManager(activity);
        RyHalfScreenWebDialog half = new RyHalfScreenWebDialog(activity, "http://h5.sdk.example/realname.html", rm, false);
        half.show();
        RyWebScriptInterface b = bridge(half.webView);

        // Passing true makes the half dialog cancelable and stores age_certification 2 in the
        // per-user prefs "game_time_data_u1". It also leads to exactly one bind_device request on
        // the server.
        b.updateAntiAddictionInfo("u1", true, "", 0);
        assertTrue(half.mCancelable);
        assertEquals(2, activity.getSharedPreferences("game_time_data_u1", 0).getInt("age_certification", -1));
        assertTrue(Wait.until(() -> server.received("/sdk/user/bind_device").size() == 1, 5000));
        b.setUserAge(20);
        assertEquals(20, LoginInfomayi.age);
        // The uid is set before the conversion event, and the event code 1005 is then the last row
        // in ConversionEventDao.
        LoginInfomayi.zhognshangUid = "u1";
        b.setConversionEvent("pay", 1005);
        assertEquals(1005, new ConversionEventDao(activity).queryLastEvent().getEvent());

        // A fake install with a launcher activity lets launchApp find an intent; the next package
        // has no launcher, so nothing starts.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wx);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.tencent.mm";
        launcher.activityInfo.name = "com.tencent.mm.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm"), launcher);
        assertTrue(b.getInstalledApps().contains("com.tencent.mm"));
        b.launchApp("com.tencent.mm");
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
        PackageInfo noLauncher = new PackageInfo();
        noLauncher.packageName = "com.x.service";
        shadowOf(activity.getPackageManager()).installPackage(noLauncher);
        b.launchApp("com.x.service");
        assertNull(nextStarted());
        b.shareTextToWeChat("hi", true);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("hi", share.getStringExtra(Intent.EXTRA_TEXT));
        b.shareTextToQQ("hi", true);
        // The toast is posted to the main looper, so the looper is run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());

        b.showPoster("http://h5.sdk.example/poster.html");
        RyWebPosterDialog poster = (RyWebPosterDialog) ShadowDialog.getLatestDialog();
        WebView posterView = poster.findViewById(ResourceUtil.getViewId(activity, "webView"));
        // The poster's WebView must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, posterView.getSettings().getMixedContentMode());
        // The poster's own bridge, not the half dialog's, is what closes it.
        bridge(posterView).dismissDialog();
        assertFalse(poster.isShowing());
        b.showRedPacketNoticeDialog("1");
        // The red-packet dialog appears only after a server reply, hence the wait.
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() instanceof RyRedPacketDetailDialog, 5000));
        Thread bridgeThread = new Thread(b::dismissByAntiAddictionRule); // as the page's bridge calls it
        bridgeThread.start();
        bridgeThread.join();
        // The work is handed to the main looper, so it runs only after idling; the result is a
        // RyAlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RyAlertDialog);
        LoginInfomayi.zhognshangToken = "t1";
        // Logout clears the token to "", dismisses the half dialog, and calls LoginOutCallback
        // with 1, all after the looper runs.
        b.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(half.isShowing());
        assertEquals("", LoginInfomayi.zhognshangToken);
        assertEquals(1, loggedOut[0]);

        RyFullScreenWebDialog full = new RyFullScreenWebDialog(activity, "http://h5.sdk.example/game.html", rm);
        full.show();
        RyWebScriptInterface f = bridge(full.mWebView);
        // The heartbeat service is created before the first download call.
        Robolectric.buildService(HeartbeatService.class).create();
        // 2 << 20 is 2,097,152 bytes; seed 1 makes the content, and so its md5, the same on every
        // run.
        byte[] apk = new byte[2 << 20];
        new Random(1).nextBytes(apk);
        // The server is given these bytes for the game package; the url below is the one the
        // bridge downloads.
        server.offerUpdate(1, 2, "2.0", apk);
        String url = "http://union.sdk.example/union/package/2.apk";
        assertTrue(f.download(url, "com.x.game", "game.apk"));
        f.pause("game.apk");
        // After pause the task reaches state 3. Calling download again with the same arguments
        // resumes it until state 5 with progress 100.
        assertTrue(Wait.until(() -> state(f) == 3, 5000));
        assertTrue(f.download(url, "com.x.game", "game.apk"));
        assertTrue(Wait.until(() -> state(f) == 5, 10000));
        assertEquals(100, task(f).getInt("progress"));
        // A matching uppercase md5 moves the task to 8. install then starts an activity with the
        // APK MIME type through a FileProvider authority.
        f.fileAlreadyDownloaded(url, "game.apk", md5(apk));
        assertEquals(8, state(f));
        assertTrue(f.install("game.apk"));
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ywhc.hyzj.vivo.fileprovider", install.getData().getAuthority());
        // Called directly on the test thread here, it dismisses the full-screen dialog.
        f.dismissByAntiAddictionRule();
        assertFalse(full.isShowing());
    }

    @Test
    public void md5CheckGivesVerifyingResetIncompleteOrMatch() throws Exception {
        RyFullScreenWebDialog full = new RyFullScreenWebDialog(activity, "http://h5.sdk.example/game.html", new RequestManager(activity));
        full.show();
        RyWebScriptInterface b = bridge(full.mWebView);
        // The task is added straight to the static list, keyed "a.apk" at progress 50, and its
        // file is deleted so each case starts from no file.
        ApkInfo info = new ApkInfo();
        info.setUniqueKey("a.apk");
        info.setFileName("a.apk");
        info.setProgress(50);
        HeartbeatService.apkInfoList.add(info);
        File file = new File(new DownloadPathManager().getDownloadDir(), "a.apk");
        file.delete();

        // Without write permission the check gives 7; once it is granted, the missing file gives
        // 0.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        b.fileAlreadyDownloaded("", "a.apk", "X");
        assertEquals(7, state(b));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        b.fileAlreadyDownloaded("", "a.apk", "X");
        assertEquals(0, state(b));

        // Creates the download directory if needed and writes "abc" as the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes());
        }
        // A lowercase digest gives 4 and resets progress to 0; the uppercase digest of the same
        // bytes gives 8 and progress 100.
        b.fileAlreadyDownloaded("", "a.apk", md5("abc".getBytes()).toLowerCase());
        assertEquals(4, state(b));
        assertEquals(0, task(b).getInt("progress"));
        b.fileAlreadyDownloaded("", "a.apk", md5("abc".getBytes()));
        assertEquals(8, state(b));
        assertEquals(100, task(b).getInt("progress"));
    }
}
