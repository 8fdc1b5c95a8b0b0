/*
 * BackendStub: a plain local stand-in for two servers that cannot be had here:
 *  - the game SDK's account, pay and anti-addiction server (com.brabevel.sdk.util.ApiClient,
 *    https://sdk.gameservice.example/): set ApiClient.getInstance(ctx).baseUrl to url();
 *  - the shell app's log server (app.net.Api, http://sdk.example): reached through the JVM's proxy
 *    settings (routeHttpProxy(), or -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so those
 *    requests arrive with an absolute URL as their target.
 * Not the real service: accounts, tokens, SMS codes, real-name data, events, orders and uploads live
 * in memory, and every answer is worked out from what was sent. Listens on 127.0.0.1 only.
 * It never marks an order paid by itself (markPaid is a test's own statement).
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendStub {

    /** An account; the stand-in changes it only from requests. gender: 1 male, 2 female, 0 unknown. */
    public static final class Account {
        public final String openId, name, password;
        public String phone, realName, idNumber, birthday = ""; // null until bound / verified; yyyy-MM-dd
        public int age, gender;
        public int onlineSeconds; // each heart adds heartInterval
        Account(String openId, String name, String password) { this.openId = openId; this.name = name; this.password = password; }
        public boolean isRealNamed() { return realName != null; }
    }

    /** An order with the parameters it was created from; unpaid until a test calls markPaid. */
    public static final class Order {
        public final String orderId, openId;
        public final Map<String, String> params;
        public volatile boolean paid;
        Order(String orderId, String openId, Map<String, String> params) { this.orderId = orderId; this.openId = openId; this.params = params; }
    }

    private static final String EXPIRED = "login expired, please log in again", BAD_CODE = "wrong or expired code";
    private static final List<String> SDK_PATHS = List.of("quicklogin", "auth/account/registe",
            "auth/account/login", "auth/token", "auth/phone/sms", "auth/phone/login", "auth/phone/bind",
            "v2/auth/idnumber/verify", "report", "role/login", "config/game", "v2/trade/order",
            "v2/addict/online_heart");

    /** need_online_heart / online_heart_interval given at login and by the heart. */
    public volatile boolean needOnlineHeart = true;
    public volatile int heartInterval = 60;
    /** Online seconds after which a minor's heart answers 203 (time is up). */
    public volatile int minorOnlineLimit = 3600;
    /** user_st policy, beside bit 0 (real-named) and bit 1 (phone bound): bit 2 forceRealName and bit 3
     *  offerRealName while not real-named, bit 4 offerBindPhone while no phone, bit 5 redEnvelope. */
    public volatile boolean forceRealName, offerRealName, offerBindPhone, redEnvelope;

    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService pool;
    private int seq = 1000;
    private final Map<String, Account> byName = new LinkedHashMap<>(), byToken = new HashMap<>(), byPhone = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>(), lastCodes = new HashMap<>(), wechatIds = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>(); // URL -> file
    private final Map<String, JSONObject> versions = new HashMap<>();
    private final List<Map<String, String>> calls = new ArrayList<>();

    /** appKey: the manifest's app_key meta-data, with which every SDK request is signed. */
    public BackendStub(String appKey) {
        if (appKey == null || appKey.isEmpty()) throw new IllegalArgumentException("app_key needed");
        this.appKey = appKey;
    }

    /** app_key from the manifest's meta-data; its versionCode/versionName become the default version. */
    public static BackendStub fromManifest(Path manifest) throws IOException {
        String xml = new String(Files.readAllBytes(manifest), UTF_8), key = null;
        Matcher m = Pattern.compile("<meta-data\\b[^>]*>").matcher(xml);
        while (m.find() && key == null) if ("app_key".equals(attr(m.group(), "android:name"))) key = attr(m.group(), "android:value");
        if (key == null) throw new IOException("no app_key meta-data in " + manifest);
        BackendStub stub = new BackendStub(key);
        String head = xml.substring(Math.max(0, xml.indexOf("<manifest")));
        String code = attr(head, "android:versionCode");
        if (code != null) stub.setVersion("*", Integer.parseInt(code), attr(head, "android:versionName"), "");
        return stub;
    }

    /** fromManifest(src/main/AndroidManifest.xml) from the working directory (the project root). */
    public static BackendStub fromManifest() throws IOException {
        return fromManifest(Paths.get("src/main/AndroidManifest.xml"));
    }

    private static String attr(String text, String name) {
        Matcher m = Pattern.compile("(?<![\\w:-])" + Pattern.quote(name) + "\\s*=\\s*\"([^\"]*)\"").matcher(text);
        return m.find() ? m.group(1) : null;
    }

    // ---- life cycle ----
    /** Listens on 127.0.0.1:port; 0 picks a free port. */
    public synchronized BackendStub start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; }));
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) { server.stop(0); pool.shutdownNow(); }
        server = null;
    }

    public int port() { return server.getAddress().getPort(); }

    /** http://127.0.0.1:port/ (trailing slash), for ApiClient.baseUrl. */
    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    /** Sets http.proxyHost/http.proxyPort so that app.net.Api's http://sdk.example requests come here. */
    public void routeHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    // ---- for tests ----
    /** The last SMS code made for phone, or null. */
    public synchronized String lastCode(String phone) { return lastCodes.get(phone); }
    public synchronized Account account(String name) { return byName.get(name); }
    public synchronized Account accountByToken(String token) { return byToken.get(token); }
    public synchronized Order order(String orderId) { return orders.get(orderId); }
    public synchronized List<Order> orders() { return new ArrayList<>(orders.values()); }
    /** Files stored by /uploadPhoto, by the URL it answered (other form fields: calls("uploadPhoto")). */
    public synchronized Map<String, byte[]> uploads() { return new LinkedHashMap<>(uploads); }

    /** A test's own statement that an order was paid. */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.paid = true;
    }

    /** Parameters of every signed SDK request (plus "_path" and the answer's "_status") and every shell
     *  log request to path ("report", "v2/trade/order", "v1/log/tt", ...; slashes trimmed), in order. */
    public synchronized List<Map<String, String>> calls(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : calls) if (c.get("_path").equals(trim(path))) out.add(c);
        return out;
    }

    /** Recorded events: the accepted (status 200) report/ and role/login/ calls, in order. */
    public List<Map<String, String>> events() { return events(null); }

    /** The recorded events whose ename is ename (null: all). */
    public synchronized List<Map<String, String>> events(String ename) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : calls)
            if (c.get("_path").matches("report|role/login") && "200".equals(c.get("_status"))
                    && (ename == null || ename.equals(c.get("ename")))) out.add(c);
        return out;
    }

    /** The wechat_app_id that config/game/ gives for appId (unset: status 404). */
    public synchronized void setWechatAppId(String appId, String wechatAppId) { wechatIds.put(appId, wechatAppId); }

    /** The version /v1/api/android/version answers for channelId ("*": any other channel). */
    public synchronized void setVersion(String channelId, int versionCode, String versionName, String downloadUrl) {
        try {
            versions.put(channelId, new JSONObject().put("version_code", versionCode)
                    .put("version_name", String.valueOf(versionName)).put("url", String.valueOf(downloadUrl)));
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = trim(ex.getRequestURI().getPath()), query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("page/")) { page(ex, path.substring(5)); return; }
            if (path.startsWith("files/")) { file(ex, path); return; }
            if (path.equals("uploadPhoto")) { send(ex, 200, "application/json", upload(ex, body)); return; }
            if (!path.startsWith("v1/") && !SDK_PATHS.contains(path)) { send(ex, 404, "text/plain", "not found: /" + path); return; }
            Map<String, String> p = parseForm(new String(body, UTF_8));
            if (query != null) p.putAll(parseForm(query));
            String answer = path.startsWith("v1/") ? shell(path, p) : sdk(path, p);
            if (answer == null) send(ex, 404, "text/plain", "not found: /" + path);
            else send(ex, 200, "application/json", answer);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private synchronized String sdk(String path, Map<String, String> p) throws JSONException {
        String sign = p.remove("sign");
        if (sign == null || !sign.equalsIgnoreCase(sign(p))) return reply(403, "sign error", null);
        String answer = dispatch(path, p, p.containsKey("token") ? byToken.get(p.get("token")) : null);
        record(path, p).put("_status", String.valueOf(new JSONObject(answer).getInt("status")));
        return answer;
    }

    private String dispatch(String path, Map<String, String> p, Account a) throws JSONException {
        String phone = p.get("phone_number");
        switch (path) {
            case "quicklogin": {
                String name;
                do name = "g" + (100000 + random.nextInt(900000)); while (byName.containsKey(name));
                Account g = create(name, randomText(8, "abcdefghjkmnpqrstuvwxyz23456789"));
                return reply(200, "ok", login(g, newToken(g)).put("account_pwd", g.password));
            }
            case "auth/account/registe": {
                String name = p.get("account_name"), pwd = p.get("account_pwd");
                if (name == null || pwd == null) return reply(400, "account name and password needed", null);
                if (byName.containsKey(name)) return reply(409, "account name already taken", null);
                Account r = create(name, pwd);
                return reply(200, "ok", login(r, newToken(r)));
            }
            case "auth/account/login": {
                Account l = byName.get(p.get("account_name"));
                if (l == null || !l.password.equals(p.get("account_pwd"))) return reply(401, "wrong account name or password", null);
                return reply(200, "ok", login(l, newToken(l)));
            }
            case "auth/token":
                return a == null ? reply(401, EXPIRED, null) : reply(200, "ok", login(a, p.get("token")));
            case "auth/phone/sms": {
                if (phone == null || !phone.matches("1\\d{10}")) return reply(400, "bad phone number", null);
                String code = String.format("%06d", random.nextInt(1000000));
                pendingCodes.put(phone, code);
                lastCodes.put(phone, code);
                System.out.println("[BackendStub] SMS code for " + phone + ": " + code);
                return reply(200, "code sent", null);
            }
            case "auth/phone/login": {
                if (!takeCode(phone, p.get("code"))) return reply(400, BAD_CODE, null);
                Account ph = byPhone.get(phone);
                if (ph == null) {
                    ph = create(byName.containsKey(phone) ? "p" + phone : phone, randomText(8, HEX));
                    ph.phone = phone;
                    byPhone.put(phone, ph);
                }
                return reply(200, "ok", login(ph, newToken(ph)));
            }
            case "auth/phone/bind": {
                if (a == null) return reply(401, EXPIRED, null);
                if (byPhone.containsKey(phone) && byPhone.get(phone) != a) return reply(409, "phone number bound to another account", null);
                if (!takeCode(phone, p.get("code"))) return reply(400, BAD_CODE, null);
                if (a.phone != null) byPhone.remove(a.phone);
                a.phone = phone;
                byPhone.put(phone, a);
                return reply(200, "phone bound", login(a, p.get("token")));
            }
            case "v2/auth/idnumber/verify":
                return verify(a, p);
            case "report":
                return p.containsKey("token") && a == null ? reply(401, EXPIRED, null) : reply(200, "ok", null);
            case "role/login":
                if (a == null) return reply(401, EXPIRED, null);
                return reply(200, "ok", new JSONObject().put("openid", a.openId).put("token", newToken(a))
                        .put("server_id", p.getOrDefault("server_id", "")).put("role_id", p.getOrDefault("role_id", "")));
            case "config/game": {
                String wx = wechatIds.get(p.get("app_id"));
                if (wx == null) return reply(404, "no wechat app id for app " + p.get("app_id"), null);
                return reply(200, "ok", new JSONObject().put("wechat_app_id", wx));
            }
            case "v2/trade/order":
                return order(a, p);
            default: { // v2/addict/online_heart
                JSONObject d = new JSONObject().put("need_online_heart", needOnlineHeart && a != null)
                        .put("online_heart_interval", heartInterval);
                if (a == null) return reply(401, EXPIRED, d);
                a.onlineSeconds += heartInterval;
                if (!a.isRealNamed()) return reply(201, "Please complete real-name verification to keep playing", d);
                if (a.age >= 18) return reply(200, "ok", d);
                return a.onlineSeconds > minorOnlineLimit ? reply(203, "Your play time for today is up", d)
                        : reply(202, "You are under 18: play time is limited", d);
            }
        }
    }

    private String verify(Account a, Map<String, String> p) throws JSONException {
        if (a == null) return reply(401, EXPIRED, null);
        String name = p.getOrDefault("real_name", "").trim(), id = p.getOrDefault("idnumber", "").toUpperCase();
        if (name.isEmpty()) return reply(400, "real name needed", null);
        LocalDate birth = idBirthday(id);
        if (birth == null) return reply(400, "invalid ID number", null);
        if (a.isRealNamed() && !a.idNumber.equals(id)) return reply(409, "account already verified", null);
        a.realName = name;
        a.idNumber = id;
        a.birthday = birth.toString();
        a.age = Period.between(birth, LocalDate.now()).getYears();
        a.gender = (id.charAt(16) - '0') % 2 == 1 ? 1 : 2;
        return reply(200, "verified", login(a, p.get("token")));
    }

    /** The birth date of a valid 18-character ID number (real date, right check digit), else null. */
    public static LocalDate idBirthday(String id) {
        if (id == null || !id.matches("[1-9]\\d{16}[\\dX]")) return null;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return null;
        try {
            LocalDate d = LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            return d.getYear() < 1900 || d.isAfter(LocalDate.now()) ? null : d;
        } catch (RuntimeException e) { return null; }
    }

    private String order(Account a, Map<String, String> p) throws JSONException {
        if (a == null) return reply(401, EXPIRED, null);
        double amount;
        try { amount = Double.parseDouble(p.getOrDefault("amount", "")); } catch (NumberFormatException e) { amount = 0; }
        if (amount <= 0) return reply(400, "bad amount", null);
        if (!a.isRealNamed()) {
            String msg = "Real-name verification is required before paying";
            return reply(203, msg, new JSONObject().put("orderid", "").put("payurl", "")
                    .put("order_heart", true).put("order_heart_msg", msg));
        }
        String id = "O" + System.currentTimeMillis() + (++seq);
        orders.put(id, new Order(id, a.openId, new LinkedHashMap<>(p)));
        return reply(200, "ok", new JSONObject().put("orderid", id).put("payurl", url() + "page/pay")
                .put("order_heart", false).put("order_heart_msg", ""));
    }

    private Account create(String name, String pwd) {
        Account a = new Account(randomText(16, HEX), name, pwd);
        byName.put(name, a);
        return a;
    }

    private String newToken(Account a) {
        String t = randomText(32, HEX);
        byToken.put(t, a);
        return t;
    }

    private boolean takeCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(pendingCodes.get(phone))) return false;
        pendingCodes.remove(phone);
        return true;
    }

    /** Login data as UserInfoResponse / AccountResponse read it. */
    private JSONObject login(Account a, String token) throws JSONException {
        int st = (a.isRealNamed() ? 1 : 0) | (a.phone != null ? 2 : 0) | (redEnvelope ? 32 : 0);
        if (!a.isRealNamed()) st |= (forceRealName ? 4 : 0) | (offerRealName ? 8 : 0);
        if (a.phone == null && offerBindPhone) st |= 16;
        return new JSONObject().put("openid", a.openId).put("account_name", a.name).put("token", token)
                .put("user_st", st).put("home", url() + "page/home").put("h5_red_package_url", url() + "page/red")
                .put("age", a.age).put("gender", a.gender).put("birthday", a.birthday)
                .put("need_online_heart", needOnlineHeart).put("online_heart_interval", heartInterval);
    }

    /** As JsonUtil.buildSignedQuery + DigestUtil.md5: MD5 (lower-case hex) of the parameters sorted by
     *  name, joined k=v& (URLEncoder UTF-8, empty values left out), then "&key=" + app_key. */
    private String sign(Map<String, String> p) {
        StringBuilder q = new StringBuilder();
        for (String k : new TreeSet<>(p.keySet())) {
            String v = p.get(k);
            if (k.isEmpty() || v == null || v.isEmpty()) continue;
            if (q.length() > 0) q.append('&');
            q.append(URLEncoder.encode(k, UTF_8)).append('=').append(URLEncoder.encode(v, UTF_8));
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((q + "&key=" + appKey).getBytes(UTF_8));
            return String.format("%032x", new java.math.BigInteger(1, md5));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static String reply(int status, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg).put("data", data == null ? new JSONObject() : data).toString();
    }

    // ---- shell log server ----
    private synchronized String shell(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "v1/log/tt":
                if (p.isEmpty()) return new JSONObject().put("data", "fail").toString();
                record(path, p);
                return new JSONObject().put("data", "success").toString();
            case "v1/log/button/click": case "v1/log/err/client": case "v1/log/button/ext_info":
                record(path, p);
                return new JSONObject().put("status", 200).put("msg", "ok").toString();
            case "v1/api/android/version": {
                record(path, p);
                String ch = p.getOrDefault("channel_id", "");
                JSONObject v = versions.getOrDefault(ch, versions.get("*"));
                if (v == null) return new JSONObject().put("status", 404).put("msg", "no version for channel " + ch).toString();
                return new JSONObject(v.toString()).put("status", 200).put("channel_id", ch).toString();
            }
            default:
                return null;
        }
    }

    private synchronized String upload(HttpExchange ex, byte[] body) throws JSONException {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        byte[] file = null;
        if (m.find()) {
            byte[] delim = ("--" + m.group(1)).getBytes(ISO_8859_1), gap = "\r\n\r\n".getBytes(ISO_8859_1);
            for (int at = indexOf(body, delim, 0), next; at >= 0; at = next) {
                int start = at + delim.length, head = indexOf(body, gap, start);
                if ((next = indexOf(body, delim, start)) < 0) break;
                if (head < 0 || head > next) continue;
                String h = new String(body, start, head - start, UTF_8), name = attr(h, "name"), fn = attr(h, "filename");
                byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
                if (fn != null) { fileName = fn; file = content; }
                else if (name != null) fields.put(name, new String(content, UTF_8));
            }
        }
        record("uploadPhoto", fields);
        if (file == null) return new JSONObject().put("status", false).put("code", "no file").put("content", "").toString();
        String id = randomText(8, HEX), url = url() + "files/" + id + "/" + fileName.replaceAll("[^\\w.-]", "_");
        uploads.put(url, file);
        return new JSONObject().put("status", true).put("code", "ok").put("content", url).toString();
    }

    private void file(HttpExchange ex, String path) throws IOException {
        byte[] f;
        synchronized (this) { f = uploads.get(url() + path); }
        if (f == null) send(ex, 404, "text/plain", "no such file");
        else send(ex, 200, "application/octet-stream", f);
    }

    // ---- the pages handed out as pay, home and red-envelope URLs (they talk to window.android) ----
    private void page(HttpExchange ex, String which) throws IOException {
        String b = "<button onclick=\"android.%s\">%s</button>", body;
        switch (which) {
            case "pay":
                body = "<p id=o></p>" + String.format(b, "payResult(200);android.callExitWeb()", "Paid")
                        + String.format(b, "payResult(500);android.callExitWeb()", "Cancel")
                        + "<script>var q=new URLSearchParams(location.search);document.getElementById('o').textContent="
                        + "'Order '+q.get('orderId')+': '+q.get('productName')+' '+q.get('amount')</script>";
                break;
            case "home":
                body = String.format(b, "callBindPhone()", "Bind phone") + String.format(b, "callDoReal()", "Real name")
                        + String.format(b, "callExitAccount()", "Log out");
                break;
            case "red":
                body = String.format(b, "callWeixinLogin()", "WeChat") + String.format(b, "showToast('hello')", "Toast")
                        + "<script>function getWxParams(s){document.getElementById('p').textContent=s}</script>";
                break;
            default:
                send(ex, 404, "text/plain", "no such page");
                return;
        }
        send(ex, 200, "text/html; charset=utf-8", "<!doctype html><meta charset=utf-8><h3>" + which + " (backend stand-in)</h3>" + body
                + String.format(b, "callGetAppkey()", "Params") + String.format(b, "callExitWeb()", "Close")
                + "<pre id=p></pre><script>function getParams(s){document.getElementById('p').textContent=s}</script>");
    }

    // ---- helpers ----
    private Map<String, String> record(String path, Map<String, String> p) {
        Map<String, String> c = new LinkedHashMap<>(p);
        c.put("_path", path);
        calls.add(c);
        return c;
    }

    private static String trim(String path) { return path == null ? "" : path.replaceAll("^/+|/+$", ""); }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return out;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        if (type.equals("application/json")) { // non-ASCII as \\u escapes: the SDK decodes with the platform charset
            StringBuilder sb = new StringBuilder();
            for (char c : text.toCharArray()) sb.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
            text = sb.toString();
            type += "; charset=utf-8";
        }
        send(ex, code, type, text.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static final String HEX = "0123456789abcdef";

    private String randomText(int len, String alphabet) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < len) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    /** java stubs.backend.BackendStub [port] [app_key | path/to/AndroidManifest.xml] [app_id=wechat_app_id] */
    public static void main(String[] args) throws Exception {
        String src = args.length > 1 ? args[1] : "src/main/AndroidManifest.xml";
        BackendStub stub = src.endsWith(".xml") ? fromManifest(Paths.get(src)) : new BackendStub(src);
        if (args.length > 2 && args[2].contains("=")) stub.setWechatAppId(args[2].split("=", 2)[0], args[2].split("=", 2)[1]);
        stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[BackendStub] listening on " + stub.url());
        Thread.currentThread().join();
    }
}
