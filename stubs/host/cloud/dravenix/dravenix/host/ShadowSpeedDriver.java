/*
 * Stand-in for the native library SpeedDriverJNI behind cloud.dravenix.dravenix.SpeedDriver (the
 * accelerator engine) and for the server it is the app's only client of. Neither can be had, so
 * this Robolectric shadow (listed under shadows= in robolectric.properties) fills SpeedDriver's
 * natives. Robolectric makes System.loadLibrary in SpeedDriver a no-op, so SpeedDriver.startup
 * reaches the native startup here as on a phone. The encoded startup argument is kept as it is and
 * never decoded.
 *
 * Every answer is computed from what the engine and the emulated server were told before:
 * - Under the log path given to startup (the app's files folder):
 *   speeddriver.log           the engine log (logInfo; the SMS gateway stand-in writes the codes it
 *                             would send here, as "verification code NNNNNN for phone:+...")
 *   speeddriver/engine.json   current user id, device, line, proxy mode, auto-disconnect, games,
 *                             rating prompt
 *   speeddriver/params.json   the user params (one map for the device)
 *   speeddriver-server/server.json  the server: users, devices, verification codes, QR logins,
 *                             orders, coupons, notices, hourly usage history, used payment proofs
 *   speeddriver-server/files/ the server's files: downloadFile serves any file under it;
 *                             uploads/ (uploadFile), icons/ (uploadIcon, downloadIcon), feedback/
 *   A new startup reads these again, so a restart keeps the account, and each test's own files
 *   folder gives it its own engine and server.
 * - Server replies are posted to the main looper and are always JSON objects; on failure
 *   "exception" holds the reason the callers test for (invalid-code, username-inuse,
 *   user-not-exist, other-login, agent-error: ...).
 * - Payments: payOrderStart records a pending order. An order is paid only by its channel's proof:
 *   a Google Play purchase token for its product (payOrderComplete), a PayPal order id
 *   (payOrderComplete), or, for alipay and weixin, the channel's notification to the server, which
 *   only a test makes, through payNotify. Nothing else grants a membership but a coupon spent with
 *   nopayOrder and the one trial per user.
 * - Lines are addresses on this machine's loopback; testSpeed measures a real transfer from a
 *   server it opens on the chosen line's address, limited to the user's rate.
 * The public static fields below are the stand-in's settings: what a real server or engine decides.
 */
package cloud.dravenix.dravenix.host;

import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import cloud.dravenix.dravenix.SpeedDriver;

@Implements(SpeedDriver.class)
public class ShadowSpeedDriver {

    // ---- settings of the stand-in ----

    /** Lines: an address on this machine's loopback, its Chinese and its English description. */
    public static String[][] gates = {
            {"127.0.0.2", "本机线路一", "Local line 1"},
            {"127.0.0.3", "本机线路二", "Local line 2"},
            {"127.0.0.4", "本机线路三", "Local line 3"},
    };
    /** Rates (kbps) of free users, of each membership and of the trial. */
    public static long freeKbps = 1024, member1Kbps = 10240, member2Kbps = 40960, trialKbps = 10240;
    /** Length of the one VIP trial each user may take. */
    public static int trialSecs = 30 * 60;
    /** How long a verification code stays valid, and how long before another may be sent. */
    public static int codeValidSecs = 10 * 60, codeResendSecs = 60;
    /** With auto-disconnect on, how long the screen may stay off before the VPN is stopped. */
    public static int screenOffSecs = 60;
    /** The rating prompt is asked for after this many VPN stops, until it is confirmed. */
    public static int markAfterStops = 3;
    /** Value of the server switch "examine": non-empty while the store review runs. */
    public static String examine = "";
    /** Country the server finds for this client's address (loopback has none). */
    public static String country = "";
    /** Each new account gets a coupon of this many hours of member1, valid this many days. */
    public static int newUserCouponHours = 24, newUserCouponDays = 7;
    /** Largest icon the server takes. */
    public static int iconMaxBytes = 512 * 1024;
    /** A speed test lasts at most this long and carries at most this many bytes. */
    public static int speedTestMillis = 1500;
    public static long speedTestMaxBytes = 32L << 20;
    /** Lines whose speed-test server is down: a connection to it is refused. */
    public static java.util.Set<String> linesDown = new java.util.HashSet<>();
    /** The price list (cents); per member month, quarter, year, as the callers read it. */
    public static String prices = "["
            + "{\"memberid\":\"member1\",\"cardtype\":\"month\",\"priceCNY\":1800,\"priceUSD\":299,\"addDays\":0,\"info\":\"\"},"
            + "{\"memberid\":\"member1\",\"cardtype\":\"quarter\",\"priceCNY\":4800,\"priceUSD\":799,\"addDays\":7,\"info\":\"+7 days\"},"
            + "{\"memberid\":\"member1\",\"cardtype\":\"year\",\"priceCNY\":16800,\"priceUSD\":2699,\"addDays\":30,\"info\":\"+30 days\"},"
            + "{\"memberid\":\"member2\",\"cardtype\":\"month\",\"priceCNY\":3000,\"priceUSD\":499,\"addDays\":0,\"info\":\"\"},"
            + "{\"memberid\":\"member2\",\"cardtype\":\"quarter\",\"priceCNY\":8000,\"priceUSD\":1299,\"addDays\":7,\"info\":\"+7 days\"},"
            + "{\"memberid\":\"member2\",\"cardtype\":\"year\",\"priceCNY\":28000,\"priceUSD\":4499,\"addDays\":30,\"info\":\"+30 days\"}]";
    /**
     * The coupon offer (coupon1) a user is shown: firstuser to a user who never was a member,
     * nextuser to a former member, renewuser (per membership) to a member with 14 days or less.
     */
    public static String offers = "{"
            + "\"firstuser\":{\"couponid\":\"firstuser\",\"memberid\":\"member1\",\"cardtype\":\"month\",\"memberdays\":30,\"adddays\":7,"
            + "\"pricecn\":1200,\"priceus\":199,\"purchaseid\":\"member1_month_first\",\"infocn\":\"新用户首单特惠\",\"infoen\":\"New user offer\"},"
            + "\"nextuser\":{\"couponid\":\"nextuser\",\"memberid\":\"member1\",\"cardtype\":\"quarter\",\"memberdays\":90,\"adddays\":15,"
            + "\"pricecn\":3800,\"priceus\":599,\"purchaseid\":\"member1_quarter_next\",\"infocn\":\"专属优惠\",\"infoen\":\"Offer for you\"},"
            + "\"renewuser:member1\":{\"couponid\":\"renewuser\",\"memberid\":\"member1\",\"cardtype\":\"quarter\",\"memberdays\":90,\"adddays\":15,"
            + "\"pricecn\":3800,\"priceus\":599,\"purchaseid\":\"member1_quarter_renew\",\"infocn\":\"续费优惠\",\"infoen\":\"Renewal offer\"},"
            + "\"renewuser:member2\":{\"couponid\":\"renewuser\",\"memberid\":\"member2\",\"cardtype\":\"quarter\",\"memberdays\":90,\"adddays\":15,"
            + "\"pricecn\":6800,\"priceus\":999,\"purchaseid\":\"member2_quarter_renew\",\"infocn\":\"续费优惠\",\"infoen\":\"Renewal offer\"}}";
    /** The notice each new account gets. */
    public static String welcomeNotice = "Welcome|Your account is ready.";
    /** Its type: "txt" for "title|body", any other for a picture whose body names a server file. */
    public static String welcomeNoticeType = "txt";

    // ---- state ----

    private static final String APP_PACKAGE = "cloud.dravenix.dravenix";
    /** The callers' name for "choose the line automatically"; never an address to connect to. */
    private static final String AUTO_GATE = "192.168.8.8";
    private static final long DAY = 86400000L;
    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static File logFile, engineFile, paramsFile, serverFile, serverFiles;
    private static SpeedDriver.SpeedCallback callback;
    private static String bootstrap;
    /** Before startup the engine holds settings in memory only, and the server is out of reach. */
    private static JSONObject engine = new JSONObject(), params = new JSONObject(), server;
    private static boolean vpnStarted;
    private static long screenOffSince;
    private static String lastSignature;
    private static ScheduledExecutorService ticker;

    // ---- startup and the engine ----

    @Implementation
    protected static boolean startup(String userinfo, String logpath, SpeedDriver.SpeedCallback cb) {
        synchronized (LOCK) {
            if (ticker != null) ticker.shutdownNow();
            bootstrap = userinfo;
            callback = cb;
            File dir = new File(logpath);
            logFile = new File(dir, "speeddriver.log");
            engineFile = new File(dir, "speeddriver/engine.json");
            paramsFile = new File(dir, "speeddriver/params.json");
            serverFile = new File(dir, "speeddriver-server/server.json");
            serverFiles = new File(dir, "speeddriver-server/files");
            engine = load(engineFile);
            params = load(paramsFile);
            server = load(serverFile);
            vpnStarted = false;
            screenOffSince = 0;
            JSONObject u = currentUser();
            lastSignature = u == null ? null : signature(u);
            appendLog("startup");
            ticker = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "SpeedDriverJNI-timer");
                t.setDaemon(true);
                return t;
            });
            final ScheduledExecutorService mine = ticker;
            ticker.scheduleWithFixedDelay(() -> tick(mine), 1, 1, TimeUnit.SECONDS);
            return true;
        }
    }

    /** Once a second: tells the app of user changes it did not ask for, and does auto-disconnect. */
    private static void tick(ScheduledExecutorService mine) {
        String changed = null;
        boolean watchScreen;
        SpeedDriver.SpeedCallback cb;
        synchronized (LOCK) {
            if (ticker != mine) return;
            cb = callback;
            JSONObject u = currentUser();
            if (u != null) {
                String sig = signature(u);
                if (!sig.equals(lastSignature)) changed = userReply(u);
                lastSignature = sig;
            }
            watchScreen = engine.optBoolean("autoDisconnect") && vpnStarted;
            if (!watchScreen) screenOffSince = 0;
        }
        if (cb == null) return;
        if (changed != null) cb.userChanged(changed);
        if (!watchScreen) return;
        boolean screenOn = cb.isScreenOn();
        boolean stop = false;
        synchronized (LOCK) {
            long now = System.currentTimeMillis();
            if (screenOn) screenOffSince = 0;
            else if (screenOffSince == 0) screenOffSince = now;
            else if (now - screenOffSince >= screenOffSecs * 1000L) {
                screenOffSince = 0;
                stop = true;
                appendLog("auto-disconnect: screen off");
            }
        }
        if (stop) cb.needStopVpn("auto-disconnect: the screen was off for " + screenOffSecs + " s");
    }

    @Implementation
    protected static long getUserInfoLong(String key) {
        Object v = userValue(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    @Implementation
    protected static String getUserInfoString(String key) {
        Object v = userValue(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
    }

    private static Object userValue(String key) {
        synchronized (LOCK) {
            JSONObject u = currentUser();
            if (u == null) return null;
            Object v = userJson(u);
            for (String part : key.split("\\.")) {
                if (!(v instanceof JSONObject)) return null;
                v = ((JSONObject) v).opt(part);
            }
            return v;
        }
    }

    @Implementation
    protected static void startUpdateUserInfo() {
        post(() -> {
            String reply;
            SpeedDriver.SpeedCallback cb;
            synchronized (LOCK) {
                cb = callback;
                String userid = engine.optString("userid");
                if (userid.isEmpty()) return;
                JSONObject u = users().optJSONObject(userid);
                if (u == null) reply = error("user-not-exist");
                else if (!u.optString("device").equals(engine.optString("device"))) reply = error("other-login");
                else {
                    reply = userReply(u);
                    lastSignature = signature(u);
                }
            }
            if (cb != null) cb.userChanged(reply);
        });
    }

    @Implementation
    protected static String getGateDesc(String gatehost, String lang) {
        for (String[] g : gates)
            if (g[0].equals(gatehost)) return "CN".equals(lang) ? g[1] : g[2];
        return "";
    }

    @Implementation
    protected static String[] getSupportGates() {
        String[] addrs = new String[gates.length];
        for (int i = 0; i < gates.length; i++) addrs[i] = gates[i][0];
        return addrs;
    }

    @Implementation
    protected static void setAccelerateGames(String[] games) {
        synchronized (LOCK) {
            JSONArray a = new JSONArray();
            if (games != null) for (String g : games) a.put(g);
            put(engine, "games", a);
            saveEngine();
        }
    }

    @Implementation
    protected static void setProxyMode(int proxyMode) {
        synchronized (LOCK) {
            put(engine, "proxyMode", proxyMode);
            saveEngine();
        }
    }

    @Implementation
    protected static void setGateAddr(String gatehost) {
        synchronized (LOCK) {
            put(engine, "gate", gatehost);
            saveEngine();
        }
    }

    @Implementation
    protected static void setAutoDisconnect(boolean enable) {
        synchronized (LOCK) {
            put(engine, "autoDisconnect", enable);
            saveEngine();
        }
    }

    @Implementation
    protected static boolean vpnstart(VpnService service, int fd, String vpngw) {
        synchronized (LOCK) {
            vpnStarted = true;
            screenOffSince = 0;
            appendLog("vpn started on " + vpngw + ", line " + currentGate());
            return true;
        }
    }

    @Implementation
    protected static void vpnstop() {
        synchronized (LOCK) {
            if (!vpnStarted) return;
            vpnStarted = false;
            put(engine, "markStops", engine.optInt("markStops") + 1);
            saveEngine();
            appendLog("vpn stopped");
        }
    }

    @Implementation
    protected static boolean isVpnStarted() {
        synchronized (LOCK) {
            return vpnStarted;
        }
    }

    @Implementation
    protected static boolean isConnectReady() {
        synchronized (LOCK) {
            return vpnStarted;
        }
    }

    @Implementation
    protected static boolean isVipTrialEnable() {
        synchronized (LOCK) {
            JSONObject u = currentUser();
            if (u == null || !activeMember(u).isEmpty()) return false;
            long end = u.optLong("trialend");
            return end == 0 || end > System.currentTimeMillis();
        }
    }

    @Implementation
    protected static int getTrialRemainSecs() {
        synchronized (LOCK) {
            JSONObject u = currentUser();
            long left = u == null ? 0 : u.optLong("trialend") - System.currentTimeMillis();
            return left > 0 ? (int) ((left + 999) / 1000) : 0;
        }
    }

    @Implementation
    protected static boolean startVipTrial() {
        final String reply;
        synchronized (LOCK) {
            JSONObject u = currentUser();
            if (u == null || !activeMember(u).isEmpty()) return false;
            long now = System.currentTimeMillis();
            long end = u.optLong("trialend");
            if (end > now) return true;
            if (end != 0) return false;
            put(u, "trialend", now + trialSecs * 1000L);
            saveServer();
            appendLog("trial started for " + u.optString("userid"));
            reply = userReply(u);
            lastSignature = signature(u);
        }
        final SpeedDriver.SpeedCallback cb = callback;
        if (cb != null) post(() -> cb.userChanged(reply));
        return true;
    }

    @Implementation
    protected static void logInfo(String msg) {
        synchronized (LOCK) {
            appendLog(msg);
        }
    }

    @Implementation
    protected static boolean requestMark() {
        synchronized (LOCK) {
            if (engine.optBoolean("markConfirmed")) return false;
            if (engine.optInt("markStops") < markAfterStops) return false;
            put(engine, "markStops", 0);
            saveEngine();
            return true;
        }
    }

    @Implementation
    protected static void confirmMark() {
        synchronized (LOCK) {
            put(engine, "markConfirmed", true);
            saveEngine();
        }
    }

    // ---- user params: one map for the device ----

    @Implementation
    protected static String getUserParamString(String key, String defval) {
        synchronized (LOCK) {
            Object v = params.opt(key);
            return v instanceof String ? (String) v : defval;
        }
    }

    @Implementation
    protected static long getUserParamLong(String key, long defval) {
        synchronized (LOCK) {
            Object v = params.opt(key);
            return v instanceof Number ? ((Number) v).longValue() : defval;
        }
    }

    @Implementation
    protected static String[] getUserParamArray(String key) {
        synchronized (LOCK) {
            JSONArray a = params.optJSONArray(key);
            if (a == null) return new String[0];
            String[] r = new String[a.length()];
            for (int i = 0; i < r.length; i++) r[i] = a.optString(i);
            return r;
        }
    }

    @Implementation
    protected static void setUserParamString(String key, String value) {
        setParam(key, value);
    }

    @Implementation
    protected static void setUserParamLong(String key, long value) {
        setParam(key, value);
    }

    @Implementation
    protected static void setUserParamArray(String key, String[] value) {
        JSONArray a = null;
        if (value != null) {
            a = new JSONArray();
            for (String s : value) a.put(s);
        }
        setParam(key, a);
    }

    private static void setParam(String key, Object value) {
        synchronized (LOCK) {
            if (value == null) params.remove(key);
            else put(params, key, value);
            save(paramsFile, params);
        }
    }

    // ---- speed test: a real transfer from a server on the line's loopback address ----

    @Implementation
    protected static void testSpeed(final SpeedDriver.TestReceiver receiver) {
        Thread t = new Thread(() -> runSpeedTest(receiver), "SpeedDriverJNI-speedtest");
        t.setDaemon(true);
        t.start();
    }

    private static void runSpeedTest(SpeedDriver.TestReceiver receiver) {
        String gate;
        long limitKbps;
        String userid;
        synchronized (LOCK) {
            JSONObject u = currentUser();
            if (!vpnStarted || u == null) {
                receiver.onNetworkError();
                return;
            }
            gate = currentGate();
            limitKbps = limitKbps(u, System.currentTimeMillis());
            userid = u.optString("userid");
        }
        // Members of the top rate are not limited; the others get their rate.
        final long bytesPerSec = limitKbps >= member2Kbps ? 0 : limitKbps * 1024 / 8;
        long received = 0;
        long elapsedNanos = 1;
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName(gate))) {
            if (linesDown.contains(gate)) ss.close();
            Thread sender = new Thread(() -> serveSpeedTest(ss, bytesPerSec), "SpeedDriverJNI-speedserver");
            sender.setDaemon(true);
            sender.start();
            try (Socket s = new Socket()) {
                long t0 = System.nanoTime();
                s.connect(new InetSocketAddress(ss.getInetAddress(), ss.getLocalPort()), 3000);
                s.setSoTimeout(3000);
                InputStream in = s.getInputStream();
                s.getOutputStream().write(1);
                if (in.read() < 0) throw new IOException("no answer");
                int latencyMs = (int) ((System.nanoTime() - t0) / 1000000L);
                receiver.onHostInfo(gate, latencyMs);
                long start = System.nanoTime(), lastReport = start;
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    received += n;
                    long now = System.nanoTime();
                    if (now - lastReport >= 100000000L) {
                        lastReport = now;
                        int progress = (int) Math.min(99, Math.max((now - start) / 1000000L * 100 / speedTestMillis,
                                received * 100 / speedTestMaxBytes));
                        receiver.onSpeedInfo(progress, mbps(received, now - start));
                    }
                }
                elapsedNanos = Math.max(1, System.nanoTime() - start);
            }
        } catch (IOException e) {
            synchronized (LOCK) {
                appendLog("speed test failed: " + e);
            }
            receiver.onNetworkError();
            return;
        }
        float mbps = mbps(received, elapsedNanos);
        synchronized (LOCK) {
            addTraffic(userid, received / 1024, (long) (received * 8 / 1024 / (elapsedNanos / 1e9)));
            appendLog(String.format(Locale.ENGLISH, "speed test on %s: %d bytes, %.2f Mbps", gate, received, mbps));
        }
        receiver.onSpeedInfo(100, mbps);
    }

    private static void serveSpeedTest(ServerSocket ss, long bytesPerSec) {
        try (Socket c = ss.accept()) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            if (in.read() < 0) return;
            out.write(1);
            byte[] chunk = new byte[16384];
            RANDOM.nextBytes(chunk);
            long start = System.nanoTime(), sent = 0;
            while (sent < speedTestMaxBytes) {
                long elapsed = System.nanoTime() - start;
                if (elapsed >= speedTestMillis * 1000000L) break;
                if (bytesPerSec > 0 && sent > bytesPerSec * elapsed / 1000000000L) {
                    Thread.sleep(5);
                    continue;
                }
                out.write(chunk);
                sent += chunk.length;
            }
        } catch (IOException | InterruptedException e) {
            // the client sees the broken transfer
        }
    }

    private static float mbps(long bytes, long nanos) {
        return (float) (bytes * 8 / 1e6 / (nanos / 1e9));
    }

    /** The line in use: the one set, or the first for automatic choice or an unknown one. */
    private static String currentGate() {
        String g = engine.optString("gate");
        for (String[] gate : gates)
            if (gate[0].equals(g)) return g;
        return gates[0][0];
    }

    /** Adds traffic to the user's history of this hour, which also makes today's traffic. */
    private static void addTraffic(String userid, long kbytes, long kbps) {
        Calendar c = Calendar.getInstance();
        JSONObject days = child(child(server, "history"), userid);
        JSONObject hours = child(days, String.valueOf(dateInt(c.getTimeInMillis())));
        JSONObject h = child(hours, String.valueOf(c.get(Calendar.HOUR_OF_DAY)));
        put(h, "kbytes", h.optLong("kbytes") + kbytes);
        put(h, "maxkbps", Math.max(h.optLong("maxkbps"), kbps));
        saveServer();
    }

    // ---- the server: jsonRequest ----

    @Implementation
    protected static void jsonRequest(final String jsonParam, final SpeedDriver.ResultReceiver resultReceiver) {
        post(() -> resultReceiver.onResult(serve(jsonParam)));
    }

    private static String serve(String jsonParam) {
        synchronized (LOCK) {
            if (server == null) return error("agent-error: the engine is not started");
            try {
                JSONObject req = new JSONObject(jsonParam);
                String cmd = req.optString("cmd").replace(".SpeedEX.DraveNix", "");
                JSONObject in = req.optJSONObject("in");
                if (in == null) in = new JSONObject();
                JSONObject p = req.optJSONObject("params");
                String reply = command(cmd, in, p);
                saveServer();
                return reply;
            } catch (JSONException e) {
                return error("agent-error: bad request");
            }
        }
    }

    private static String command(String cmd, JSONObject in, JSONObject params) throws JSONException {
        long now = System.currentTimeMillis();
        switch (cmd) {
            case "usernameStartup": {
                String username = in.optString("username");
                if (username.startsWith("phone:")) {
                    if (!codeValid(username, in.optString("code"), now)) return error("invalid-code");
                } else if (!isAccountName(username) && !username.startsWith("device:")) {
                    return error("invalid-username");
                }
                JSONObject u = userByName(username);
                if (u == null) u = newUser(username, now);
                return login(u, in.optString("device"));
            }
            case "useridStartup": {
                JSONObject u = users().optJSONObject(in.optString("userid"));
                if (u == null) return error("user-not-exist");
                if (!u.optString("device").equals(in.optString("device"))) return error("other-login");
                return login(u, in.optString("device"));
            }
            case "getStartupQrcode": {
                String startupid = randomHex(16);
                JSONObject s = new JSONObject();
                s.put("url", "qrlogin:" + randomHex(16));
                s.put("device", in.optString("device"));
                s.put("expire", now + 15 * 60 * 1000L);
                s.put("userid", "");
                child(server, "qrlogins").put(startupid, s);
                JSONObject out = new JSONObject();
                out.put("url", s.getString("url"));
                out.put("startupid", startupid);
                return reply(out);
            }
            case "qrcodeStartup": {
                JSONObject logins = child(server, "qrlogins");
                JSONObject s = logins.optJSONObject(in.optString("startupid"));
                if (s == null || s.optLong("expire") < now) return error("qrcode-expired");
                if (s.optString("userid").isEmpty()) return error("qrcode-waiting");
                logins.remove(in.optString("startupid"));
                JSONObject u = users().optJSONObject(s.optString("userid"));
                if (u == null) return error("qrcode-expired");
                return login(u, in.optString("device"));
            }
            case "qrcode": {
                if (users().optJSONObject(in.optString("userid")) == null) return error("user-not-exist");
                JSONObject logins = child(server, "qrlogins");
                for (Iterator<String> it = logins.keys(); it.hasNext(); ) {
                    JSONObject s = logins.getJSONObject(it.next());
                    if (!s.optString("url").equals(in.optString("url")) || s.optLong("expire") < now) continue;
                    if (!s.optString("userid").isEmpty()) return error("qrcode-used");
                    s.put("userid", in.optString("userid"));
                    JSONObject n = new JSONObject();
                    n.put("type", "txt");
                    n.put("body", "QR login|The other device is now signed in with your account.");
                    JSONObject out = new JSONObject();
                    out.put("notifys", new JSONArray().put(n));
                    return reply(out);
                }
                return error("qrcode-not-found");
            }
            case "sendVerifyCode": {
                String username = in.optString("username");
                if (!username.matches("phone:\\+[0-9]{6,}")) return error("invalid-phone");
                JSONObject codes = child(server, "codes");
                JSONObject c = codes.optJSONObject(username);
                if (c != null && now - c.optLong("sent") < codeResendSecs * 1000L)
                    return error("fail, response code=isv.BUSINESS_LIMIT_CONTROL");
                String code = String.format(Locale.ENGLISH, "%06d", RANDOM.nextInt(1000000));
                c = new JSONObject();
                c.put("code", code);
                c.put("sent", now);
                c.put("expire", now + codeValidSecs * 1000L);
                codes.put(username, c);
                // This SMS gateway stand-in sends nothing: the code only goes to the log.
                appendLog("sms: verification code " + code + " for " + username);
                return reply(null);
            }
            case "checkVerifyCode":
                return codeValid(in.optString("username"), in.optString("code"), now) ? reply(null) : error("invalid-code");
            case "bindUsername": {
                JSONObject u = users().optJSONObject(in.optString("userid"));
                if (u == null) return error("user-not-exist");
                String username = in.optString("username");
                if (username.startsWith("phone:")) {
                    if (!codeValid(username, in.optString("code"), now)) return error("invalid-code");
                } else if (!isAccountName(username)) {
                    return error("invalid-username");
                }
                JSONObject other = userByName(username);
                if (other != null && other != u) return error("username-inuse");
                u.put("username", username);
                return login(u, u.optString("device"));
            }
            case "getOrders": {
                String userid = in.optString("userid");
                if (users().optJSONObject(userid) == null) return error("user-not-exist");
                int count = parseInt(in.optString("count"), 10), first = parseInt(in.optString("page"), 0) * count;
                JSONArray orders = array(server, "orders"), page = new JSONArray();
                int seen = 0;
                for (int i = orders.length() - 1; i >= 0 && page.length() < count; i--) {
                    JSONObject o = orders.getJSONObject(i);
                    if (!o.optString("userid").equals(userid) || seen++ < first) continue;
                    JSONObject r = new JSONObject();
                    for (String k : new String[]{"orderid", "memberid", "hours", "date", "time", "successed", "paychannel", "payvalue"})
                        r.put(k, o.get(k));
                    page.put(r);
                }
                return reply(new JSONObject().put("orders", page));
            }
            case "getHistorys": {
                JSONObject days = child(server, "history").optJSONObject(in.optString("userid"));
                int from = parseInt(in.optString("startdate"), 0), to = parseInt(in.optString("enddate"), 0);
                TreeMap<Integer, JSONObject> sorted = new TreeMap<>();
                if (days != null)
                    for (Iterator<String> it = days.keys(); it.hasNext(); ) {
                        String d = it.next();
                        int date = Integer.parseInt(d);
                        if (date >= from && date <= to) sorted.put(date, days.getJSONObject(d));
                    }
                JSONArray historys = new JSONArray();
                for (Integer date : sorted.keySet()) {
                    JSONObject hoursIn = sorted.get(date);
                    TreeMap<Integer, JSONObject> byHour = new TreeMap<>();
                    for (Iterator<String> it = hoursIn.keys(); it.hasNext(); ) {
                        String h = it.next();
                        byHour.put(Integer.parseInt(h), hoursIn.getJSONObject(h));
                    }
                    JSONArray hours = new JSONArray();
                    for (Integer h : byHour.keySet())
                        hours.put(new JSONObject().put("hour", h).put("maxkbps", byHour.get(h).optLong("maxkbps"))
                                .put("kbytes", byHour.get(h).optLong("kbytes")));
                    historys.put(new JSONObject().put("date", date).put("hours", hours));
                }
                return reply(new JSONObject().put("historys", historys));
            }
            case "getCoupons": {
                String userid = in.optString("userid");
                if (users().optJSONObject(userid) == null) return error("user-not-exist");
                JSONArray coupons = array(server, "coupons"), list = new JSONArray();
                int today = dateInt(now);
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject c = coupons.getJSONObject(i);
                    if (!c.optString("userid").equals(userid) || c.optBoolean("used") || c.optInt("expire") < today) continue;
                    JSONObject r = new JSONObject();
                    for (String k : new String[]{"couponid", "hours", "expire", "memberid", "cardtype", "priceCNY", "priceUSD"})
                        r.put(k, c.get(k));
                    list.put(r);
                }
                return reply(new JSONObject().put("coupons", list));
            }
            case "nopayOrder": {
                JSONObject u = users().optJSONObject(in.optString("userid"));
                if (u == null) return error("user-not-exist");
                JSONArray coupons = array(server, "coupons");
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject c = coupons.getJSONObject(i);
                    if (!c.optString("couponid").equals(in.optString("couponid")) || !c.optString("userid").equals(u.optString("userid")))
                        continue;
                    if (c.optBoolean("used")) return error("coupon-used");
                    if (c.optInt("expire") < dateInt(now)) return error("coupon-expired");
                    c.put("used", true);
                    JSONObject o = newOrder(u, c.optString("memberid"), c.optString("cardtype"), c.optInt("hours"),
                            "coupon", "", 0, "", now);
                    grant(o, now);
                    return login(u, u.optString("device"));
                }
                return error("coupon-not-found");
            }
            case "payOrderStart": {
                JSONObject u = users().optJSONObject(in.optString("userid"));
                if (u == null) return error("user-not-exist");
                String memberid = in.optString("memberid"), cardtype = in.optString("cardtype");
                String channel = in.optString("paychannel"), paytype = in.optString("paytype");
                int days = parseInt(in.optString("memberdays"), -1), value = parseInt(in.optString("payvalue"), -1);
                boolean cny = channel.equals("alipay") || channel.equals("weixin");
                if (!cny && !channel.equals("paypal") && !channel.equals("google")) return error("invalid-paychannel");
                if (!paytype.equals(cny ? "CNY" : "USD")) return error("invalid-paytype");
                String sku = null;
                JSONArray list = new JSONArray(prices);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject p = list.getJSONObject(i);
                    if (p.getString("memberid").equals(memberid) && p.getString("cardtype").equals(cardtype)
                            && days == baseDays(cardtype) + p.getInt("addDays")
                            && value == p.getInt(cny ? "priceCNY" : "priceUSD"))
                        sku = memberid + "_" + cardtype;
                }
                JSONObject offer = offer(u, now);
                if (sku == null && offer != null && offer.getString("memberid").equals(memberid)
                        && offer.getString("cardtype").equals(cardtype)
                        && days == offer.getInt("memberdays") + offer.getInt("adddays")
                        && value == offer.getInt(cny ? "pricecn" : "priceus"))
                    sku = offer.getString("purchaseid");
                if (sku == null) return error("price-error");
                JSONObject o = newOrder(u, memberid, cardtype, days * 24, channel, paytype, value, sku, now);
                JSONObject payinfos = new JSONObject();
                payinfos.put("notifyUrl", channel.equals("alipay") ? "https://localhost/pay/alipay/notify" : "");
                payinfos.put("prepay_id", channel.equals("weixin") ? "wx" + randomHex(14) : "");
                return reply(new JSONObject().put("orderid", o.getString("orderid")).put("payinfos", payinfos));
            }
            case "payOrderComplete": {
                JSONObject u = users().optJSONObject(in.optString("userid"));
                if (u == null) return error("user-not-exist");
                JSONObject o = order(in.optString("orderid"));
                if (o == null || !o.optString("userid").equals(u.optString("userid"))) return error("order-not-found");
                if (!o.optBoolean("successed")) {
                    String proof = null;
                    if (params != null && o.optString("paychannel").equals("google")
                            && APP_PACKAGE.equals(params.optString("googlePackage"))
                            && o.optString("sku").equals(params.optString("googleProduct")))
                        proof = params.optString("googleToken");
                    else if (params != null && o.optString("paychannel").equals("paypal"))
                        proof = params.optString("paypalOrderid");
                    JSONObject used = child(server, "proofs");
                    String key = o.optString("paychannel") + ":" + proof;
                    if (proof == null || proof.isEmpty() || used.has(key)) return error("order-not-paid");
                    used.put(key, o.getString("orderid"));
                    grant(o, now);
                }
                return login(u, u.optString("device"));
            }
            case "payQuery": {
                JSONObject o = order(in.optString("orderid"));
                if (o == null || !o.optString("paychannel").equals(in.optString("paychannel"))) return error("order-not-found");
                if (!o.optBoolean("successed")) return error("order-not-paid");
                return reply(new JSONObject().put("payvalue", o.optInt("payvalue")));
            }
            case "completeNotify": {
                JSONArray notifys = array(server, "notifys");
                for (int i = 0; i < notifys.length(); i++) {
                    JSONObject n = notifys.getJSONObject(i);
                    if (n.optString("notifyid").equals(in.optString("notifyid")) && n.optString("userid").equals(in.optString("userid"))) {
                        n.put("done", true);
                        return reply(null);
                    }
                }
                return error("notify-not-found");
            }
            case "getServerSwitch":
                if (!in.optString("name").equals("examine")) return error("switch-not-found");
                return reply(new JSONObject().put("name", "examine").put("value", examine));
            case "getDeviceUsername": {
                JSONObject d = child(server, "devices").optJSONObject(in.optString("device"));
                return reply(new JSONObject().put("username", d == null ? "" : d.optString("username")));
            }
            default:
                return error("unknown-cmd: " + cmd);
        }
    }

    /**
     * The notification that a pay channel without a proof in the app (alipay, weixin) sends to the
     * server's notify address once the user has paid: only a test calls it. It pays the order, as
     * the server does on that notification. Returns false for an unknown order, another channel or
     * another amount.
     */
    public static boolean payNotify(String orderid, int payvalue) {
        synchronized (LOCK) {
            if (server == null) return false;
            JSONObject o = order(orderid);
            if (o == null || o.optInt("payvalue") != payvalue
                    || !(o.optString("paychannel").equals("alipay") || o.optString("paychannel").equals("weixin")))
                return false;
            if (!o.optBoolean("successed")) grant(o, System.currentTimeMillis());
            saveServer();
            return true;
        }
    }

    /**
     * The account signs in on another device, or the server drops it: outside events only a test
     * makes. This client's next user request then gets other-login, or user-not-exist.
     */
    public static void signInElsewhere(String userid, String device) {
        synchronized (LOCK) {
            JSONObject u = users().optJSONObject(userid);
            if (u != null) put(u, "device", device);
            saveServer();
        }
    }

    public static void deleteUser(String userid) {
        synchronized (LOCK) {
            users().remove(userid);
            saveServer();
        }
    }

    private static boolean isAccountName(String username) {
        return username.startsWith("weixin:") || username.startsWith("qq:") || username.startsWith("facebook:");
    }

    private static boolean codeValid(String username, String code, long now) {
        JSONObject c = child(server, "codes").optJSONObject(username);
        return c != null && c.optLong("expire") > now && c.optString("code").equals(code);
    }

    /** Signs the device in as u: the server notes the device, the engine takes u as its user. */
    private static String login(JSONObject u, String device) throws JSONException {
        u.put("device", device);
        if (!u.optString("username").startsWith("device:"))
            child(child(server, "devices"), device).put("username", u.optString("username"));
        put(engine, "userid", u.optString("userid"));
        put(engine, "device", device);
        saveEngine();
        lastSignature = signature(u);
        return userReply(u);
    }

    private static JSONObject newUser(String username, long now) throws JSONException {
        int id = server.optInt("nextUser", 100001);
        server.put("nextUser", id + 1);
        String userid = String.valueOf(id);
        JSONObject u = new JSONObject();
        u.put("userid", userid);
        u.put("username", username);
        u.put("nickname", "");
        u.put("icon", "");
        u.put("device", "");
        u.put("memberid", "");
        u.put("memberexpire", 0);
        u.put("trialend", 0);
        u.put("wasmember", false);
        users().put(userid, u);
        JSONObject c = new JSONObject();
        c.put("couponid", "C" + nextSeq());
        c.put("userid", userid);
        c.put("hours", newUserCouponHours);
        c.put("expire", dateInt(now + newUserCouponDays * DAY));
        c.put("memberid", "member1");
        c.put("cardtype", "");
        c.put("priceCNY", 0);
        c.put("priceUSD", 0);
        c.put("used", false);
        array(server, "coupons").put(c);
        JSONObject n = new JSONObject();
        n.put("notifyid", "N" + nextSeq());
        n.put("userid", userid);
        n.put("type", welcomeNoticeType);
        n.put("body", welcomeNotice);
        n.put("done", false);
        array(server, "notifys").put(n);
        return u;
    }

    private static JSONObject newOrder(JSONObject u, String memberid, String cardtype, int hours, String channel,
                                       String paytype, int value, String sku, long now) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("orderid", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date(now)) + nextSeq());
        o.put("userid", u.optString("userid"));
        o.put("memberid", memberid);
        o.put("cardtype", cardtype);
        o.put("hours", hours);
        o.put("date", dateInt(now));
        o.put("time", Integer.parseInt(new SimpleDateFormat("HHmmss", Locale.ENGLISH).format(new Date(now))));
        o.put("successed", false);
        o.put("paychannel", channel);
        o.put("paytype", paytype);
        o.put("payvalue", value);
        o.put("sku", sku);
        array(server, "orders").put(o);
        return o;
    }

    /** Marks the order paid and adds its time to the membership, keeping the higher membership. */
    private static void grant(JSONObject o, long now) {
        JSONObject u = users().optJSONObject(o.optString("userid"));
        put(o, "successed", true);
        if (u == null) return;
        String current = activeMember(u);
        long from = current.isEmpty() ? now : u.optLong("memberexpire");
        String memberid = o.optString("memberid");
        put(u, "memberid", current.compareTo(memberid) > 0 ? current : memberid);
        put(u, "memberexpire", from + o.optInt("hours") * 3600000L);
        put(u, "wasmember", true);
        appendLog("order " + o.optString("orderid") + " paid: " + o.optInt("hours") + " hours of " + memberid);
    }

    // ---- the user record ----

    private static JSONObject currentUser() {
        if (server == null) return null;
        return users().optJSONObject(engine.optString("userid"));
    }

    private static String activeMember(JSONObject u) {
        return u.optLong("memberexpire") > System.currentTimeMillis() ? u.optString("memberid") : "";
    }

    private static long limitKbps(JSONObject u, long now) {
        String m = activeMember(u);
        if (m.equals("member2")) return member2Kbps;
        if (m.equals("member1")) return member1Kbps;
        if (u.optLong("trialend") > now) return trialKbps;
        return freeKbps;
    }

    /** The offer (coupon1) the user is shown now, or null. */
    private static JSONObject offer(JSONObject u, long now) throws JSONException {
        JSONObject all = new JSONObject(offers);
        String m = activeMember(u);
        if (!m.isEmpty())
            return u.optLong("memberexpire") - now <= 14 * DAY ? all.optJSONObject("renewuser:" + m) : null;
        return all.optJSONObject(u.optBoolean("wasmember") ? "nextuser" : "firstuser");
    }

    /** The user as the server sends it in "out.user", and as getUserInfo* reads it. */
    private static JSONObject userJson(JSONObject u) {
        try {
            long now = System.currentTimeMillis();
            String member = activeMember(u);
            long expire = u.optLong("memberexpire");
            JSONObject o = new JSONObject();
            o.put("userid", u.optString("userid"));
            o.put("username", u.optString("username"));
            o.put("nickname", u.optString("nickname"));
            o.put("icon", u.optString("icon"));
            o.put("memberid", member);
            o.put("memberdate", member.isEmpty() ? 0 : dateInt(expire));
            o.put("membertime", member.isEmpty() ? 0
                    : Integer.parseInt(new SimpleDateFormat("HHmmss", Locale.ENGLISH).format(new Date(expire))));
            o.put("limitkbps", limitKbps(u, now));
            o.put("memberRemainDays", member.isEmpty() ? 0 : (expire - now + DAY - 1) / DAY);
            long today = 0;
            JSONObject days = child(server, "history").optJSONObject(u.optString("userid"));
            JSONObject hours = days == null ? null : days.optJSONObject(String.valueOf(dateInt(now)));
            if (hours != null)
                for (Iterator<String> it = hours.keys(); it.hasNext(); )
                    today += hours.getJSONObject(it.next()).optLong("kbytes");
            o.put("daykbytes", today);
            o.put("country", country);
            JSONObject offer = offer(u, now);
            if (offer != null) o.put("coupon1", offer);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The full user reply: the user, the price list and the user's pending notices. */
    private static String userReply(JSONObject u) {
        try {
            JSONArray notifys = new JSONArray(), all = array(server, "notifys");
            for (int i = 0; i < all.length(); i++) {
                JSONObject n = all.getJSONObject(i);
                if (n.optString("userid").equals(u.optString("userid")) && !n.optBoolean("done"))
                    notifys.put(new JSONObject().put("notifyid", n.optString("notifyid"))
                            .put("type", n.optString("type")).put("body", n.optString("body")));
            }
            JSONObject out = new JSONObject();
            out.put("user", userJson(u));
            out.put("prices", new JSONArray(prices));
            out.put("notifys", notifys);
            return reply(out);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the app shows of the user; a change the app did not ask for is told by userChanged. */
    private static String signature(JSONObject u) {
        JSONObject j = userJson(u);
        return j.optString("userid") + "|" + j.optString("username") + "|" + j.optString("memberid") + "|"
                + j.optLong("limitkbps") + "|" + j.optLong("memberRemainDays") + "|" + j.optString("icon") + "|"
                + (j.optJSONObject("coupon1") == null ? "" : j.optJSONObject("coupon1").optString("couponid"));
    }

    // ---- the server's files ----

    @Implementation
    protected static void feedback(final String text, final String contact, final String cmd, final SpeedDriver.ResultReceiver rr) {
        // The callers pass (user id, message, contact).
        post(() -> {
            String result;
            synchronized (LOCK) {
                if (server == null) result = "agent-error: the engine is not started";
                else try {
                    JSONObject f = new JSONObject().put("userid", text).put("text", contact).put("contact", cmd)
                            .put("time", System.currentTimeMillis());
                    File dir = new File(serverFiles, "feedback");
                    dir.mkdirs();
                    Files.write(new File(dir, System.currentTimeMillis() + "-" + nextSeq() + ".json").toPath(),
                            f.toString().getBytes(StandardCharsets.UTF_8));
                    saveServer();
                    result = "ok";
                } catch (JSONException | IOException e) {
                    result = "agent-error: " + e.getMessage();
                }
            }
            rr.onResult(result);
        });
    }

    @Implementation
    protected static void uploadFile(final String filename, final String filedata, final SpeedDriver.ResultReceiver rr) {
        // The callers pass (local file, name on the server).
        post(() -> {
            String result;
            synchronized (LOCK) {
                File src = new File(filename);
                if (server == null) result = "agent-error: the engine is not started";
                else if (!src.isFile()) result = "file-not-found";
                else if (!plainName(filedata)) result = "invalid-name";
                else result = copy(src, new File(new File(serverFiles, "uploads"), filedata), true);
            }
            rr.onResult(result);
        });
    }

    @Implementation
    protected static void uploadIcon(final String url, final SpeedDriver.ResultReceiver rr) {
        // The caller passes the local image; the answer is the icon's id on the server.
        post(() -> {
            String result;
            synchronized (LOCK) {
                JSONObject u = currentUser();
                File src = new File(url);
                if (u == null) result = "user-not-exist";
                else if (!src.isFile() || src.length() == 0) result = "";
                else if (src.length() > iconMaxBytes) result = "file-too-large";
                else {
                    result = copy(src, new File(new File(serverFiles, "icons"), u.optString("userid")), true);
                    if (result.equals("ok")) {
                        result = u.optString("userid") + "-" + nextSeq();
                        put(u, "icon", result);
                        saveServer();
                    }
                }
            }
            rr.onResult(result);
        });
    }

    @Implementation
    protected static void downloadIcon(final String local, final String remote, final SpeedDriver.ResultReceiver rr) {
        // The caller passes (whose icon, local file to write).
        post(() -> {
            String result;
            synchronized (LOCK) {
                File icon = serverFiles == null || !plainName(local) ? null : new File(new File(serverFiles, "icons"), local);
                result = icon == null || !icon.isFile() ? "icon-not-found" : copy(icon, new File(remote), false);
            }
            rr.onResult(result);
        });
    }

    @Implementation
    protected static void downloadFile(final String url, final String param, final SpeedDriver.ResultReceiver rr) {
        // The caller passes (file name on the server, local file to write).
        post(() -> {
            String result = "not-found";
            synchronized (LOCK) {
                try {
                    if (serverFiles != null) {
                        File f = new File(serverFiles, url).getCanonicalFile();
                        if (f.isFile() && f.getPath().startsWith(serverFiles.getCanonicalPath() + File.separator))
                            result = copy(f, new File(param), false);
                    }
                } catch (IOException e) {
                    result = "not-found";
                }
            }
            rr.onResult(result);
        });
    }

    private static boolean plainName(String name) {
        return name != null && !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".");
    }

    /** Copies through a part file, so that the target exists only once complete. */
    private static String copy(File src, File dst, boolean makeDirs) {
        if (makeDirs) dst.getParentFile().mkdirs();
        File part = new File(dst.getPath() + ".part");
        try {
            Files.copy(src.toPath(), part.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            Files.move(part.toPath(), dst.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return "ok";
        } catch (IOException e) {
            part.delete();
            return "io-error: " + e.getMessage();
        }
    }

    // ---- helpers ----

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String reply(JSONObject out) {
        try {
            JSONObject r = new JSONObject().put("exception", "");
            if (out != null) r.put("out", out);
            return r.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(String reason) {
        try {
            return new JSONObject().put("exception", reason).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject users() {
        return child(server, "users");
    }

    private static JSONObject userByName(String username) {
        JSONObject users = users();
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject u = users.optJSONObject(it.next());
            if (u.optString("username").equals(username)) return u;
        }
        return null;
    }

    private static JSONObject order(String orderid) {
        JSONArray orders = array(server, "orders");
        for (int i = 0; i < orders.length(); i++)
            if (orders.optJSONObject(i).optString("orderid").equals(orderid)) return orders.optJSONObject(i);
        return null;
    }

    private static int baseDays(String cardtype) {
        switch (cardtype) {
            case "month": return 30;
            case "quarter": return 90;
            case "half": return 180;
            default: return 360;
        }
    }

    private static int nextSeq() {
        int n = server.optInt("nextSeq", 1);
        put(server, "nextSeq", n + 1);
        return n;
    }

    private static int dateInt(long millis) {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date(millis)));
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format(Locale.ENGLISH, "%02x", x));
        return sb.toString();
    }

    private static JSONObject child(JSONObject o, String key) {
        JSONObject c = o.optJSONObject(key);
        if (c == null) {
            c = new JSONObject();
            put(o, key, c);
        }
        return c;
    }

    private static JSONArray array(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            put(o, key, a);
        }
        return a;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject load(File f) {
        try {
            return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }

    private static void save(File f, JSONObject o) {
        if (f == null) return;
        try {
            f.getParentFile().mkdirs();
            File tmp = new File(f.getPath() + ".tmp");
            Files.write(tmp.toPath(), o.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            appendLog("cannot save " + f + ": " + e);
        }
    }

    private static void saveEngine() {
        save(engineFile, engine);
    }

    private static void saveServer() {
        if (server != null) save(serverFile, server);
    }

    private static void appendLog(String msg) {
        if (logFile == null) return;
        try (Writer w = new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8)) {
            w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()) + " " + msg + "\n");
        } catch (IOException e) {
            // no log to write to
        }
    }
}
