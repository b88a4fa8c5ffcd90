// Stand-in for the app's backend (the school's REST server behind the base URL .../api/, normally
// https://www.cloud-learning.example/api/): a small working replacement on 127.0.0.1 that keeps its
// state in memory and computes every answer from the request. Published content (course, English
// names, agreements, latest version) comes from the JSON files in stubs/backend/data/. It also
// stands in for the speech vendor's warrant server (api/speech/warrant, see warrant()).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Answers every endpoint of http/ServiceAPI under /api/ with the envelope {code, message, data}
 * (code 0 = ok; 110000 log in again, 120101 code expired, 120102 message shown, 120405 course
 * must update), and serves the files those answers point to under /files/ (lesson zips built
 * here, name audio synthesized here, agreement pages and the upgrade file from data/files/,
 * generated cover images, avatars PUT by the OSS client), with HTTP Range support.
 */
public class BackendServer {

    private static final int CODE_OK = 0;
    private static final int CODE_TOKEN_INVALID = 110000;
    private static final int CODE_CAPTCHA_INVALID = 120101;
    private static final int CODE_MESSAGE = 120102;
    private static final int CODE_COURSE_UPDATE = 120405;
    /** Fixed zip entry time, so a generated zip has the same bytes on every request (Range resume). */
    private static final long ZIP_TIME = 1577836800000L;
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern LESSON_ZIP = Pattern.compile("resource_(\\d+)_(\\d+)(?:_r(\\d+))?\\.zip");

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    // published content (data files)
    private final JsonObject config;
    private final JsonArray courses;
    private final JsonArray names;
    private final JsonArray agreements;
    private final JsonObject latest;
    private final Map<Integer, JsonObject> lessonsById = new HashMap<>();
    private final Map<Integer, List<JsonObject>> lessonsByCourse = new HashMap<>();

    // state
    private final Map<String, Captcha> captchas = new HashMap<>();
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Member> members = new HashMap<>();
    private int nextMemberId = 10001;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Upload credentials handed out: access key id → {security token, "/bucket/directory"}. */
    private final Map<String, String[]> stsKeys = new ConcurrentHashMap<>();
    private final Map<String, byte[]> generated = new ConcurrentHashMap<>();
    private final Object filesGate = new Object();
    private String lessonFiles = "open";
    private String userInfo = "open";
    // the speech vendor's warrant server (xianshengConfig.url)
    private final List<String> warrantRequests = new ArrayList<>();
    private final Map<String, Long> warrants = new LinkedHashMap<>();
    private boolean expireNextWarrant;

    private static class Captcha {
        String code;
        long expiresAt;
    }

    private static class Member {
        int memberId;
        int courseId;
        String account;
        String username;
        String birthday;
        String avatar;
        int gender;
        int balance;
        int totalAccess;
        int totalConsume;
        Set<Integer> finished = new LinkedHashSet<>();
        Set<Integer> entered = new LinkedHashSet<>();
        Map<Integer, Integer> lessonCoin = new LinkedHashMap<>();
        List<JsonObject> records = new ArrayList<>();
    }

    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        config = readJson("config.json");
        courses = readJson("courses.json").getAsJsonArray("courses");
        names = readJson("names.json").getAsJsonArray("names");
        agreements = readJson("agreements.json").getAsJsonArray("agreements");
        latest = readJson("version.json").getAsJsonObject("latest");
        prepareCourses();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1 at the given port (0 = any free port). */
    public static BackendServer start(int port, File dataDir) throws IOException {
        BackendServer backend = new BackendServer(port, dataDir);
        backend.server.start();
        return backend;
    }

    /** Start command: java backend.BackendServer [port [dataDir]] (defaults 8090, stubs/backend/data). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dir = new File(args.length > 1 ? args[1] : "stubs/backend/data");
        BackendServer backend = start(port, dir);
        System.out.println("Backend stand-in: base URL http://127.0.0.1:" + backend.getPort() + "/api/ (data " + dir.getAbsolutePath() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        // The HTTP server's dispatcher thread keeps the process running.
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code "sent" to this phone, or null (for tests). */
    public String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Publishes another release in place of version.json's "latest": its version and upgradeType (for tests). */
    public synchronized void publishVersion(String version, int upgradeType) {
        latest.addProperty("version", version);
        latest.addProperty("upgradeType", upgradeType);
    }

    /** Lets the code "sent" to this phone expire now, as if its captchaExpireSeconds had passed (for tests). */
    public synchronized void expireCode(String phone) {
        Captcha c = captchas.get(phone);
        if (c != null) {
            c.expiresAt = System.currentTimeMillis() - 1;
        }
    }

    /** The phone's child: its course progress as GET student/course/finish gives it, plus "balance" (for tests). */
    public synchronized JsonObject progress(String phone) {
        Member m = members.get(phone);
        try {
            JsonObject o = finishInfo(m, m.courseId).getAsJsonObject();
            o.addProperty("balance", m.balance);
            return o;
        } catch (ApiError e) {
            throw new IllegalStateException(e);
        }
    }

    /** The school publishes this resource version of the lesson's courseware (for tests). */
    public synchronized void publishResource(int lessonId, int resourceVersion) {
        lessonsById.get(lessonId).addProperty("resourceVersion", resourceVersion);
    }

    /**
     * How lesson zips are answered, as the network to the file host behaves (for tests): "open",
     * "held" (each request waits until the state changes) or "refused" (503).
     */
    public void lessonFiles(String state) {
        synchronized (filesGate) {
            lessonFiles = state;
            filesGate.notifyAll();
        }
    }

    /** How GET student/member_user_info is answered (for tests): "open" or "held" (it waits until the state changes). */
    public void userInfo(String state) {
        synchronized (filesGate) {
            userInfo = state;
            filesGate.notifyAll();
        }
    }

    private String base() {
        return "http://127.0.0.1:" + getPort();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                handleApi(ex, path.substring("/api/".length()));
            } else if (path.startsWith("/h5/mall/")) {
                // The mall's H5 pages (orders, coupons, address) are not served: one plain page stands for them.
                handleFile(ex, "/files/mall/index.html");
            } else if ("PUT".equals(ex.getRequestMethod())) {
                putObject(ex, path);
            } else if (path.equals("/english_course/")) {
                // The H5 lesson player (ServiceAPI.h5_url()): a plain page in data/files/.
                handleFile(ex, "/files/english_course/index.html");
            } else {
                handleFile(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private void handleApi(HttpExchange ex, String route) throws IOException {
        String method = ex.getRequestMethod();
        synchronized (filesGate) {
            while (route.equals("student/member_user_info") && "GET".equals(method) && userInfo.equals("held")) {
                try {
                    filesGate.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring("Bearer ".length()).trim() : null;
        JsonObject envelope = new JsonObject();
        try {
            JsonObject in = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            JsonElement data;
            synchronized (this) {
                data = route(method, route, query, in, token);
            }
            if (data == NOT_FOUND) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such endpoint: " + method + " " + route).getBytes(StandardCharsets.UTF_8));
                return;
            }
            envelope.addProperty("code", CODE_OK);
            envelope.addProperty("message", "success");
            envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        } catch (ApiError e) {
            envelope.addProperty("code", e.code);
            envelope.addProperty("message", e.getMessage());
            envelope.add("data", JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            // unreadable JSON body or parameter
            envelope.addProperty("code", CODE_MESSAGE);
            envelope.addProperty("message", "请求参数错误");
            envelope.add("data", JsonNull.INSTANCE);
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static final JsonElement NOT_FOUND = new JsonPrimitive("not found");

    private JsonElement route(String method, String route, Map<String, String> q, JsonObject in, String token) throws ApiError {
        boolean get = "GET".equals(method);
        switch (route) {
            case "student/captcha":
                return get ? captcha(q.get("mobile")) : NOT_FOUND;
            case "student/login":
                return "POST".equals(method) ? login(in) : NOT_FOUND;
            case "student/agreement/list":
                return get ? agreementList() : NOT_FOUND;
            case "speech/warrant":
                return "POST".equals(method) ? warrant(in) : NOT_FOUND;
            default:
                break;
        }
        String phone = token == null ? null : tokens.get(token);
        if (phone == null) {
            throw new ApiError(CODE_TOKEN_INVALID, "登录信息已失效，请重新登录");
        }
        switch (route) {
            case "student/logout":
                tokens.remove(token);
                return null;
            case "student/android_version":
                return androidVersion(q.get("version"));
            case "student/member_user_info":
                if (get) {
                    return profile(member(phone));
                } else if ("POST".equals(method)) {
                    return createProfile(phone, in);
                } else if ("PATCH".equals(method)) {
                    return updateProfile(member(phone), in);
                }
                return NOT_FOUND;
            case "student/student_name/config":
                return englishNames(intParam(q.get("gender"), 0));
            case "student/resource/upload":
                return ossSts(phone);
            case "student/course":
                return courseInfo(q.get("courseId"));
            case "student/course/finish":
                if (get) {
                    Member m = member(phone);
                    return finishInfo(m, intParam(q.get("courseId"), m.courseId));
                }
                return "POST".equals(method) ? postFinish(member(phone), in) : NOT_FOUND;
            case "student/course/resource":
                return coursewareResource(intField(in, "coursewareId"), intField(in, "versionId"));
            case "student/resource/increment":
                return increment(intParam(q.get("coursewareId"), -1), intParam(q.get("versionId"), -1),
                        intParam(q.get("resourceVersion"), 0), intParam(q.get("lessonId"), -1));
            case "student/courseware":
                return coursewareTree();
            case "student/lesson/starting":
                return lessonStarting(member(phone), intParam(q.get("lessonId"), -1));
            case "student/member_coin_info":
                return coinInfo(member(phone));
            case "student/member_coin_record":
                return coinRecords(member(phone), intParam(q.get("searchType"), 1), intParam(q.get("page"), 1), intParam(q.get("size"), 20));
            default:
                return NOT_FOUND;
        }
    }

    // ------------------------------------------------------------------ login

    private JsonElement captcha(String mobile) throws ApiError {
        if (mobile == null || !PHONE.matcher(mobile).matches()) {
            throw new ApiError(CODE_MESSAGE, "手机号格式不正确");
        }
        Captcha c = new Captcha();
        c.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        c.expiresAt = System.currentTimeMillis() + config.get("captchaExpireSeconds").getAsLong() * 1000L;
        captchas.put(mobile, c);
        lastCodes.put(mobile, c.code);
        System.out.println("SMS to " + mobile + ": " + c.code);
        return null;
    }

    private JsonElement login(JsonObject in) throws ApiError {
        String phone = stringField(in, "phone");
        String code = stringField(in, "captcha");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            throw new ApiError(CODE_MESSAGE, "手机号格式不正确");
        }
        Captcha c = captchas.get(phone);
        if (c == null || code == null) {
            throw new ApiError(CODE_MESSAGE, "验证码错误");
        }
        if (System.currentTimeMillis() > c.expiresAt) {
            captchas.remove(phone);
            throw new ApiError(CODE_CAPTCHA_INVALID, "验证码已过期");
        }
        if (!c.code.equals(code)) {
            throw new ApiError(CODE_MESSAGE, "验证码错误");
        }
        captchas.remove(phone);
        // One device at a time: a new login ends the phone's earlier sessions.
        tokens.values().removeIf(phone::equals);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        out.addProperty("isNew", members.containsKey(phone) ? 0 : 1);
        return out;
    }

    private JsonElement agreementList() {
        JsonObject out = new JsonObject();
        out.add("agreements", absolute(agreements));
        return out;
    }

    private JsonElement androidVersion(String version) {
        JsonObject out = new JsonObject();
        boolean newer = compareVersions(latest.get("version").getAsString(), version == null ? "" : version) > 0;
        out.add("latest", newer ? absolute(latest) : JsonNull.INSTANCE);
        return out;
    }

    // ------------------------------------------------------------------ child profile

    private Member member(String phone) throws ApiError {
        Member m = members.get(phone);
        if (m == null) {
            throw new ApiError(CODE_MESSAGE, "请先完善孩子信息");
        }
        return m;
    }

    private JsonElement profile(Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("memberId", m.memberId);
        o.addProperty("courseId", m.courseId);
        o.addProperty("account", m.account);
        o.addProperty("username", m.username);
        o.addProperty("birthday", m.birthday);
        o.addProperty("avatar", m.avatar);
        o.addProperty("audioUrl", base() + nameAudioPath(m.username));
        o.addProperty("gender", m.gender);
        o.addProperty("balance", m.balance);
        boolean debug = false;
        for (JsonElement a : config.getAsJsonArray("debugAccounts")) {
            debug |= a.getAsString().equals(m.account);
        }
        o.addProperty("debug", debug ? 1 : 0);
        o.add("wantongConfig", config.get("wantongConfig").deepCopy());
        JsonObject speech = config.getAsJsonObject("xianshengConfig").deepCopy();
        speech.addProperty("url", base() + speech.get("url").getAsString());
        o.add("xianshengConfig", speech);
        return o;
    }

    private JsonElement createProfile(String phone, JsonObject in) throws ApiError {
        if (members.containsKey(phone)) {
            throw new ApiError(CODE_MESSAGE, "孩子信息已存在");
        }
        String username = stringField(in, "username");
        if (username == null || username.trim().isEmpty()) {
            throw new ApiError(CODE_MESSAGE, "请选择英文名");
        }
        Member m = new Member();
        m.memberId = nextMemberId++;
        m.courseId = config.get("defaultCourseId").getAsInt();
        m.account = phone;
        m.username = username;
        m.gender = intField(in, "gender");
        m.birthday = stringField(in, "birthday");
        // no avatar is kept as "" (as the app itself sends it)
        m.avatar = in.has("avatar") ? stringField(in, "avatar") : "";
        members.put(phone, m);
        return null;
    }

    private JsonElement updateProfile(Member m, JsonObject in) {
        String username = stringField(in, "username");
        if (username != null && !username.trim().isEmpty()) {
            m.username = username;
        }
        int gender = intField(in, "gender");
        if (gender == 1 || gender == 2) {
            m.gender = gender;
        }
        if (stringField(in, "birthday") != null) {
            m.birthday = stringField(in, "birthday");
        }
        if (stringField(in, "avatar") != null) {
            m.avatar = stringField(in, "avatar");
        }
        return null;
    }

    /** The name's audio from names.json, or a synthesized one for a name not in the list. */
    private String nameAudioPath(String username) {
        for (JsonElement e : names) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("username").getAsString().equalsIgnoreCase(username) && n.has("audioUrl")) {
                return n.get("audioUrl").getAsString();
            }
        }
        try {
            return "/files/names/" + java.net.URLEncoder.encode(username == null ? "" : username, "UTF-8").replace("+", "%20") + ".wav";
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Names of the gender (and unisex ones), grouped by first letter. */
    private JsonElement englishNames(int gender) {
        Map<String, JsonArray> groups = new TreeMap<>();
        for (JsonElement e : names) {
            JsonObject n = e.getAsJsonObject();
            int g = n.has("gender") ? n.get("gender").getAsInt() : 0;
            if (g != 0 && gender != 0 && g != gender) {
                continue;
            }
            String username = n.get("username").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("username", username);
            item.addProperty("audioUrl", base() + nameAudioPath(username));
            groups.computeIfAbsent(username.substring(0, 1).toUpperCase(Locale.ROOT), k -> new JsonArray()).add(item);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("type", g.getKey());
            o.add("items", g.getValue());
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("names", list);
        return out;
    }

    /**
     * Temporary upload credentials; the OSS client then PUTs to this server (the endpoint is an IP,
     * so the client puts to http://127.0.0.1:port/bucket/key).
     */
    private JsonElement ossSts(String phone) {
        JsonObject o = new JsonObject();
        String keyId = "STS." + randomHex(8);
        String securityToken = randomHex(32);
        String bucket = config.get("ossBucket").getAsString();
        String directory = "students/" + phone + "/";
        stsKeys.put(keyId, new String[]{securityToken, "/" + bucket + "/" + directory});
        o.addProperty("endpoint", base());
        o.addProperty("accessKeyId", keyId);
        o.addProperty("accessKeySecret", randomHex(16));
        o.addProperty("securityToken", securityToken);
        o.addProperty("bucket", bucket);
        o.addProperty("directory", directory);
        return o;
    }

    /**
     * Object upload from the OSS client (avatars), signed "OSS keyId:signature" with a key id and
     * security token this server handed out, into that key's bucket and directory (the signature
     * itself is not checked). The bytes are then served by GET at the same path.
     */
    private void putObject(HttpExchange ex, String path) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String keyId = auth != null && auth.startsWith("OSS ") && auth.indexOf(':') > 0 ? auth.substring(4, auth.indexOf(':')) : "";
        String[] issued = stsKeys.get(keyId);
        if (issued == null || !issued[0].equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))
                || !path.startsWith(issued[1]) || path.contains("..")) {
            send(ex, 403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>AccessDenied</Code>"
                    + "<Message>Not the key, token or directory handed out.</Message></Error>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        uploads.put(path, readAll(ex.getRequestBody()));
        ex.getResponseHeaders().set("ETag", "\"" + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT) + "\"");
        ex.sendResponseHeaders(200, -1);
    }

    // ------------------------------------------------------------------ course

    /** Fills the derived fields of the course tree and indexes the lessons in course order. */
    private void prepareCourses() throws IOException {
        for (JsonElement ce : courses) {
            JsonObject course = ce.getAsJsonObject();
            List<JsonObject> ordered = new ArrayList<>();
            for (JsonElement pe : course.getAsJsonArray("catalogs")) {
                JsonObject primary = pe.getAsJsonObject();
                primary.addProperty("parentCatalogId", 0);
                if (!primary.has("children")) {
                    continue;
                }
                for (JsonElement se : primary.getAsJsonArray("children")) {
                    JsonObject secondary = se.getAsJsonObject();
                    secondary.addProperty("parentCatalogId", primary.get("catalogId").getAsInt());
                    if (!secondary.has("lessons")) {
                        continue;
                    }
                    for (JsonElement le : secondary.getAsJsonArray("lessons")) {
                        JsonObject lesson = le.getAsJsonObject();
                        lesson.addProperty("catalogId", secondary.get("catalogId").getAsInt());
                        lesson.addProperty("resourcePath", "resource_" + lesson.get("coursewareId").getAsInt() + "_" + lesson.get("versionId").getAsInt() + "/");
                        ordered.add(lesson);
                        lessonsById.put(lesson.get("lessonId").getAsInt(), lesson);
                    }
                }
            }
            lessonsByCourse.put(course.get("courseId").getAsInt(), ordered);
        }
        // Sizes last: a generated zip reads its lesson from the index.
        for (JsonObject lesson : lessonsById.values()) {
            if (lesson.has("zipDownloadUrl")) {
                byte[] zip = fileBytes(lesson.get("zipDownloadUrl").getAsString());
                lesson.addProperty("zipSize", String.format(Locale.ROOT, "%.2fMB", (zip == null ? 0 : zip.length) / 1048576.0));
            }
        }
    }

    private JsonElement courseInfo(String courseId) {
        JsonArray list = new JsonArray();
        for (JsonElement ce : courses) {
            if (courseId == null || ce.getAsJsonObject().get("courseId").getAsString().equals(courseId)) {
                list.add(absolute(ce));
            }
        }
        JsonObject out = new JsonObject();
        out.add("courses", list);
        return out;
    }

    /** A lesson is unlocked when it is the course's first, finished, or follows a finished one. */
    private boolean isUnlocked(Member m, int lessonId) {
        for (List<JsonObject> lessons : lessonsByCourse.values()) {
            boolean previousFinished = true;
            for (JsonObject l : lessons) {
                int id = l.get("lessonId").getAsInt();
                if (id == lessonId) {
                    return previousFinished || m.finished.contains(id);
                }
                previousFinished = m.finished.contains(id);
            }
        }
        return false;
    }

    private JsonElement finishInfo(Member m, int courseId) throws ApiError {
        List<JsonObject> lessons = lessonsByCourse.get(courseId);
        if (lessons == null) {
            throw new ApiError(CODE_MESSAGE, "课程不存在");
        }
        JsonObject finish = new JsonObject();
        JsonObject enter = new JsonObject();
        JsonObject unlock = new JsonObject();
        JsonObject coins = new JsonObject();
        JsonObject next = null;
        boolean previousFinished = true;
        for (JsonObject l : lessons) {
            int id = l.get("lessonId").getAsInt();
            String key = String.valueOf(id);
            boolean done = m.finished.contains(id);
            unlock.addProperty(key, previousFinished || done);
            if (done) {
                finish.addProperty(key, true);
            }
            if (m.entered.contains(id)) {
                enter.addProperty(key, true);
            }
            if (m.lessonCoin.containsKey(id)) {
                coins.addProperty(key, m.lessonCoin.get(id));
            }
            if (!done && next == null) {
                next = l;
            }
            previousFinished = done;
        }
        if (next == null && !lessons.isEmpty()) {
            next = lessons.get(lessons.size() - 1);
        }
        JsonObject out = new JsonObject();
        out.add("finishLessons", finish);
        out.add("enterLessons", enter);
        out.add("unlockLessons", unlock);
        out.add("lessonCoin", coins);
        out.add("nextLesson", next == null ? JsonNull.INSTANCE : absolute(next));
        return out;
    }

    /** Marks the lesson finished; shells above the lesson's best so far go to the balance. */
    private JsonElement postFinish(Member m, JsonObject in) throws ApiError {
        int lessonId = intField(in, "lessonId");
        JsonObject lesson = lessonsById.get(lessonId);
        if (lesson == null) {
            throw new ApiError(CODE_MESSAGE, "课程不存在");
        }
        if (!isUnlocked(m, lessonId)) {
            throw new ApiError(CODE_MESSAGE, "课程还未解锁");
        }
        int coin = Math.max(0, intField(in, "coin"));
        int best = m.lessonCoin.containsKey(lessonId) ? m.lessonCoin.get(lessonId) : 0;
        m.finished.add(lessonId);
        m.lessonCoin.put(lessonId, Math.max(best, coin));
        int gained = coin - best;
        if (gained > 0) {
            m.balance += gained;
            m.totalAccess += gained;
            JsonObject record = new JsonObject();
            record.addProperty("description", "完成课程《" + lesson.get("lessonName").getAsString() + "》");
            record.addProperty("amount", gained);
            record.addProperty("createTime", System.currentTimeMillis() / 1000L);
            m.records.add(0, record);
        }
        return null;
    }

    private JsonElement lessonStarting(Member m, int lessonId) throws ApiError {
        if (!lessonsById.containsKey(lessonId)) {
            throw new ApiError(CODE_MESSAGE, "课程不存在");
        }
        if (!isUnlocked(m, lessonId)) {
            throw new ApiError(CODE_MESSAGE, "课程还未解锁");
        }
        m.entered.add(lessonId);
        return null;
    }

    private JsonObject lessonOf(int coursewareId, int lessonId) {
        if (lessonId > 0 && lessonsById.containsKey(lessonId)) {
            return lessonsById.get(lessonId);
        }
        for (JsonObject l : lessonsById.values()) {
            if (l.get("coursewareId").getAsInt() == coursewareId) {
                return l;
            }
        }
        return null;
    }

    private JsonElement coursewareResource(int coursewareId, int versionId) throws ApiError {
        JsonObject lesson = lessonOf(coursewareId, -1);
        if (lesson == null || lesson.get("versionId").getAsInt() != versionId) {
            throw new ApiError(CODE_MESSAGE, "课件不存在");
        }
        JsonObject o = new JsonObject();
        o.add("zipDownloadUrl", lesson.has("zipDownloadUrl") ? absolute(lesson.get("zipDownloadUrl")) : JsonNull.INSTANCE);
        o.add("zipSize", lesson.has("zipSize") ? lesson.get("zipSize") : JsonNull.INSTANCE);
        o.addProperty("resourcePath", lesson.get("resourcePath").getAsString());
        o.add("pages", new JsonArray());
        return o;
    }

    /**
     * A newer version of the courseware means the app's course data is stale (120405); an older
     * resourceVersion gets the URL of an increment zip; an up-to-date one gets an empty resource.
     */
    private JsonElement increment(int coursewareId, int versionId, int resourceVersion, int lessonId) throws ApiError {
        JsonObject lesson = lessonOf(coursewareId, lessonId);
        if (lesson == null || lesson.get("coursewareId").getAsInt() != coursewareId) {
            throw new ApiError(CODE_MESSAGE, "课件不存在");
        }
        int currentVersion = lesson.get("versionId").getAsInt();
        if (versionId != currentVersion) {
            throw new ApiError(CODE_COURSE_UPDATE, "课程已更新，请重新进入");
        }
        int current = lesson.get("resourceVersion").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("resourceVersion", current);
        o.addProperty("resourcePath", lesson.get("resourcePath").getAsString());
        o.addProperty("resource", resourceVersion < current
                ? base() + "/files/lessons/resource_" + coursewareId + "_" + currentVersion + "_r" + current + ".zip" : "");
        return o;
    }

    /** Preview tree: primary catalogs → secondary catalogs → one courseware per lesson. */
    private JsonElement coursewareTree() {
        JsonArray catalogs = new JsonArray();
        for (JsonElement ce : courses) {
            for (JsonElement pe : ce.getAsJsonObject().getAsJsonArray("catalogs")) {
                JsonObject primary = pe.getAsJsonObject();
                JsonObject p = new JsonObject();
                p.add("catalogId", primary.get("catalogId"));
                p.addProperty("parentId", 0);
                p.add("catalogName", primary.get("catalogName"));
                JsonArray children = new JsonArray();
                if (primary.has("children")) {
                    for (JsonElement se : primary.getAsJsonArray("children")) {
                        JsonObject secondary = se.getAsJsonObject();
                        JsonObject s = new JsonObject();
                        s.add("catalogId", secondary.get("catalogId"));
                        s.add("parentId", primary.get("catalogId"));
                        s.add("catalogName", secondary.get("catalogName"));
                        JsonArray coursewares = new JsonArray();
                        if (secondary.has("lessons")) {
                            for (JsonElement le : secondary.getAsJsonArray("lessons")) {
                                JsonObject l = le.getAsJsonObject();
                                JsonObject v = new JsonObject();
                                v.add("coursewareId", l.get("coursewareId"));
                                v.add("versionId", l.get("versionId"));
                                v.add("resourceVersion", l.get("resourceVersion"));
                                v.add("zipUrl", l.has("zipDownloadUrl") ? absolute(l.get("zipDownloadUrl")) : JsonNull.INSTANCE);
                                v.add("zipSize", l.has("zipSize") ? l.get("zipSize") : JsonNull.INSTANCE);
                                v.add("versionCode", l.get("versionId"));
                                JsonArray versions = new JsonArray();
                                versions.add(v);
                                JsonObject cw = new JsonObject();
                                cw.add("coursewareName", l.get("lessonName"));
                                cw.add("coursewareEnglishName", l.get("lessonEnglishName"));
                                cw.add("version", versions);
                                coursewares.add(cw);
                            }
                        }
                        s.add("courseware", coursewares);
                        children.add(s);
                    }
                }
                p.add("children", children);
                catalogs.add(p);
            }
        }
        JsonObject out = new JsonObject();
        out.add("catalogs", catalogs);
        return out;
    }

    // ------------------------------------------------------------------ shells

    private JsonElement coinInfo(Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.memberId);
        o.addProperty("memberId", m.memberId);
        o.addProperty("totalAccess", m.totalAccess);
        o.addProperty("totalConsume", m.totalConsume);
        o.addProperty("balance", m.balance);
        return o;
    }

    /** searchType 1 = shells gained, 2 = shells spent; newest first, page from 1. */
    private JsonElement coinRecords(Member m, int searchType, int page, int size) {
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject r : m.records) {
            int amount = r.get("amount").getAsInt();
            if (searchType == 2 ? amount < 0 : amount > 0) {
                matching.add(r);
            }
        }
        page = Math.max(1, page);
        size = Math.max(1, size);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < matching.size() && i < page * size; i++) {
            data.add(matching.get(i).deepCopy());
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("total", matching.size());
        out.addProperty("page", page);
        out.addProperty("size", size);
        return out;
    }

    // ------------------------------------------------------------------ speech warrants

    /**
     * The speech vendor's warrant server: a request signed (hex SHA-1 of appid, timestamp,
     * user_client_ip, user_id and the secret) with the xianshengConfig secret handed out gets a
     * warrant, kept here with its expiry (Unix seconds); any other is refused.
     */
    private JsonElement warrant(JsonObject in) throws ApiError {
        warrantRequests.add(in.toString());
        JsonObject speech = config.getAsJsonObject("xianshengConfig");
        String appId = speech.get("appId").getAsString();
        String sign = sha1Hex(stringField(in, "appid") + stringField(in, "timestamp") + stringField(in, "user_client_ip")
                + stringField(in, "user_id") + speech.get("appSecret").getAsString());
        if (!appId.equals(stringField(in, "appid")) || !sign.equals(stringField(in, "request_sign"))) {
            throw new ApiError(CODE_MESSAGE, "签名错误");
        }
        long expireAt = System.currentTimeMillis() / 1000 + (expireNextWarrant ? 0 : config.get("warrantSeconds").getAsLong());
        expireNextWarrant = false;
        String warrantId = randomHex(16);
        warrants.put(warrantId, expireAt);
        JsonObject o = new JsonObject();
        o.addProperty("warrant_id", warrantId);
        o.addProperty("expire_at", String.valueOf(expireAt));
        return o;
    }

    /** The bodies of the warrant requests received, oldest first (for tests). */
    public synchronized List<String> warrantRequests() {
        return new ArrayList<>(warrantRequests);
    }

    /** The warrants issued: id → expiry in Unix seconds (for tests). */
    public synchronized Map<String, Long> warrants() {
        return new LinkedHashMap<>(warrants);
    }

    /** The next warrant issued expires at once, as if its warrantSeconds had passed (for tests). */
    public synchronized void expireNextWarrant() {
        expireNextWarrant = true;
    }

    /** The vendor gives the app a new secret: profiles fetched from now on carry it (for tests). */
    public synchronized void renewSpeechSecret() {
        config.getAsJsonObject("xianshengConfig").addProperty("appSecret", randomHex(16));
    }

    private static String sha1Hex(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format(Locale.ROOT, "%02x", x & 0xff));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ files

    private void handleFile(HttpExchange ex, String path) throws IOException {
        synchronized (filesGate) {
            while (path.startsWith("/files/lessons/") && lessonFiles.equals("held")) {
                try {
                    filesGate.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (path.startsWith("/files/lessons/") && lessonFiles.equals("refused")) {
                ex.sendResponseHeaders(503, -1);
                return;
            }
        }
        byte[] bytes = fileBytes(path);
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        h.set("Content-Type", contentType(path));
        long start = 0;
        long end = bytes.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring("bytes=".length()).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    start = Math.max(0, bytes.length - Long.parseLong(spec.substring(1)));
                } else {
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
                    }
                }
                if (start >= bytes.length || start > end) {
                    h.set("Content-Range", "bytes */" + bytes.length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                h.set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            } catch (NumberFormatException ignored) {
                start = 0;
                end = bytes.length - 1;
            }
        }
        long length = end - start + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            h.set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, (int) start, (int) length);
        }
    }

    /** The bytes behind a /files/ path: a file in data/, an upload, or generated content. */
    private byte[] fileBytes(String path) throws IOException {
        if (path.contains("..")) {
            return null;
        }
        if (uploads.containsKey(path)) {
            return uploads.get(path);
        }
        if (!path.startsWith("/files/")) {
            return null;
        }
        File f = new File(dataDir, path.substring(1));
        if (f.isFile()) {
            return Files.readAllBytes(f.toPath());
        }
        byte[] cached = generated.get(path);
        if (cached != null) {
            return cached;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] made = null;
        Matcher zip = LESSON_ZIP.matcher(name);
        if (path.startsWith("/files/lessons/") && zip.matches()) {
            made = lessonZip(Integer.parseInt(zip.group(1)), Integer.parseInt(zip.group(2)), zip.group(3) == null ? -1 : Integer.parseInt(zip.group(3)));
        } else if (name.endsWith(".wav")) {
            made = toneWav(URLDecoder.decode(name, "UTF-8"));
        } else if (path.startsWith("/files/images/") && name.endsWith(".png")) {
            made = png(name);
        }
        if (made != null) {
            generated.put(path, made);
        }
        return made;
    }

    /** A lesson package: index.html, manifest.json and a sound, at the zip's root. */
    private byte[] lessonZip(int coursewareId, int versionId, int increment) throws IOException {
        JsonObject lesson = lessonOf(coursewareId, -1);
        String lessonName = lesson == null ? "Courseware " + coursewareId : lesson.get("lessonName").getAsString();
        String englishName = lesson == null ? "Courseware " + coursewareId : lesson.get("lessonEnglishName").getAsString();
        int resourceVersion = increment >= 0 ? increment : lesson == null ? 1 : lesson.get("resourceVersion").getAsInt();
        JsonObject manifest = new JsonObject();
        manifest.addProperty("coursewareId", coursewareId);
        manifest.addProperty("versionId", versionId);
        manifest.addProperty("resourceVersion", resourceVersion);
        manifest.addProperty("lessonName", lessonName);
        manifest.addProperty("increment", increment >= 0);
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + englishName + "</title></head>\n"
                + "<body><h1>" + englishName + "</h1><p>" + lessonName + "</p><p>courseware " + coursewareId
                + ", version " + versionId + ", resource " + resourceVersion + "</p></body></html>\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            putEntry(zip, "index.html", html.getBytes(StandardCharsets.UTF_8));
            putEntry(zip, "manifest.json", gson.toJson(manifest).getBytes(StandardCharsets.UTF_8));
            if (increment < 0) {
                putEntry(zip, "word.wav", toneWav(englishName));
            }
        }
        return bytes.toByteArray();
    }

    private static void putEntry(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(ZIP_TIME);
        if (name.endsWith(".wav")) {
            // media is stored as is, as in real lesson packages
            CRC32 crc = new CRC32();
            crc.update(content);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(content.length);
            entry.setCrc(crc.getValue());
        }
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }

    /** 0.6 s of a sine tone (16 kHz, 16-bit mono), its pitch taken from the text. */
    private static byte[] toneWav(String text) {
        int rate = 16000;
        int samples = rate * 6 / 10;
        double freq = 330 + Math.floorMod(text.hashCode(), 440);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int dataLength = samples * 2;
        writeAscii(out, "RIFF");
        writeLe(out, 36 + dataLength, 4);
        writeAscii(out, "WAVEfmt ");
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, 1, 2);
        writeLe(out, rate, 4);
        writeLe(out, rate * 2, 4);
        writeLe(out, 2, 2);
        writeLe(out, 16, 2);
        writeAscii(out, "data");
        writeLe(out, dataLength, 4);
        for (int i = 0; i < samples; i++) {
            double fade = Math.min(1.0, Math.min(i, samples - i) / (rate * 0.02));
            writeLe(out, (int) (Math.sin(2 * Math.PI * freq * i / rate) * 12000 * fade), 2);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    /** A small picture in a colour taken from the file name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(192, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = Color.getHSBColor(Math.floorMod(name.hashCode(), 360) / 360f, 0.45f, 0.9f);
        g.setColor(color);
        g.fillRect(0, 0, 192, 128);
        g.setColor(color.darker());
        g.fillOval(56, 24, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (p.endsWith(".zip")) {
            return "application/zip";
        } else if (p.endsWith(".wav")) {
            return "audio/wav";
        } else if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject readJson(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** A copy in which every "/files/..." string is made absolute with this server's host:port. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    o.add(entry.getKey(), absolute(entry.getValue()));
                }
            }
            return o;
        } else if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                a.add(absolute(item));
            }
            return a;
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) {
            return new JsonPrimitive(base() + e.getAsString());
        }
        return e.deepCopy();
    }

    private static String stringField(JsonObject in, String name) {
        JsonElement e = in.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int intField(JsonObject in, String name) {
        JsonElement e = in.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static int intParam(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** Compares dotted versions numerically ("1.0.10" > "1.0.9"); missing parts count as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? intParam(x[i], 0) : 0, i < y.length ? intParam(y[i], 0) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format(Locale.ROOT, "%02x", x & 0xff));
        }
        return s.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
