// Stands in for a device: the host runner. Under Robolectric it starts the SDK-server stand-in, launches the
// manifest's launcher activity, performs the taps named in -Dtaps (view id names, "back", "dialog:positive|
// negative|neutral" on the latest alert dialog, "js:<method>[:arg...]" on the page's "android" bridge,
// "permissions:grant|deny" on the system's permission request, "platform:1" init and login on the SDK's own
// platform, "<view id>=<text>" and "sms:<phone>" typing, "float" a touch on the float button, "text:<text>"
// and "item:<n>" a touch on a shown text or a list's row, "wait:<seconds>" and "until:<text>" the app's clock,
// "server:<setter>[:arg...]" the server operator's settings) and prints what the app shows and what the
// server and the vivo stand-in received. As the system does, it runs the services and app activities that
// the app starts. Run: mvn -q test -Dtest=AppHost -Dtaps=btn_guideline_agree,permissions:grant,bt_login,bt_pay
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.seldalor.float_window.internal.FloatWindowManager;
import com.seldalor.float_window.ui.FloatView;
import com.vivo.gamesdk.VivoGameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;

import sdkserver.SdkServer;
import sdkserver.Wait;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private SdkServer server;
    private Activity activity; // the top screen
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, Integer> shownRequests = new HashMap<>();
    private int toasts, logs, startIds;
    private String dialog = "", screen = "";
    private Map<String, String> role;
    private Dialog shown;
    private ShadowActivity.PermissionsRequest permissions;
    private boolean asking; // the system's permission request covers the screen until answered

    @Test
    public void run() throws Exception {
        server = SdkServer.start();
        Thread end = new Thread(() -> { // as System.exit ends the process; the test output is sent on every 100 ms
            System.out.println("== the app ended its process");
            LockSupport.parkNanos(Duration.ofMillis(300).toNanos());
        });
        Runtime.getRuntime().addShutdownHook(end);
        try {
            Context app = RuntimeEnvironment.getApplication();
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // a device with a SIM
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800138000");
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("中国移动");
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            screens.push(Robolectric.buildActivity(type(launch.getComponent().getClassName(), Activity.class), launch).setup());
            activity = screens.peek().get();
            System.out.println("== start " + launch.getComponent().getClassName());
            settle();
            for (String tap : parts(System.getProperty("taps", ""), ',')) {
                if (tap.trim().isEmpty()) continue;
                System.out.println("== " + tap.trim());
                tap(tap.trim());
                settle();
            }
        } finally {
            Runtime.getRuntime().removeShutdownHook(end);
            server.stop();
        }
    }

    private void tap(String tap) throws Exception {
        Dialog d = top();
        if (tap.equals("back")) {
            if (d != null) d.onBackPressed();
            else activity.onBackPressed();
        } else if (tap.startsWith("dialog:")) {
            int which = tap.endsWith("positive") ? AlertDialog.BUTTON_POSITIVE
                    : tap.endsWith("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
            if (d instanceof AlertDialog) ((AlertDialog) d).getButton(which).performClick();
            else System.out.println("no alert dialog showing");
        } else if (tap.startsWith("permissions:")) {
            ShadowActivity.PermissionsRequest r = shadowOf(main()).getLastRequestedPermission();
            int[] results = new int[r.requestedPermissions.length];
            Arrays.fill(results, tap.endsWith("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (tap.endsWith("grant")) shadowOf(main().getApplication()).grantPermissions(r.requestedPermissions);
            main().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
            asking = false;
        } else if (tap.startsWith("platform:")) { // the SDK's own platform ("1"; IXLEREX picks the union one): init, then login
            ZSwanCore.getInstance().init(activity, tap.substring(9), (TgPlatFormListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{TgPlatFormListener.class}, (p, m, a) -> {
                        System.out.println("platform " + m.getName() + " " + a[0] + " " + a[1]);
                        if (m.getName().equals("InitCallback")) ZSwanCore.getInstance().login(activity);
                        return null;
                    }));
        } else if (tap.startsWith("js:")) {
            String[] a = parts(tap, ':');
            WebView web = root(d) == null ? null : (WebView) find(root(d), WebView.class::isInstance);
            Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface("android");
            Method m = method(bridge == null ? Object.class : bridge.getClass(), a);
            System.out.println(m == null ? "no bridge method " + tap : "js returned: " + m.invoke(bridge, args(m, a)));
        } else if (tap.startsWith("server:")) { // the operator's settings: a public setter of SdkServer
            String[] a = parts(tap, ':');
            Method m = method(SdkServer.class, a);
            if (m != null) m.invoke(server, args(m, a));
            else System.out.println("no server setter " + tap);
        } else if (tap.startsWith("wait:") || tap.startsWith("until:")) { // the app's clock runs on a second a step; the server answers between steps
            String text = tap.startsWith("until:") ? tap.substring(6) : null;
            for (int s = text == null ? Integer.parseInt(tap.substring(5)) : 600; s > 0 && (text == null || !showing(text)); s--) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(20);
                watch();
            }
            if (text != null && !showing(text)) System.out.println("not shown in ten minutes: " + text);
        } else if (tap.startsWith("text:")) { // a finger on the shown text; its nearest clickable parent takes it
            View v = root(d) == null ? null : find(root(d), shows(tap.substring(5)));
            while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            if (v != null) v.performClick();
            else System.out.println("no view showing " + tap.substring(5));
        } else if (tap.startsWith("item:")) { // a finger on row n of the shown list
            AdapterView<?> list = root(d) == null ? null : (AdapterView<?>) find(root(d), AdapterView.class::isInstance);
            int n = Integer.parseInt(tap.substring(5));
            if (list != null && list.isShown() && n < list.getCount()) list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
            else System.out.println("no list item " + n);
        } else if (tap.equals("float")) { // a finger on the float button's own window; a half-hidden one comes out first
            FloatView f = (FloatView) FloatWindowManager.getInstance().getFloatView();
            if (f == null || f.getParent() == null) {
                System.out.println("no float button");
                return;
            }
            Field half = FloatView.class.getDeclaredField("isHalf");
            half.setAccessible(true);
            for (int n = half.getBoolean(f) ? 2 : 1; n > 0; n--) {
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    Rect r = f.getRect();
                    long t = SystemClock.uptimeMillis();
                    f.dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.centerX(), r.centerY(), 0));
                }
            }
        } else if (tap.startsWith("sms:") || tap.contains("=")) { // typing; the SMS code as the player reads it from the message
            String field = tap.startsWith("sms:") ? "et_sms_code" : tap.substring(0, tap.indexOf('='));
            String text = tap.startsWith("sms:") ? server.lastSmsCode(tap.substring(4)) : tap.substring(tap.indexOf('=') + 1);
            View v = view(d, field);
            if (v instanceof TextView && text != null) ((TextView) v).setText(text);
            else System.out.println(v == null ? "no view " + field : "nothing to type in " + field);
        } else {
            View v = view(d, tap);
            if (v != null) v.performClick();
            else System.out.println("no view " + tap);
        }
    }

    /** The shown view of that id name in the showing dialog, else on the screen. */
    private View view(Dialog d, String name) {
        View v = root(d) == null ? null : root(d).findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        return v != null && v.isShown() ? v : null;
    }

    /** What a finger reaches: the showing dialog, else the screen (null while the permission request covers it). */
    private View root(Dialog d) {
        return d != null ? d.getWindow().getDecorView() : asking ? null : activity.getWindow().getDecorView();
    }

    private boolean showing(String text) {
        return find(activity.getWindow().getDecorView(), shows(text)) != null || top() != null && find(top().getWindow().getDecorView(), shows(text)) != null;
    }

    /** Splits at sep, but not inside {...} nor at the ':' of "://". */
    private static String[] parts(String s, char sep) {
        List<String> out = new ArrayList<>();
        int depth = 0, from = 0;
        for (int i = 0; i < s.length(); i++) {
            depth += s.charAt(i) == '{' ? 1 : s.charAt(i) == '}' ? -1 : 0;
            if (s.charAt(i) == sep && depth == 0 && !s.startsWith("//", i + 1)) {
                out.add(s.substring(from, i));
                from = i + 1;
            }
        }
        out.add(s.substring(from));
        return out.toArray(new String[0]);
    }

    /** The public method named a[1] that takes the arguments a[2..] (a byte[] is made here, not given). */
    private static Method method(Class<?> c, String[] a) {
        for (Method m : c.getMethods()) {
            int n = 0;
            for (Class<?> t : m.getParameterTypes()) n += t == byte[].class ? 0 : 1;
            if (m.getName().equals(a[1]) && n == a.length - 2) {
                m.setAccessible(true); // as a WebView calls a bridge of any class
                return m;
            }
        }
        return null;
    }

    private static Object[] args(Method m, String[] a) {
        Object[] args = new Object[m.getParameterTypes().length];
        for (int i = 0, k = 2; i < args.length; i++) {
            Class<?> t = m.getParameterTypes()[i];
            args[i] = t == byte[].class ? ("package " + System.nanoTime()).getBytes() // an update package's bytes
                    : t == int.class ? Integer.valueOf(a[k++]) : t == boolean.class ? Boolean.valueOf(a[k++]) : a[k++];
        }
        return args;
    }

    /** The dialog shown last that still shows over the top screen. */
    private Dialog top() {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            Dialog d = all.get(i);
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (c == activity || !(c instanceof Activity))) return d;
        }
        return null;
    }

    private Activity main() {
        return screens.peekLast().get();
    }

    /**
     * Does what the system does with what the app asked of it, and prints what shows: services started
     * (created once, then each start command) and stopped, the app's activities started (the top one
     * paused, the new one on top until it finishes), other intents, the top screen when it changes or finishes,
     * toasts, a new dialog and the role the vivo stand-in got.
     */
    private void watch() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (!services.containsKey(name)) services.put(name, Robolectric.buildService(type(name, Service.class), i).create());
            services.get(name).withIntent(i).startCommand(0, ++startIds);
            System.out.println("service started: " + name);
        }
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> s = services.remove(i.getComponent().getClassName());
            if (s != null) System.out.println("service stopped: " + s.destroy().get().getClass().getName());
        }
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            ComponentName c = i.getComponent();
            if (c == null || !c.getPackageName().equals(activity.getPackageName())) { // the permission request prints below
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) System.out.println("activity started: " + i + " " + i.getExtras());
                continue;
            }
            screens.peek().pause().stop();
            screens.push(Robolectric.buildActivity(type(c.getClassName(), Activity.class), i).setup());
            activity = screens.peek().get();
        }
        if (activity.isFinishing() && screens.size() > 1) {
            screens.pop().pause().stop().destroy();
            activity = screens.peek().restart().resume().get();
        }
        String now = activity.getClass().getName() + (activity.isFinishing() ? " finished" : " " + texts(activity.getWindow().getDecorView(), new ArrayList<String>()));
        if (!now.equals(screen)) System.out.println("screen: " + now);
        screen = now;
        if (VivoGameSdk.getReportedRole() != null && !VivoGameSdk.getReportedRole().equals(role)) {
            System.out.println("vivo got role " + (role = VivoGameSdk.getReportedRole()));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog d = top();
        if (d != shown) show(shown = d);
    }

    private void show(Dialog d) {
        String now = d == null ? "" : d.getClass().getName() + " " + texts(d.getWindow().getDecorView(), new ArrayList<String>());
        if (!now.equals(dialog)) System.out.println(now.isEmpty() ? "dialog closed" : "dialog: " + now);
        dialog = now;
    }

    private static <T> Class<? extends T> type(String name, Class<T> base) {
        try {
            return Class.forName(name).asSubclass(base);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (its clock kept with real time) until nothing new happens for a second, then prints it. */
    private void settle() throws Exception {
        final long[] last = {0, System.currentTimeMillis()};
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            watch();
            Dialog d = top();
            long sig = ShadowLog.getLogs().size() * 31L + requests().hashCode() + (d == null ? 0 : d.hashCode()) + screens.size();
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
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(main().getClass().getSimpleName());
        for (ShadowLog.LogItem item : log.subList(logs, log.size())) System.out.println("log: " + item.msg);
        logs = log.size();
        show(top());
        ShadowActivity.PermissionsRequest r = shadowOf(main()).getLastRequestedPermission();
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

    /** A shown view that shows exactly that text. */
    private static Predicate<View> shows(String text) {
        return v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text);
    }

    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = find(((ViewGroup) v).getChildAt(i), p);
            if (t != null) return t;
        }
        return null;
    }
}
