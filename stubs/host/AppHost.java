// Stands in for a device: the host runner. Under Robolectric it starts the SDK-server stand-in, launches the
// manifest's launcher activity, performs the taps named in -Dtaps (view id names, "back", "dialog:positive|
// negative|neutral" on the latest alert dialog, "js:<method>[:arg...]" on the page's "android" bridge,
// "permissions:grant|deny" on the system's permission request, "platform:1" init and login on the SDK's own
// platform) and prints what the app shows and what the server received. Run: mvn -q test -Dtest=AppHost -Dtaps=btn_guideline_agree,permissions:grant,bt_login,bt_pay
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;
import sdkserver.Wait;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private SdkServer server;
    private Activity activity;
    private final Map<String, Integer> shownRequests = new HashMap<>();
    private int toasts, logs;
    private String dialog = "";
    private ShadowActivity.PermissionsRequest permissions;
    private boolean asking; // the system's permission request covers the screen until answered

    @Test
    public void run() throws Exception {
        server = SdkServer.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // a device with a SIM
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800138000");
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("中国移动");
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            System.out.println("== start " + launch.getComponent().getClassName());
            System.out.println("screen: " + texts(activity.getWindow().getDecorView(), new ArrayList<String>()));
            settle();
            for (String tap : System.getProperty("taps", "").split(",")) {
                if (tap.trim().isEmpty()) continue;
                System.out.println("== " + tap.trim());
                tap(tap.trim());
                settle();
            }
        } finally {
            server.stop();
        }
    }

    private void tap(String tap) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && !d.isShowing()) d = null;
        if (tap.equals("back")) {
            if (d != null) d.onBackPressed();
            else activity.onBackPressed();
        } else if (tap.startsWith("dialog:")) {
            int which = tap.endsWith("positive") ? AlertDialog.BUTTON_POSITIVE
                    : tap.endsWith("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
            if (d instanceof AlertDialog) ((AlertDialog) d).getButton(which).performClick();
            else System.out.println("no alert dialog showing");
        } else if (tap.startsWith("permissions:")) {
            ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
            int[] results = new int[r.requestedPermissions.length];
            Arrays.fill(results, tap.endsWith("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (tap.endsWith("grant")) shadowOf(activity.getApplication()).grantPermissions(r.requestedPermissions);
            activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
            asking = false;
        } else if (tap.startsWith("platform:")) { // the SDK's own platform ("1"; IXLEREX picks the union one): init, then login
            ZSwanCore.getInstance().init(activity, tap.substring(9), (TgPlatFormListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{TgPlatFormListener.class}, (p, m, a) -> {
                        System.out.println("platform " + m.getName() + " " + a[0] + " " + a[1]);
                        if (m.getName().equals("InitCallback")) ZSwanCore.getInstance().login(activity);
                        return null;
                    }));
        } else if (tap.startsWith("js:")) {
            String[] a = tap.split(":");
            WebView web = find(d != null ? d.getWindow().getDecorView() : activity.getWindow().getDecorView(), WebView.class);
            Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface("android");
            for (Method m : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
                if (!m.getName().equals(a[1]) || m.getParameterTypes().length != a.length - 2) continue;
                Object[] args = new Object[a.length - 2];
                for (int i = 0; i < args.length; i++) {
                    Class<?> t = m.getParameterTypes()[i];
                    args[i] = t == int.class ? Integer.valueOf(a[i + 2]) : t == boolean.class ? Boolean.valueOf(a[i + 2]) : a[i + 2];
                }
                System.out.println("js returned: " + m.invoke(bridge, args));
                return;
            }
            System.out.println("no bridge method " + tap);
        } else {
            int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
            View v = d != null ? d.getWindow().getDecorView().findViewById(id) : null;
            if (v == null && d == null && !asking) v = activity.findViewById(id); // a showing dialog covers the screen
            if (v != null) v.performClick();
            else System.out.println("no view " + tap);
        }
    }

    /** Runs the main looper (its clock kept with real time) until nothing new happens for a second, then prints it. */
    private void settle() throws Exception {
        final long[] last = {0, System.currentTimeMillis()};
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Dialog d = ShadowDialog.getLatestDialog();
            long sig = ShadowLog.getLogs().size() * 31L + requests().hashCode() + (d == null ? 0 : d.hashCode() + (d.isShowing() ? 1 : 0));
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (sig != last[0]) {
                last[0] = sig;
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - last[1] > 1000;
        }, 20000);
        for (Map.Entry<String, List<Map<String, String>>> e : requests().entrySet()) {
            Integer seen = shownRequests.get(e.getKey());
            for (Map<String, String> p : e.getValue().subList(seen == null ? 0 : seen, e.getValue().size())) {
                System.out.println("server got " + e.getKey() + " " + p);
            }
            shownRequests.put(e.getKey(), e.getValue().size());
        }
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(activity.getClass().getSimpleName());
        for (ShadowLog.LogItem item : log.subList(logs, log.size())) System.out.println("log: " + item.msg);
        logs = log.size();
        Dialog d = ShadowDialog.getLatestDialog();
        String now = d == null || !d.isShowing() ? "" : d.getClass().getName() + " " + texts(d.getWindow().getDecorView(), new ArrayList<String>());
        if (!now.equals(dialog)) System.out.println(now.isEmpty() ? "dialog closed" : "dialog: " + now);
        dialog = now;
        ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        if (r != null && r != permissions) System.out.println("permission request: " + Arrays.toString(r.requestedPermissions));
        asking |= r != null && r != permissions;
        permissions = r;
    }

    @SuppressWarnings("unchecked")
    private Map<String, List<Map<String, String>>> requests() {
        try {
            Field f = SdkServer.class.getDeclaredField("received");
            f.setAccessible(true);
            synchronized (server) {
                Map<String, List<Map<String, String>>> copy = new java.util.LinkedHashMap<>();
                for (Map.Entry<String, List<Map<String, String>>> e : ((Map<String, List<Map<String, String>>>) f.get(server)).entrySet()) {
                    copy.put(e.getKey(), new ArrayList<>(e.getValue()));
                }
                return copy;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof WebView) out.add("web " + ((WebView) v).getUrl());
        String id = v.getId() > 0 && v.isClickable() ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof TextView && ((TextView) v).getText().length() + id.length() > 0) out.add(((TextView) v).getText() + id);
        else if (!id.isEmpty()) out.add(id.trim());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }
}
