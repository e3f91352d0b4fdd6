// Stands in for the SDK servers the app talks to: the ZS SDK API (api.sdk.example), the pay order API
// (pay.sdk.example), the platform log (api.basedata.sdk.example), the union server and its update
// packages (union.sdk.example), the float red point (float.sdk.example) and the game server (sdk.example).
// One local HTTP server on 127.0.0.1, routed by path; replies are computed from the request and its state.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class SdkServer {
    /** PKCS#8 private key matching the public key of OutilTool.encryptByPublic. */
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBANEpDMcwBRrvp2+RtCfacvTDvXoZik6Xqm8Kq0KfyX+ZAAxncen+M1z99TS/PeQ5B+au2WNLVr34FhuuDraFGUqriBqXJbHeHX2JnYXUcC7Og+ieurhn0GpZILbzErv+xH04FBehU58wx0PevAOGQYsvdAcozWho7rnVQzhAiWKfAgMBAAECgYEAxmH5DLQvI21LkjbQeTxo7F77yGORGxofPVMRPQ/xPmUP9rPnB9ljPkBh4rXBLkYpiFMvPU6n52b3ESn2Kofzg3eB3oas0oGBAC4yZrAqKPBIoTRsclPgJIGcaKq5qTFfi1vuVfCvD4wcISNva2EOwn6nBXYdWL1FBqFp56w3DYECQQD2Mqlk+49z7Y7V1a7fgdSCEte9GN3eaDcD4uGKmoSkHVmB4Lk66NQTuEZnXyda1hsu4KeJVFY5jZBaH6xx16qNAkEA2XzjWxqtZKM9pasnzHfnI1EquWFhjZ02BwViuOrKYpcTH/y8Ckauqr/ct+/gHw4/g7t8fxtwkXCQtgvaQzNs2wJBAPHgtiH7MGXh17noNOVrxV+BqakjfB8c3igYSCQHSRd/qkd6hCEHTAyPt8OpbZ3FynEU0CSQ0iG7Hj4c7ivuiaUCQDM94o9nhKzubSroXZMmOPYwPIG6+PIVtVIIKc9puk9qSt5BfMhrCOJAHC/WO5b1k29lMBr+ixIpVF8gAcfNiPsCQCWPht4u3HoUTtKIFpMI5/djTUaBsqq/PdRfze0cg35lt5izi6ZHFIQqzh/Ns+eu+8Z/DcPoaoKHaChiuKRq2os=";

    private static class Acct {
        String uid, account, password, phone, token;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "sdk-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();
    private final Map<String, Acct> accounts = new LinkedHashMap<>();
    private final Map<String, Acct> uids = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Set<String>> devices = new HashMap<>();
    private final Map<String, String> unionUsers = new HashMap<>();
    private final Set<String> paid = new HashSet<>(), banned = new HashSet<>(),
            verified = new HashSet<>(), claims = new HashSet<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Random random = new Random();
    private int nextUid = 10001, nextOrder = 1;
    private int updateLevel, updateCode;
    private String updateName;
    private byte[] apk;
    private int authType = 0, canPlay = -1;
    private boolean redPacket, content;
    private int spaceTime;
    private String realNameLimit;

    private SdkServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on a free loopback port and points every client of the app at it ("sdk.server"). */
    public static SdkServer start() {
        try {
            SdkServer s = new SdkServer();
            System.setProperty("sdk.server", s.base());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> l = received.get(path);
        return l == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(l);
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void ban(String uid) {
        banned.add(uid);
    }

    public synchronized void offerUpdate(int level, int versionCode, String versionName, byte[] apk) {
        updateLevel = level;
        updateCode = versionCode;
        updateName = versionName;
        this.apk = apk;
    }

    public synchronized void setAddiction(int authType, int canPlayMinutes) {
        this.authType = authType;
        canPlay = canPlayMinutes;
    }

    public synchronized void setRedPoint(boolean redPacket, boolean content, int spaceTime) {
        this.redPacket = redPacket;
        this.content = content;
        this.spaceTime = spaceTime;
    }

    public synchronized void addMessage(String title, String content) {
        messages.add(j("create_time", System.currentTimeMillis() / 1000, "read", 0, "title", title, "content", content));
    }

    /** Payment status answers unpaid; only test code (PaidOrders, among the tests) marks an order paid. */
    synchronized void markPaid(String orderId) {
        paid.add(orderId);
    }

    /** realnamelimit3 of the login/register replies from now on (null: the default, anti-addiction off). */
    public synchronized void setRealNameLimit(String json) {
        realNameLimit = json;
    }

    public synchronized void setRealNameVerified(String uid, boolean v) {
        if (v) verified.add(uid);
        else verified.remove(uid);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        parse(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        synchronized (this) {
            List<Map<String, String>> l = received.get(path);
            if (l == null) received.put(path, l = new ArrayList<>());
            l.add(p);
        }
        if (path.startsWith("/union/package/")) {
            servePackage(ex, path);
            return;
        }
        Object reply;
        synchronized (this) {
            try {
                reply = answer(path, p);
            } catch (Exception e) {
                reply = e;
            }
        }
        int code = reply == null ? 404 : reply instanceof Exception ? 500 : 200;
        byte[] out = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (reply instanceof JSONObject ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            p.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private Object answer(String path, Map<String, String> p) throws Exception {
        String uid = v(p, "uid"), did = v(p, "did");
        Acct a;
        switch (path) {
            case "/sdk/user/register":
                if (v(p, "account").isEmpty() || v(p, "password").isEmpty()) return fail("账号或密码不能为空");
                if (accounts.containsKey(v(p, "account"))) return fail("账号已存在");
                return login(create(v(p, "account"), password(p), v(p, "phone"), did), -1);
            case "/sdk/user/login":
                int isNew = 0;
                if ("2".equals(v(p, "type"))) {
                    String phone = v(p, "phone");
                    if (phone.isEmpty() || !v(p, "code").equals(smsCodes.get(phone))) return fail("验证码错误");
                    a = find(phone);
                    if (a == null) {
                        a = create(phone, password(p), phone, did);
                        isNew = 1;
                    }
                } else {
                    a = find(v(p, "account"));
                    if (a == null) return fail("账号不存在");
                    if (!a.password.equals(password(p))) return fail("密码错误");
                }
                device(did, a.uid);
                return login(a, isNew);
            case "/sdk/user/sms_code":
                if (!v(p, "phone").matches("\\d{11}")) return fail("手机号格式不正确");
                smsCodes.put(v(p, "phone"), String.format("%06d", random.nextInt(1000000)));
                return ok("验证码已发送");
            case "/sdk/user/phone_auth":
                String phone;
                try {
                    phone = new String(Base64.getMimeDecoder().decode(v(p, "auth_token")), StandardCharsets.UTF_8).split(":")[0];
                } catch (IllegalArgumentException e) {
                    phone = "";
                }
                if (!phone.matches("\\d{11}")) return fail("一键登录校验失败");
                a = find(phone);
                isNew = a == null ? 1 : 0;
                if (a == null) a = create(phone, password(p), phone, did);
                device(did, a.uid);
                return login(a, isNew);
            case "/sdk/user/find_pwd":
                a = find(v(p, "account"));
                if (a == null) return fail("账号不存在");
                if (!v(p, "code").equals(smsCodes.get(a.phone.isEmpty() ? a.account : a.phone))) return fail("验证码错误");
                a.password = password(p);
                return ok("密码修改成功");
            case "/sdk/user/age":
                return ok(j("age", verified.contains(uid) ? 18 : -1));
            case "/sdk/user/device_accounts":
                JSONArray list = new JSONArray();
                if (devices.containsKey(did)) {
                    for (String u : devices.get(did)) {
                        a = uids.get(u);
                        list.put(j("account", a.account, "phone", a.phone, "token", a.token, "uid", a.uid));
                    }
                }
                return ok(list);
            case "/sdk/user/bind_device":
                if (uids.containsKey(uid) && uids.get(uid).token.equals(v(p, "token"))) device(did, uid);
                return ok("");
            case "/sdk/user/ban_check":
                return banned.contains(uid) ? "0" : "1";
            case "/sdk/user/real_online":
                return j("status", verified.contains(uid), "info", "");
            case "/sdk/stat/login":
            case "/sdk/stat/login_power":
            case "/sdk/stat/online":
            case "/sdk/stat/online_send":
            case "/sdk/stat/conversion":
            case "/sdk/message/unread":
            case "/androidAdopenplatformLogInput.php":
                return "200";
            case "/sdk/stat/splash":
                TreeMap<String, Object> pdata = new TreeMap<>(), gdata = new TreeMap<>();
                JSONObject pj = new JSONObject(v(p, "pdata")), gj = new JSONObject(v(p, "gdata"));
                for (java.util.Iterator<String> it = pj.keys(); it.hasNext(); ) {
                    String k = it.next();
                    pdata.put(k, pj.opt(k));
                }
                for (String k : new String[]{"pid", "cid", "aid", "game", "areaId", "adtype"}) {
                    if (gj.has(k)) gdata.put(k, gj.opt(k));
                }
                String sign = md5(urlStr(pdata) + urlStr(gdata) + v(p, "rectime"));
                return sign.equals(v(p, "sign")) ? j("status", true, "info", "") : fail("sign error");
            case "/sdk/message/list":
                return ok(new JSONArray(messages));
            case "/sdk/service/contacts":
                JSONArray data = new JSONArray();
                String[] ways = {"客服QQ", "10000", "客服热线", "400-000-0000", "客服邮箱", "service@sdk.example",
                        "公众号", "game_service", "在线客服", "http://h5.sdk.example/service.html"};
                for (int i = 0; i < ways.length; i += 2) data.put(j("contact_way", ways[i], "number", ways[i + 1]));
                return ok(j("count", data.length(), "data", data));
            case "/sdk/benefit/info":
                JSONObject level = j("id", 1, "money", "8.88", "window_title", "限时福利", "window_body", "登录领取红包",
                        "window_account", "8.88元");
                JSONObject info = j("time", 300, "benefit_id", 1, "item_id", 1, "level_data", j("data", new JSONArray().put(level)));
                for (String k : new String[]{"money", "window_title", "window_body", "window_account"}) info.put(k, level.get(k));
                return ok(info);
            case "/sdk/benefit/reward":
                return claims.add(uid + "|" + did + "|" + v(p, "benefit_id") + "|" + v(p, "item_id")) ? ok("领取成功") : fail("已领取");
            case "/sdk/pay/status":
                return ok(paid.contains(v(p, "order_id")) ? "1" : "0");
            case "/sdk/pay/should_report":
                return ok("");
            case "/sdk/union/login":
                String session = v(p, "session_id");
                if (session.isEmpty() || session.equals("null")) return fail("登录校验失败");
                String key = v(p, "channel_id") + ":" + uid;
                isNew = unionUsers.containsKey(key) ? 0 : 1;
                if (isNew == 1) unionUsers.put(key, create("dl" + nextUid, String.valueOf(100000 + random.nextInt(900000)), "", did).uid);
                a = uids.get(unionUsers.get(key));
                return ok(j("token", a.token, "uid", a.uid, "puid", uid, "ptoken", session, "is_new", isNew));
            case "/sdk/union/register":
                a = uids.get(uid);
                if (a == null || !a.token.equals(v(p, "token"))) return fail("注册失败");
                return j("status", true, "flag", 0, "url", "", "info",
                        j("uid", a.uid, "account", a.account, "password", a.password, "token", a.token));
            case "/app/main/api/ApiMobilePayUnion.php":
                a = uids.get(uid);
                if (a == null || !a.token.equals(v(p, "token"))) return fail("登录已失效");
                double money;
                try {
                    money = Double.parseDouble(v(p, "money"));
                } catch (NumberFormatException e) {
                    money = 0;
                }
                if (!(money > 0)) return fail("金额错误");
                String order = "ZS" + System.currentTimeMillis() + nextOrder++;
                return ok(j("order", order, "rate", "10"));
            case "/union/active":
                return union(new JSONObject());
            case "/union/update":
                if (apk == null) return union(j("update_level", 0));
                return union(j("update_level", updateLevel, "version_code", String.valueOf(updateCode),
                        "version_name", updateName, "pkg_url", "http://union.sdk.example/union/package/" + updateCode + ".apk",
                        "file_md5", md5(apk)));
            case "/union/pay_order":
                String callback = v(p, "callback_url");
                return union(j("order_sn", "U" + System.currentTimeMillis() + nextOrder++, "callback_url",
                        callback.isEmpty() ? "http://pay.sdk.example/app/main/api/ReceiveUnion.php" : callback));
            case "/union/addiction":
                return union(j("auth_type", authType, "can_play_time", canPlay));
            case "/float/red_point":
                return union(j("red_packet", redPacket, "content", content, "space_time", spaceTime));
            case "/v1/sdk/notify/huawei":
                return v(p, "data").isEmpty() ? j("code", 400, "msg", "data missing") : j("code", 200, "msg", "ok", "data", new JSONObject());
            case "/v1/api/order/miss":
                if (v(p, "order_id").isEmpty()) return j("code", 400, "msg", "order_id missing");
                return j("code", 200, "msg", "ok", "data", j("order_id", v(p, "order_id"), "third_order_id", v(p, "third_order_id")));
            default:
                return null;
        }
    }

    private void servePackage(HttpExchange ex, String path) throws IOException {
        byte[] apk;
        synchronized (this) {
            apk = path.equals("/union/package/" + updateCode + ".apk") ? this.apk : null;
        }
        if (apk == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        int from = 0, to = apk.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0].trim());
            if (!r[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(r[1].trim()));
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
        }
        int len = Math.max(0, to - from + 1);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(code, len);
        ex.getResponseBody().write(apk, from, len);
        ex.close();
    }

    private Acct create(String account, String password, String phone, String did) {
        Acct a = new Acct();
        a.uid = String.valueOf(nextUid++);
        a.account = account;
        a.password = password;
        a.phone = phone;
        a.token = UUID.randomUUID().toString().replace("-", "");
        accounts.put(account, a);
        uids.put(a.uid, a);
        device(did, a.uid);
        return a;
    }

    /** The account with this name, else the one with this phone number. */
    private Acct find(String name) {
        if (accounts.containsKey(name)) return accounts.get(name);
        for (Acct a : accounts.values()) {
            if (!name.isEmpty() && name.equals(a.phone)) return a;
        }
        return null;
    }

    private void device(String did, String uid) {
        if (did.isEmpty()) return;
        if (!devices.containsKey(did)) devices.put(did, new LinkedHashSet<String>());
        devices.get(did).add(uid);
    }

    /** Login/register reply; isNew &lt; 0 leaves is_new out (register). */
    private JSONObject login(Acct a, int isNew) {
        JSONObject limit = j("msg", j("msg1", "根据国家规定，未成年人每日限玩1.5小时", "msg2", "法定节假日限玩3小时", "msg3", ""),
                "is_ext", 1, "is_realname", verified.contains(a.uid) ? 1 : 0, "status", 0, "today_login_time", 0,
                "is_force_check", 0, "is_show_msg", 0, "tourist_pay_type", 0, "tourist_two_login_type", 0,
                "tourist_login_day", 0, "tourist_login_time", 0);
        JSONObject info = j("uid", a.uid, "account", a.account, "phone", a.phone, "token", a.token,
                "realnamelimit3", realNameLimit != null ? realNameLimit : limit.toString(), "realnamelimit", 0, "is_post_back", 1);
        if (isNew >= 0) j(info, "is_new", isNew);
        return j("status", true, "flag", 0, "url", "", "info", info);
    }

    /** The request's password, decrypted with the private key (kept as sent when it is not RSA-encrypted). */
    private static String password(Map<String, String> p) {
        String s = v(p, "password");
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(s.replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return s;
        }
    }

    private static String v(Map<String, String> p, String k) {
        String s = p.get(k);
        return s == null ? "" : s;
    }

    private static String urlStr(TreeMap<String, Object> m) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : m.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        return sb.toString();
    }

    private static String md5(String s) throws Exception {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static JSONObject ok(Object info) {
        return j("status", true, "info", info);
    }

    private static JSONObject fail(String info) {
        return j("status", false, "info", info);
    }

    private static JSONObject union(JSONObject data) {
        return j("code", 0, "msg", "ok", "data", data);
    }

    private static JSONObject j(Object... kv) {
        return j(new JSONObject(), kv);
    }

    private static JSONObject j(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
