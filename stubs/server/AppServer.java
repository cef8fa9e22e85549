// Stand-in for the app's server (not the real server): a JDK-only HTTP server on 127.0.0.1 that answers every
// path LoaderUser builds, in BaseResponse's shape {"code":0,"message":"...","data":...}, computing each answer
// from the request and from state it keeps in memory (users and tokens, recover state and ack, money, reports).
// It prints one line per request. Start: `java stubs/server/AppServer.java [port]` from the repository root
// (port 80 unless given here or as -Dappserver.port). Data files: ad_config.json and ks_config.json in
// -Dappserver.dir (default stubs/server). Update check: -Dappserver.latestVersion (default 1.0.0) and
// -Dappserver.minVersion (default 0.5.0) against the request's appVersion header.

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class AppServer {

    /** "{biz}": /ctr-bohemian for appId 60 (LoaderUser.getBizName), /ctr-mario below 3. */
    private static final String BIZ = "/ctr-(?:bohemian|mario)";
    /** Clicks of one SDK's ads in one inventory after which that SDK's bit is set in the lidless answer. */
    private static final int CLICK_LIMIT = 3;
    /** Length in bytes of a 512-bit RSA ciphertext, the size RSAUtils' key gives. */
    private static final int RSA_BLOCK = 64;

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Map<String, User> usersByToken = new HashMap<>();
    private static final Map<Long, User> usersById = new HashMap<>();
    private static final Map<String, User> usersByOpenId = new HashMap<>();
    private static long nextUserId = 100001;

    private static final Map<String, Integer> configAsks = new TreeMap<>();
    private static final List<String> playReports = new ArrayList<>();
    private static final Map<String, Integer> loadErrors = new TreeMap<>();
    private static final Map<String, Integer> exposures = new TreeMap<>();

    private static File dataDir;
    private static int serverPort;

    private static final class User {
        final long id;
        final String token;
        String nickname;
        String headImgUrl = "";
        String openId;
        boolean sync = true;
        int ack = 0;
        String firstVideoCode;
        final List<String> rewardReports = new ArrayList<>();
        final Map<Integer, Integer> money = new TreeMap<>();
        final Map<String, Integer> adActions = new HashMap<>();
        Long masterId;
        String masterTime;

        User(long id, String token) {
            this.id = id;
            this.token = token;
            this.nickname = "游客" + id;
        }
    }

    private static final class Answer {
        int status = 200;
        byte[] bytes;
        String contentType = "application/json; charset=UTF-8";
        final Map<String, String> headers = new LinkedHashMap<>();
        String note = "";

        Answer(int status, Object json) {
            this.status = status;
            this.bytes = toJson(json).getBytes(StandardCharsets.UTF_8);
        }

        Answer(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }

        Answer note(String note) {
            this.note = note;
            return this;
        }
    }

    /** What the Authorization header names: no token, a known user, or a token this server never issued. */
    private static final class Caller {
        final User user;
        final boolean unknown;

        Caller(User user, boolean unknown) {
            this.user = user;
            this.unknown = unknown;
        }

        String describe() {
            return user != null ? "user=" + user.id : unknown ? "token=unknown" : "no-token";
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("appserver.port", 80);
        start(port);
        System.out.println("AppServer listening on 127.0.0.1:" + port);
        System.out.flush();
        Thread.currentThread().join();
    }

    /**
     * Binds 127.0.0.1:port and serves on daemon threads; returns the server so a caller can stop(0) it.
     * Fails at once when the data files are missing or malformed, or when the port is taken.
     */
    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        String dir = System.getProperty("appserver.dir");
        if (dir == null) {
            dir = new File("stubs/server/ad_config.json").isFile() ? "stubs/server" : ".";
        }
        dataDir = new File(dir);
        checkAdConfig(readData("ad_config.json"));
        readData("ks_config.json");
        serverPort = port;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AppServer");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", AppServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Answer answer;
        String who;
        synchronized (LOCK) {
            Caller caller = caller(ex);
            who = caller.describe();
            try {
                answer = route(ex, method, path, query, body, caller);
            } catch (Exception e) {
                answer = new Answer(500, fail(500, "服务器错误 " + e));
            }
        }
        Headers out = ex.getResponseHeaders();
        out.set("Content-Type", answer.contentType);
        for (Map.Entry<String, String> e : answer.headers.entrySet()) {
            out.set(e.getKey(), e.getValue());
        }
        ex.sendResponseHeaders(answer.status, answer.bytes.length == 0 ? -1 : answer.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(answer.bytes);
        }
        String shown = answer.contentType.startsWith("application/json")
                ? new String(answer.bytes, StandardCharsets.UTF_8) : answer.bytes.length + " bytes " + answer.contentType;
        System.out.println(method + " " + path + (query != null ? "?" + query : "") + " " + who
                + (body.isEmpty() ? "" : " body=" + cut(body, 120))
                + (answer.note.isEmpty() ? "" : " [" + cut(answer.note, 160) + "]")
                + " -> " + answer.status + " " + cut(shown, 160));
        System.out.flush();
    }

    private static Answer route(HttpExchange ex, String method, String path, String query, String body, Caller caller)
            throws IOException {
        Matcher m;
        if (path.equals("/ctr-user/api/user/register")) {
            return "POST".equals(method) ? register(ex, caller) : notAllowed();
        }
        if (path.equals("/ctr-user/api/user/bind")) {
            return "POST".equals(method) ? bind(ex, query, caller) : notAllowed();
        }
        if ((m = match(BIZ + "/api/version", path)) != null) {
            return "GET".equals(method) ? version(ex) : notAllowed();
        }
        if ((m = match(BIZ + "/api/config/aya/([^/]+)/([^/]+)", path)) != null) {
            return "GET".equals(method) ? adConfig(m.group(1), decode(m.group(2))) : notAllowed();
        }
        if ((m = match(BIZ + "/api/config/adSdk/ks/([^/]+)", path)) != null) {
            return "GET".equals(method) ? ksConfig(m.group(1)) : notAllowed();
        }
        if ((m = match(BIZ + "/api/config/register", path)) != null) {
            return "GET".equals(method) ? configRegister(ex) : notAllowed();
        }
        if ((m = match(BIZ + "/api/config/share", path)) != null) {
            return "GET".equals(method) ? configShare(ex, caller) : notAllowed();
        }
        if ((m = match(BIZ + "/api/share/add", path)) != null) {
            return "POST".equals(method) ? shareAdd(body, caller) : notAllowed();
        }
        if ((m = match(BIZ + "/api/user_recover", path)) != null) {
            if ("GET".equals(method)) return recoverState(caller);
            if ("POST".equals(method)) return recoverFirstCode(body, caller);
            return notAllowed();
        }
        if ((m = match(BIZ + "/api/user_recover/aya", path)) != null) {
            return "POST".equals(method) ? rewardReport(body, caller) : notAllowed();
        }
        if ((m = match(BIZ + "/api/user_recover/lidless", path)) != null) {
            return "POST".equals(method) ? showOrClick(body, caller) : notAllowed();
        }
        if ((m = match(BIZ + "/api/user_money", path)) != null) {
            return "POST".equals(method) ? userMoney(body, caller) : notAllowed();
        }
        if ((m = match(BIZ + "/api/box/aya", path)) != null) {
            return "POST".equals(method) ? playReport(body, caller) : notAllowed();
        }
        if ((m = match(BIZ + "/api/box/loading/([^/]+)/([^/]+)", path)) != null) {
            return "POST".equals(method) ? loadErrorReport(m.group(1), m.group(2), body) : notAllowed();
        }
        if ((m = match(BIZ + "/api/box/exposure/([^/]+)/([^/]+)", path)) != null) {
            return "POST".equals(method) ? exposureReport(m.group(1), m.group(2), body) : notAllowed();
        }
        if ((m = match("/download/app-([0-9.]+)\\.apk", path)) != null && "GET".equals(method)
                && m.group(1).equals(latestVersion())) {
            return new Answer(apk(m.group(1)), "application/vnd.android.package-archive");
        }
        if ((m = match("/avatar/([A-Za-z0-9]+)\\.png", path)) != null && "GET".equals(method)
                && usersByOpenId.containsKey(m.group(1))) {
            return new Answer(avatar(m.group(1)), "image/png");
        }
        return new Answer(404, fail(404, "没有这个接口 " + path));
    }

    // ---------------------------------------------------------------- users

    private static Answer register(HttpExchange ex, Caller caller) {
        if (caller.unknown) return unauthorized();
        User user = caller.user != null ? caller.user : newUser();
        return userAnswer(user, caller.user != null ? "已注册" : "注册成功")
                .note("userId=" + user.id + " device=" + header(ex, "deviceId") + " androidId=" + header(ex, "androidId")
                        + " channel=" + header(ex, "channel"));
    }

    /**
     * A WeChat code stands for one WeChat account (its openId is derived from the code). An account seen before
     * logs in as its user; otherwise the calling user, if not bound yet, or a new user is bound to it.
     */
    private static Answer bind(HttpExchange ex, String query, Caller caller) {
        String code = queryParam(query, "code");
        if (code.isEmpty()) return new Answer(200, fail(1, "微信授权code不能为空"));
        if (caller.unknown) return unauthorized();
        String openId = "wx" + sha256(code).substring(0, 16);
        User user = usersByOpenId.get(openId);
        String how = "已绑定的微信登录";
        if (user == null) {
            user = caller.user != null && caller.user.openId == null ? caller.user : newUser();
            user.openId = openId;
            user.nickname = "微信用户" + openId.substring(2, 8);
            user.headImgUrl = "http://" + host(ex) + "/avatar/" + openId + ".png";
            usersByOpenId.put(openId, user);
            how = "绑定成功";
        }
        return userAnswer(user, how).note("userId=" + user.id + " code=" + code + " openId=" + openId);
    }

    private static User newUser() {
        String token;
        do {
            byte[] b = new byte[16];
            RANDOM.nextBytes(b);
            token = hex(b);
        } while (usersByToken.containsKey(token));
        User user = new User(nextUserId++, token);
        usersByToken.put(token, user);
        usersById.put(user.id, user);
        return user;
    }

    private static Answer userAnswer(User user, String message) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", user.token);
        data.put("userId", user.id);
        data.put("nickname", user.nickname);
        data.put("headImgUrl", user.headImgUrl);
        Answer answer = new Answer(200, ok(message, data));
        answer.headers.put("Authorization", "Bearer " + user.token);
        return answer;
    }

    // ---------------------------------------------------------------- config

    /** update when the app's appVersion is below the latest version, force when below the minimum one. */
    private static Answer version(HttpExchange ex) {
        String have = header(ex, "appVersion");
        String latest = latestVersion();
        String min = System.getProperty("appserver.minVersion", "0.5.0");
        boolean update = compareVersions(have, latest) < 0;
        boolean force = compareVersions(have, min) < 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("force", force);
        data.put("update", update);
        data.put("desc", !update ? "当前已是最新版本 " + have
                : "发现新版本 " + latest + "（当前 " + have + "）" + (force ? "，需要更新后才能继续使用" : "，建议更新"));
        data.put("url", "http://" + host(ex) + "/download/app-" + latest + ".apk");
        return new Answer(200, ok(update ? "有新版本" : "已是最新版本", data)).note("appVersion=" + have);
    }

    /** data: the ad config file as GzipSaltUtils.uncompress reads it (gzip of UTF-8, then Base64 on one line). */
    private static Answer adConfig(String appId, String market) throws IOException {
        if (!appId.matches("\\d+")) return new Answer(200, fail(1, "appId 错误 " + appId));
        Map<String, Object> config = asMap(parseJson(readData("ad_config.json")));
        config.remove("comment");
        String json = toJson(config);
        configAsks.merge(appId + "/" + market, 1, Integer::sum);
        return new Answer(200, ok("广告配置 app " + appId + " 渠道 " + market, gzipBase64(json)))
                .note(json.length() + " chars of config, asked " + configAsks.get(appId + "/" + market) + " times");
    }

    /** KSConfigModel's fields at the top level (the client reads them with no wrapper), plus code and message. */
    private static Answer ksConfig(String appId) throws IOException {
        if (!appId.matches("\\d+")) return new Answer(200, fail(1, "appId 错误 " + appId));
        Map<String, Object> ks = asMap(parseJson(readData("ks_config.json")));
        ks.remove("comment");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("message", "快手配置 app " + appId);
        answer.putAll(ks);
        return new Answer(200, answer);
    }

    private static Answer configRegister(HttpExchange ex) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userCount", usersById.size());
        data.put("channel", header(ex, "channel"));
        data.put("appId", header(ex, "appId"));
        return new Answer(200, ok("注册配置", data));
    }

    private static Answer configShare(HttpExchange ex, Caller caller) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", "http://" + host(ex) + "/download/app-" + latestVersion() + ".apk");
        data.put("inviteCode", caller.user != null ? String.valueOf(caller.user.id) : "");
        return new Answer(200, ok("分享配置", data));
    }

    /** body {"code": inviteCode}; a user's invite code is their user id. */
    private static Answer shareAdd(String body, Caller caller) {
        if (caller.user == null) return unauthorized();
        User user = caller.user;
        Map<String, Object> params = bodyMap(body);
        if (params == null) return badBody(body);
        String code = params.get("code") == null ? "" : String.valueOf(params.get("code")).trim();
        if (code.isEmpty()) return new Answer(200, fail(1, "邀请码不能为空"));
        User master = code.matches("\\d{1,18}") ? usersById.get(Long.parseLong(code)) : null;
        if (master == null) return new Answer(200, fail(2, "邀请码不存在 " + code));
        if (master == user) return new Answer(200, fail(3, "不能填写自己的邀请码"));
        if (user.masterId != null) return new Answer(200, fail(4, "已经填写过邀请码"));
        user.masterId = master.id;
        user.masterTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("masterId", String.valueOf(master.id));
        data.put("masterName", master.nickname);
        data.put("masterPhotoUrl", master.headImgUrl);
        data.put("time", user.masterTime);
        return new Answer(200, ok("填写邀请码成功", data));
    }

    // ---------------------------------------------------------------- recover, reward, money

    /** sync stays true until the user's first cached video code id has been reported. */
    private static Answer recoverState(Caller caller) {
        if (caller.user == null) return unauthorized();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sync", caller.user.sync);
        data.put("ack", caller.user.ack);
        return new Answer(200, ok("恢复状态", data));
    }

    /** body: the JSON string of RSAUtils' "userId#codeId" ciphertext (Base64); this server holds no private key. */
    private static Answer recoverFirstCode(String body, Caller caller) {
        if (caller.user == null) return unauthorized();
        String payload = bodyText(body).trim();
        if (payload.isEmpty() || cipherLength(payload) < 0) return new Answer(200, fail(1, "参数错误"));
        User user = caller.user;
        user.firstVideoCode = payload;
        user.sync = false;
        user.ack++;
        return new Answer(200, ok("已记录首个视频", user.ack))
                .note("cipher " + cipherLength(payload) + " bytes, sync=false");
    }

    /** body: the JSON string "source,payload", payload the RSA ciphertext of "userId#codeId#ack" or a bare code id. */
    private static Answer rewardReport(String body, Caller caller) {
        if (caller.user == null) return unauthorized();
        String text = bodyText(body);
        int comma = text.lastIndexOf(',');
        if (comma < 0 || comma == text.length() - 1) return new Answer(200, fail(1, "参数错误"));
        String source = text.substring(0, comma);
        String payload = text.substring(comma + 1).trim();
        int cipher = cipherLength(payload);
        String kind = cipher == RSA_BLOCK ? "encrypted" : "codeId " + payload;
        User user = caller.user;
        user.rewardReports.add(source + "," + payload);
        user.ack++;
        return new Answer(200, ok("已记录奖励视频", user.ack))
                .note("source=" + source + " " + kind + ", report #" + user.rewardReports.size());
    }

    /** body {"update","type","money","source"}: update true sets the balance of that type, false adds to it. */
    private static Answer userMoney(String body, Caller caller) {
        if (caller.user == null) return unauthorized();
        Map<String, Object> params = bodyMap(body);
        if (params == null || !(params.get("money") instanceof Number)) return badBody(body);
        int type = intOf(params.get("type"));
        int money = intOf(params.get("money"));
        boolean update = Boolean.TRUE.equals(params.get("update"));
        User user = caller.user;
        int balance = update ? money : user.money.getOrDefault(type, 0) + money;
        user.money.put(type, balance);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", user.id);
        data.put("type", type);
        data.put("money", balance);
        return new Answer(200, ok(update ? "余额已更新" : "红包已到账", data))
                .note("source=" + intOf(params.get("source")) + (update ? " set " : " +") + money);
    }

    /**
     * body {"sdk","action","inventory"} (action 0 show, 1 click). The answer is a bare number: the bit mask of the
     * SDKs (1, 2, 4) whose ads this user clicked CLICK_LIMIT times or more in that inventory, which the app then
     * stops caching.
     */
    private static Answer showOrClick(String body, Caller caller) {
        if (caller.user == null) return unauthorized();
        Map<String, Object> params = bodyMap(body);
        if (params == null) return badBody(body);
        int sdk = intOf(params.get("sdk"));
        int action = intOf(params.get("action"));
        int inventory = intOf(params.get("inventory"));
        User user = caller.user;
        user.adActions.merge(inventory + "/" + sdk + "/" + action, 1, Integer::sum);
        int mask = 0;
        for (int s : new int[]{1, 2, 4}) {
            if (user.adActions.getOrDefault(inventory + "/" + s + "/1", 0) >= CLICK_LIMIT) mask |= s;
        }
        return new Answer(200, mask).note((action == 1 ? "click" : "show") + " sdk " + sdk + " inventory " + inventory
                + ": shows " + user.adActions.getOrDefault(inventory + "/" + sdk + "/0", 0)
                + ", clicks " + user.adActions.getOrDefault(inventory + "/" + sdk + "/1", 0));
    }

    // ---------------------------------------------------------------- ad reports

    /** body: the JSON string of GzipSaltUtils.compress(ShowAdDataModel JSON); sent with no token. */
    private static Answer playReport(String body, Caller caller) {
        String json = gunzipBase64(bodyText(body));
        Object parsed = json == null ? null : tryParseJson(json);
        if (!(parsed instanceof Map)) return new Answer(400, fail(1, "无法解析的上报"));
        Map<String, Object> model = asMap(parsed);
        playReports.add(json);
        return new Answer(200, ok("已记录", playReports.size()))
                .note("dsp=" + model.get("dsp") + " codeId=" + model.get("codeId") + " userId=" + model.get("userId")
                        + " data=" + toJson(model.get("data")));
    }

    /** body: the JSON string of GzipSaltUtils.compress("codeId:error,codeId:error,..."); sdk is the inventory type. */
    private static Answer loadErrorReport(String appId, String inventory, String body) {
        String text = gunzipBase64(bodyText(body));
        if (text == null) return new Answer(400, fail(1, "无法解析的上报"));
        int count = 0;
        for (String entry : text.split(",")) {
            if (entry.isEmpty()) continue;
            loadErrors.merge(appId + "/" + inventory + "/" + entry, 1, Integer::sum);
            count++;
        }
        return new Answer(200, ok("已记录", count)).note("inventory " + inventory + ": " + text);
    }

    /** body: the JSON string of GzipSaltUtils.compress(codeId); answers how often that unit was exposed. */
    private static Answer exposureReport(String appId, String inventory, String body) {
        String codeId = gunzipBase64(bodyText(body));
        if (codeId == null) return new Answer(400, fail(1, "无法解析的上报"));
        int count = exposures.merge(appId + "/" + inventory + "/" + codeId, 1, Integer::sum);
        return new Answer(200, ok("已记录", count)).note("inventory " + inventory + " codeId " + codeId);
    }

    // ---------------------------------------------------------------- served files

    private static String latestVersion() {
        return System.getProperty("appserver.latestVersion", "1.0.0");
    }

    /** A small zip (an APK is a zip) whose bytes follow from the version. */
    private static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("VERSION.txt"));
            zip.write(("Stand-in package from AppServer, version " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("assets/filler.bin"));
            byte[] filler = new byte[4096];
            new Random(version.hashCode()).nextBytes(filler);
            zip.write(filler);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** A 64x64 PNG of one colour taken from the openId. */
    private static byte[] avatar(String openId) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(sha256(openId).substring(0, 6), 16)).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private static Caller caller(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? "" : auth.trim();
        if (token.regionMatches(true, 0, "Bearer", 0, 6)) token = token.substring(6).trim();
        if (token.isEmpty()) return new Caller(null, false);
        User user = usersByToken.get(token);
        return new Caller(user, user == null);
    }

    private static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", 0);
        map.put("message", message);
        map.put("data", data);
        return map;
    }

    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("message", message);
        return map;
    }

    private static Answer unauthorized() {
        return new Answer(401, fail(401, "登录已过期"));
    }

    private static Answer notAllowed() {
        return new Answer(405, fail(405, "请求方法错误"));
    }

    private static Answer badBody(String body) {
        return new Answer(400, fail(1, "参数错误 " + cut(body, 60)));
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static String host(HttpExchange ex) {
        String host = header(ex, "Host");
        return host.isEmpty() ? "127.0.0.1:" + serverPort : host;
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) return "";
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (decode(key).equals(name)) return eq < 0 ? "" : decode(pair.substring(eq + 1));
        }
        return "";
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A "@Body String" arrives as a JSON string; anything else (e.g. plain text from curl) is taken as it is. */
    private static String bodyText(String body) {
        Object parsed = tryParseJson(body);
        return parsed instanceof String ? (String) parsed : body;
    }

    private static Map<String, Object> bodyMap(String body) {
        Object parsed = tryParseJson(body);
        return parsed instanceof Map ? asMap(parsed) : null;
    }

    private static int intOf(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String && ((String) value).matches("-?\\d+")) return Integer.parseInt((String) value);
        return 0;
    }

    /** Bytes of a Base64 ciphertext, or -1 when the text is not Base64. */
    private static int cipherLength(String text) {
        try {
            return Base64.getDecoder().decode(text).length;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /** Compares dotted versions by number ("1.0" equals "1.0.0"); an empty version counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static String gzipBase64(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** The inverse of gzipBase64, or null when the text is not that encoding. */
    private static String gunzipBase64(String text) {
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text.trim())))) {
            return new String(gzip.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02x", x));
        return b.toString();
    }

    private static String cut(String s, int max) {
        String one = s.replace('\n', ' ').replace('\r', ' ');
        return one.length() <= max ? one : one.substring(0, max) + "…(" + one.length() + " chars)";
    }

    private static String readData(String name) throws IOException {
        File file = new File(dataDir, name);
        if (!file.isFile()) throw new IOException("AppServer data file missing: " + file.getAbsolutePath());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The shape AdContants reads: initList of {sdkType, data.appId}; inventoryList of {inventoryType, list}. */
    private static void checkAdConfig(String text) throws IOException {
        Map<String, Object> config = asMap(parseJson(text));
        List<Integer> sdks = new ArrayList<>();
        for (Object o : (List<?>) config.get("initList")) {
            Map<String, Object> sdk = asMap(o);
            sdks.add(intOf(sdk.get("sdkType")));
            if (!(asMap(sdk.get("data")).get("appId") instanceof String)) throw new IOException("appId of " + sdk);
        }
        for (Object o : (List<?>) config.get("inventoryList")) {
            for (Object u : (List<?>) asMap(o).get("list")) {
                Map<String, Object> unit = asMap(u);
                Map<String, Object> data = asMap(unit.get("data"));
                int sdkType = intOf(unit.get("sdkType"));
                if (!sdks.contains(sdkType) || intOf(data.get("adType")) / 1000 != sdkType
                        || !String.valueOf(data.get("codeId")).matches("\\d+")) {
                    throw new IOException("bad ad unit in ad_config.json: " + toJson(unit));
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        if (!(o instanceof Map)) throw new IllegalArgumentException("JSON object expected: " + toJson(o));
        return (Map<String, Object>) o;
    }

    // ---------------------------------------------------------------- tiny JSON

    private static Object tryParseJson(String text) {
        try {
            return parseJson(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Objects become LinkedHashMap, arrays List, numbers Long or Double. */
    private static Object parseJson(String text) {
        int[] pos = {0};
        Object value = readValue(text, pos);
        skipSpace(text, pos);
        if (pos[0] != text.length()) throw new IllegalArgumentException("JSON: extra text at " + pos[0]);
        return value;
    }

    private static void skipSpace(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) pos[0]++;
    }

    private static Object readValue(String s, int[] pos) {
        skipSpace(s, pos);
        if (pos[0] >= s.length()) throw new IllegalArgumentException("JSON: unexpected end");
        char c = s.charAt(pos[0]);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            pos[0]++;
            skipSpace(s, pos);
            if (pos[0] < s.length() && s.charAt(pos[0]) == '}') {
                pos[0]++;
                return map;
            }
            while (true) {
                skipSpace(s, pos);
                if (pos[0] >= s.length() || s.charAt(pos[0]) != '"') throw new IllegalArgumentException("JSON: key at " + pos[0]);
                String key = readString(s, pos);
                skipSpace(s, pos);
                expect(s, pos, ':');
                map.put(key, readValue(s, pos));
                skipSpace(s, pos);
                if (pos[0] < s.length() && s.charAt(pos[0]) == ',') {
                    pos[0]++;
                    continue;
                }
                expect(s, pos, '}');
                return map;
            }
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            pos[0]++;
            skipSpace(s, pos);
            if (pos[0] < s.length() && s.charAt(pos[0]) == ']') {
                pos[0]++;
                return list;
            }
            while (true) {
                list.add(readValue(s, pos));
                skipSpace(s, pos);
                if (pos[0] < s.length() && s.charAt(pos[0]) == ',') {
                    pos[0]++;
                    continue;
                }
                expect(s, pos, ']');
                return list;
            }
        }
        if (c == '"') return readString(s, pos);
        if (s.startsWith("true", pos[0])) {
            pos[0] += 4;
            return Boolean.TRUE;
        }
        if (s.startsWith("false", pos[0])) {
            pos[0] += 5;
            return Boolean.FALSE;
        }
        if (s.startsWith("null", pos[0])) {
            pos[0] += 4;
            return null;
        }
        int start = pos[0];
        while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0) pos[0]++;
        String number = s.substring(start, pos[0]);
        try {
            if (number.matches("-?\\d+")) return Long.parseLong(number);
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("JSON: bad value at " + start);
        }
    }

    private static void expect(String s, int[] pos, char c) {
        if (pos[0] >= s.length() || s.charAt(pos[0]) != c) throw new IllegalArgumentException("JSON: '" + c + "' expected at " + pos[0]);
        pos[0]++;
    }

    private static String readString(String s, int[] pos) {
        StringBuilder b = new StringBuilder();
        pos[0]++;
        while (true) {
            if (pos[0] >= s.length()) throw new IllegalArgumentException("JSON: open string");
            char c = s.charAt(pos[0]++);
            if (c == '"') return b.toString();
            if (c != '\\') {
                b.append(c);
                continue;
            }
            if (pos[0] >= s.length()) throw new IllegalArgumentException("JSON: open string");
            char e = s.charAt(pos[0]++);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u':
                    if (pos[0] + 4 > s.length()) throw new IllegalArgumentException("JSON: bad escape");
                    try {
                        b.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                    } catch (NumberFormatException ex) {
                        throw new IllegalArgumentException("JSON: bad escape");
                    }
                    pos[0] += 4;
                    break;
                default: b.append(e);
            }
        }
    }

    private static String toJson(Object value) {
        StringBuilder b = new StringBuilder();
        writeJson(b, value);
        return b.toString();
    }

    private static void writeJson(StringBuilder b, Object value) {
        if (value == null) {
            b.append("null");
        } else if (value instanceof String) {
            b.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else if (value instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) b.append(',');
                first = false;
                writeJson(b, String.valueOf(e.getKey()));
                b.append(':');
                writeJson(b, e.getValue());
            }
            b.append('}');
        } else if (value instanceof List) {
            b.append('[');
            boolean first = true;
            for (Object o : (List<?>) value) {
                if (!first) b.append(',');
                first = false;
                writeJson(b, o);
            }
            b.append(']');
        } else {
            b.append(value);
        }
    }
}
