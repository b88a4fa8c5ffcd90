// Stand-in for the picture-book SDK's cloud (the hosts UrlGenerator names: ".../api-client/" and
// the recognition hosts ".../api-brs/", "api-high-brs", "api-mix-brs", "api-card-brs"), not the
// real service: a small working replacement on 127.0.0.1 that keeps its state in memory and computes
// its answers from the requests. The SDK reaches it through UrlGenerator.setCustomHost. The licence
// endpoint (login/license) always refuses. The books and word cards it holds come from
// stubs/sdkcloud/data (books.json, cards.json, files/); the device parameters and the product's
// functions and skills from cloud.json. recognize compares the uploaded frame, shrunk to a grey
// grid, with each page image it holds and answers the closest one under a threshold.
package sdkcloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class SdkCloudServer {
    /** Side of the grey grid frames and page images are compared on. */
    private static final int GRID = 16;
    /** Fixed zip entry time, so a resource zip has the same bytes on every request (Range resume). */
    private static final long ZIP_TIME = 1700000000000L;

    private final File dataDir;
    private final JsonObject cloud;
    private final JsonArray books;
    private final JsonArray groups;
    private final HttpServer server;
    private final ExecutorService executor;
    /** Grey grid of every page image and word card, by "book:<bookId>:<pageId>" / "card:<groupId>:<cardPageId>". */
    private final Map<String, int[]> grids = new LinkedHashMap<>();

    // state
    private final List<String> licenceRequests = new ArrayList<>();
    private final List<String> recognizeRequests = new ArrayList<>();
    private final List<String> readRecords = new ArrayList<>();
    private final List<String> trajectories = new ArrayList<>();
    private final Map<String, Integer> zipRequests = new HashMap<>();
    private final List<String> zipRanges = new ArrayList<>();
    private boolean zipsRefused;

    private SdkCloudServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        cloud = readJson("cloud.json");
        books = readJson("books.json").getAsJsonArray("books");
        groups = readJson("cards.json").getAsJsonArray("groups");
        for (JsonElement b : books) {
            for (JsonElement p : b.getAsJsonObject().getAsJsonArray("pages")) {
                grids.put("book:" + b.getAsJsonObject().get("bookId").getAsInt() + ":" + p.getAsJsonObject().get("pageId").getAsInt(),
                        grid(ImageIO.read(file(p.getAsJsonObject().get("image").getAsString()))));
            }
        }
        for (JsonElement g : groups) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("cards")) {
                grids.put("card:" + g.getAsJsonObject().get("groupId").getAsInt() + ":" + c.getAsJsonObject().get("cardPageId").getAsInt(),
                        grid(ImageIO.read(file(c.getAsJsonObject().get("image").getAsString()))));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-cloud-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1 at the given port (0 = any free port). */
    public static SdkCloudServer start(int port, File dataDir) throws IOException {
        SdkCloudServer cloud = new SdkCloudServer(port, dataDir);
        cloud.server.start();
        return cloud;
    }

    /** Start command: java sdkcloud.SdkCloudServer [port [dataDir]] (defaults 8091, stubs/sdkcloud/data). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        File dir = new File(args.length > 1 ? args[1] : "stubs/sdkcloud/data");
        SdkCloudServer cloud = start(port, dir);
        System.out.println("SDK cloud stand-in: host " + cloud.host() + " (data " + dir.getAbsolutePath() + ")");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The host to give UrlGenerator.setCustomHost. */
    public String host() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The vendor's console puts this device on another product of cloud.json (for tests). */
    public synchronized void selectProduct(String product) {
        cloud.addProperty("product", product);
    }

    /** The query strings of the licence requests received (for tests). */
    public synchronized List<String> licenceRequests() {
        return new ArrayList<>(licenceRequests);
    }

    /** What each recognize answered: "<host> book:<bookId>:<pageId>", "<host> card:<groupId>:<cardPageId>" or "<host> none" (for tests). */
    public synchronized List<String> recognizeRequests() {
        return new ArrayList<>(recognizeRequests);
    }

    /** The file host answers resource zips with 503, as when it is down (for tests). */
    public synchronized void refuseZips(boolean refused) {
        zipsRefused = refused;
    }

    /** The Range header of each resource zip request, "-" for none (for tests). */
    public synchronized List<String> zipRanges() {
        return new ArrayList<>(zipRanges);
    }

    /** How many requests (Range parts included) each resource zip got (for tests). */
    public synchronized int zipRequests(String name) {
        Integer n = zipRequests.get(name);
        return n == null ? 0 : n;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            if (path.startsWith("/api-client/")) {
                JsonObject answer = client(ex, path.substring("/api-client/".length()));
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/recognize") && "POST".equals(ex.getRequestMethod())) {
                JsonObject answer = recognize(ex, path.substring(1, path.length() - "/recognize".length()));
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                file(ex, path.substring("/files/".length()));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject client(HttpExchange ex, String route) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        JsonObject product = cloud.getAsJsonObject("products").getAsJsonObject(cloud.get("product").getAsString());
        if (route.equals("login/license")) {
            licenceRequests.add(ex.getRequestURI().getRawQuery());
            // The licence server refuses every licence: it hands out none.
            if (q.get("license") == null || q.get("appCode") == null) {
                return envelope(301, "license and appCode are required", null);
            }
            return envelope(309, "license " + q.get("license") + " is not authorized for this device", null);
        } else if (route.equals("device/deviceConfigParameters")) {
            return envelope(0, "ok", cloud.get("deviceParams"));
        } else if (route.equals("device/edgeconfig")) {
            JsonObject edge = new JsonObject();
            edge.addProperty("huibenUrl", "http://127.0.0.1:" + getPort() + cloud.get("huibenUrl").getAsString() + "?openId=" + q.get("openId"));
            return envelope(0, "ok", edge);
        } else if (route.equals("app/listProductFunction")) {
            return envelope(0, "ok", product.get("functions"));
        } else if (route.equals("app/listProductSkill")) {
            return envelope(0, "ok", product.get("skills"));
        } else if (route.equals("card/listCardGroup")) {
            JsonArray list = new JsonArray();
            for (JsonElement g : groups) {
                JsonObject o = new JsonObject();
                o.addProperty("groupId", g.getAsJsonObject().get("groupId").getAsInt());
                list.add(o);
            }
            return envelope(0, "ok", list);
        } else if (route.startsWith("book/query/")) {
            JsonObject book = find(books, "securityId", route.substring("book/query/".length()));
            return book == null ? envelope(404, "no such book", null) : envelope(0, "ok", bookInfo(book));
        } else if (route.startsWith("card/query/")) {
            JsonObject group = find(groups, "groupId", route.substring("card/query/".length()));
            if (group == null) {
                return envelope(404, "no such card group", null);
            }
            JsonObject o = new JsonObject();
            o.addProperty("groupId", group.get("groupId").getAsInt());
            o.addProperty("timestamp", group.get("timestamp").getAsLong());
            o.addProperty("resourceDownloadURL", filesUrl("card_" + group.get("groupId").getAsInt() + ".zip"));
            return envelope(0, "ok", o);
        } else if (route.equals("record/book")) {
            readRecords.add(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            return envelope(0, "ok", null);
        } else if (route.equals("report/trajectory")) {
            trajectories.add(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            return envelope(0, "ok", new JsonPrimitive(String.valueOf(trajectories.size())));
        }
        return envelope(404, "unknown route " + route, null);
    }

    private JsonObject bookInfo(JsonObject book) {
        JsonObject o = new JsonObject();
        int id = book.get("bookId").getAsInt();
        o.addProperty("bookId", id);
        o.addProperty("id", id);
        o.addProperty("securityId", book.get("securityId").getAsString());
        o.addProperty("name", book.get("name").getAsString());
        o.addProperty("author", book.get("author").getAsString());
        o.addProperty("description", book.get("description").getAsString());
        o.addProperty("coverImage", filesUrl(book.get("cover").getAsString()));
        o.addProperty("thumbnailCoverImage", filesUrl(book.get("cover").getAsString()));
        o.addProperty("totalPage", book.getAsJsonArray("pages").size());
        o.addProperty("timestamp", book.get("timestamp").getAsLong());
        o.addProperty("resourceDownloadURL", filesUrl("book_" + id + ".zip"));
        return o;
    }

    /**
     * Multipart form: the "image" part (a JPEG of the camera frame) and the SDK's parameters. In card
     * mode (api-card-brs) only the cards of the group sent as bookId are compared.
     */
    private JsonObject recognize(HttpExchange ex, String host) throws IOException {
        long start = System.currentTimeMillis();
        Map<String, byte[]> form = multipart(ex);
        BufferedImage frame = ImageIO.read(new ByteArrayInputStream(form.get("image")));
        String prefix = host.equals("api-card-brs") ? "card:" + text(form, "bookId") + ":" : "book:";
        String best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (frame != null) {
            int[] g = grid(frame);
            for (Map.Entry<String, int[]> e : grids.entrySet()) {
                int d = diff(g, e.getValue());
                if (e.getKey().startsWith(prefix) && d < bestDiff) {
                    best = e.getKey();
                    bestDiff = d;
                }
            }
        }
        JsonObject brs = new JsonObject();
        if (best == null || bestDiff > cloud.get("matchThreshold").getAsInt()) {
            best = null;
            brs.addProperty("code", 10007);
            brs.addProperty("msg", "no page matched");
        } else {
            String[] key = best.split(":");
            brs.addProperty("code", 0);
            brs.addProperty("msg", "ok");
            brs.add("data", key[0].equals("book") ? bookPage(Integer.parseInt(key[1]), Integer.parseInt(key[2]))
                    : cardPage(Integer.parseInt(key[1]), Integer.parseInt(key[2])));
            JsonObject data = brs.getAsJsonObject("data");
            data.addProperty("algContext", text(form, "algContext"));
            JsonObject performance = new JsonObject();
            performance.addProperty("recognitionTotal", System.currentTimeMillis() - start);
            data.add("performance", performance);
        }
        JsonObject rec = new JsonObject();
        rec.add("brs", brs);
        // index 2 or 3 asks for the fingertip too: this stand-in sees none.
        String index = text(form, "index");
        if ("2".equals(index) || "3".equals(index)) {
            JsonObject fds = new JsonObject();
            fds.addProperty("code", 200);
            fds.addProperty("msg", "no fingertip");
            fds.addProperty("state", 0);
            rec.add("fds", fds);
        }
        synchronized (this) {
            recognizeRequests.add(host + " " + (best == null ? "none" : best));
        }
        return envelope(0, "ok", rec);
    }

    private JsonObject bookPage(int bookId, int pageId) {
        JsonObject book = find(books, "bookId", String.valueOf(bookId));
        JsonObject page = find(book.getAsJsonArray("pages"), "pageId", String.valueOf(pageId));
        JsonObject data = new JsonObject();
        JsonObject p = new JsonObject();
        p.addProperty("pageId", pageId);
        p.addProperty("type", page.get("type").getAsInt());
        p.addProperty("bookId", bookId);
        p.addProperty("pagination", String.valueOf(indexOf(book.getAsJsonArray("pages"), page) + 1));
        p.addProperty("physicalIndex", indexOf(book.getAsJsonArray("pages"), page));
        data.add("page", p);
        JsonObject b = new JsonObject();
        b.addProperty("securityId", book.get("securityId").getAsString());
        b.addProperty("bookId", bookId);
        b.addProperty("bookName", book.get("name").getAsString());
        b.addProperty("author", book.get("author").getAsString());
        b.addProperty("description", book.get("description").getAsString());
        b.addProperty("thumbnailCoverImage", filesUrl(book.get("cover").getAsString()));
        data.add("book", b);
        data.add("similarBooks", new JsonArray());
        data.addProperty("baseBookId", bookId);
        return data;
    }

    private JsonObject cardPage(int groupId, int cardPageId) {
        JsonObject group = find(groups, "groupId", String.valueOf(groupId));
        JsonObject card = find(group.getAsJsonArray("cards"), "cardPageId", String.valueOf(cardPageId));
        JsonObject data = new JsonObject();
        JsonObject p = new JsonObject();
        p.addProperty("pageId", cardPageId);
        p.addProperty("type", 5);
        p.addProperty("bookId", groupId);
        data.add("page", p);
        JsonObject b = new JsonObject();
        b.addProperty("bookId", groupId);
        b.addProperty("bookName", card.get("word").getAsString());
        b.addProperty("thumbnailCoverImage", filesUrl(card.get("image").getAsString()));
        data.add("book", b);
        data.addProperty("baseBookId", groupId);
        return data;
    }

    // ------------------------------------------------------------------ files

    private void file(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        if (name.endsWith(".zip")) {
            synchronized (this) {
                String range = ex.getRequestHeaders().getFirst("Range");
                zipRanges.add(range == null ? "-" : range);
                if (zipsRefused) {
                    send(ex, 503, "text/plain; charset=utf-8", "file host down".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        if (name.startsWith("book_") && name.endsWith(".zip")) {
            synchronized (this) {
                zipRequests.merge(name, 1, Integer::sum);
            }
            JsonObject book = find(books, "bookId", name.substring("book_".length(), name.length() - 4));
            bytes = book == null ? null : bookZip(book);
        } else if (name.startsWith("card_") && name.endsWith(".zip")) {
            synchronized (this) {
                zipRequests.merge(name, 1, Integer::sum);
            }
            JsonObject group = find(groups, "groupId", name.substring("card_".length(), name.length() - 4));
            bytes = group == null ? null : cardZip(group);
        } else {
            bytes = name.contains("..") || !file(name).isFile() ? null : Files.readAllBytes(file(name).toPath());
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        h.set("Content-Type", name.endsWith(".zip") ? "application/zip" : name.endsWith(".png") ? "image/png" : "audio/wav");
        long from = 0;
        long to = bytes.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring("bytes=".length()).trim();
            int dash = spec.indexOf('-');
            from = dash == 0 ? Math.max(0, bytes.length - Long.parseLong(spec.substring(1))) : Long.parseLong(spec.substring(0, dash));
            if (dash > 0 && dash < spec.length() - 1) {
                to = Math.min(to, Long.parseLong(spec.substring(dash + 1)));
            }
            if (from >= bytes.length || from > to) {
                h.set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        long length = to - from + 1;
        ex.sendResponseHeaders(status, length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, (int) from, (int) length);
        }
    }

    /** <bookId>/audio.json (each page's voice), <bookId>/finger/finger.json (hot spots) and the audio files. */
    private byte[] bookZip(JsonObject book) throws IOException {
        int id = book.get("bookId").getAsInt();
        Map<String, byte[]> entries = new LinkedHashMap<>();
        JsonArray pages = new JsonArray();
        JsonArray fingerPages = new JsonArray();
        for (JsonElement e : book.getAsJsonArray("pages")) {
            JsonObject page = e.getAsJsonObject();
            JsonObject p = voice(page.get("audio").getAsString(), id, entries);
            p.addProperty("pageId", page.get("pageId").getAsInt());
            pages.add(p);
            JsonArray frames = new JsonArray();
            if (page.has("frames")) {
                for (JsonElement f : page.getAsJsonArray("frames")) {
                    JsonObject frame = new JsonObject();
                    frame.addProperty("frameId", f.getAsJsonObject().get("frameId").getAsInt());
                    frame.add("audios", voice(f.getAsJsonObject().get("audio").getAsString(), id, entries));
                    JsonObject position = new JsonObject();
                    position.addProperty("shapeType", 1);
                    JsonArray shape = new JsonArray();
                    for (JsonElement xy : f.getAsJsonObject().getAsJsonArray("shape")) {
                        JsonObject point = new JsonObject();
                        point.add("x", xy.getAsJsonArray().get(0));
                        point.add("y", xy.getAsJsonArray().get(1));
                        shape.add(point);
                    }
                    position.add("shape", shape);
                    frame.add("position", position);
                    frames.add(frame);
                }
            }
            JsonObject fp = new JsonObject();
            fp.addProperty("pageId", page.get("pageId").getAsInt());
            fp.add("frames", frames);
            fingerPages.add(fp);
        }
        JsonObject audio = new JsonObject();
        audio.addProperty("timestame", book.get("timestamp").getAsLong());
        audio.add("pages", pages);
        JsonObject finger = new JsonObject();
        finger.addProperty("timestamp", book.get("timestamp").getAsLong());
        finger.add("pages", fingerPages);
        entries.put(id + "/audio.json", audio.toString().getBytes(StandardCharsets.UTF_8));
        entries.put(id + "/finger/finger.json", finger.toString().getBytes(StandardCharsets.UTF_8));
        return zip(entries);
    }

    /** <groupId>/audio.json (each card's word, by cardPageId) and the audio files. */
    private byte[] cardZip(JsonObject group) throws IOException {
        int id = group.get("groupId").getAsInt();
        Map<String, byte[]> entries = new LinkedHashMap<>();
        JsonArray images = new JsonArray();
        for (JsonElement e : group.getAsJsonArray("cards")) {
            JsonObject card = e.getAsJsonObject();
            JsonObject c = voice(card.get("audio").getAsString(), id, entries);
            c.addProperty("cardPageId", card.get("cardPageId").getAsInt());
            images.add(c);
        }
        JsonObject audio = new JsonObject();
        audio.addProperty("timestame", group.get("timestamp").getAsLong());
        audio.add("images", images);
        entries.put(id + "/audio.json", audio.toString().getBytes(StandardCharsets.UTF_8));
        return zip(entries);
    }

    /** An audios bean with the one voice file, which goes into the zip beside audio.json. */
    private JsonObject voice(String audioFile, int id, Map<String, byte[]> entries) throws IOException {
        String fileName = new File(audioFile).getName();
        entries.put(id + "/" + fileName, Files.readAllBytes(file(audioFile).toPath()));
        JsonObject v = new JsonObject();
        v.addProperty("fileName", fileName);
        v.addProperty("loop", 0);
        v.addProperty("startAt", 0);
        JsonArray voice = new JsonArray();
        voice.add(v);
        JsonObject audios = new JsonObject();
        audios.add("voice", voice);
        return audios;
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(ZIP_TIME);
                zip.putNextEntry(entry);
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    /** Mean grey level of each cell of a GRID x GRID grid over the image. */
    private static int[] grid(BufferedImage image) {
        int[] sum = new int[GRID * GRID];
        int[] count = new int[GRID * GRID];
        int w = image.getWidth();
        int h = image.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                int grey = (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
                int cell = (y * GRID / h) * GRID + x * GRID / w;
                sum[cell] += grey;
                count[cell]++;
            }
        }
        for (int i = 0; i < sum.length; i++) {
            sum[i] = count[i] == 0 ? 0 : sum[i] / count[i];
        }
        return sum;
    }

    private static int diff(int[] a, int[] b) {
        long d = 0;
        for (int i = 0; i < a.length; i++) {
            d += Math.abs(a[i] - b[i]);
        }
        return (int) (d / a.length);
    }

    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        Map<String, byte[]> parts = new HashMap<>();
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + "boundary=".length())).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headersStart = at + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            int dataStart = headersEnd + 4;
            byte[] data = new byte[next - 2 - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            parts.put(name, data);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] v = form.get(name);
        return v == null ? null : new String(v, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int indexOf(JsonArray list, JsonObject item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    private String filesUrl(String name) {
        return "http://127.0.0.1:" + getPort() + "/files/" + name;
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private File file(String name) {
        return new File(new File(dataDir, "files"), name);
    }

    private JsonObject readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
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
