/*
 * Serves every request of one HTTPS MockWebServer through route(), which picks a handler by the
 * path: signed API calls go to api(), WebSocket upgrades to webSocket(), then the static site
 * files, the album page and avatars, and requests naming the bucket or the storage host go to the
 * object store in CloudState; a bad number in the path gives 404 and any other exception gives
 * 500. An API call counts only when the MD5 of its values, sorted by key, matches the signature
 * suffix. It is then looked up as "METHOD path" in the anonymous or the per-user call table, and
 * its result or CloudState.Fail is wrapped in the JSON envelope of e, m and d. Open WebSockets are
 * kept per album id, so photo changes reported by CloudState and the control messages reach each
 * client of that album. start() hands the listening address to CloudState, and failNext() makes
 * chosen endpoints answer 503 a set number of times.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the app's cloud server, written for this project: the signed HTTP API under /rest/v4, the
 * WebSocket of album status messages, the static files of the OSS site (/snaphoto/*.json and the APK), the
 * object storage of uploads (see ObjectStore), the album web page and avatars. Listens on 127.0.0.1 only, over HTTPS.
 *
 * Run: main(port, dataFolder) or system properties godson.server.port (8420) and godson.server.data
 * (stubs/server/data). Tests: new CloudServer(dataFolder), start(0), then state(), the push and control
 * methods below, stop().
 */
public final class CloudServer {
    public static final String WEBSOCKET_PATH = "/rest/v4/cloud/websocket";
    private static final char[] TLS_PASSWORD = "godson".toCharArray();
    /** The object storage's host name: the OSS SDK takes no IP address in an https endpoint. */
    private static final String STORAGE_HOST = "localhost";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> UNSIGNED_FORM_FIELDS = Set.of("json", "serialNum", "fileNames");
    private static final Map<String, List<String>> GET_PARAMS = Map.of(
        "/rest/v4/cloud/album/info", List.of("a"),
        "/rest/v4/cloud/auth/type", List.of("a"),
        "/rest/v4/cloud/sep/info", List.of("a", "s"),
        "/rest/v4/snaphoto/seperates", List.of("a"),
        "/rest/v4/cloud/photo/upload/auth", List.of("a", "t"),
        "/rest/v4/snaphoto/user/info", List.of(),
        "/rest/v4/snaphoto/adapt/info", List.of(),
        "/rest/v4/snaphoto/user/setting", List.of());

    private final MockWebServer http = new MockWebServer();
    private final Path dataDir;
    private final CloudState state;
    private final Map<Long, Set<WebSocket>> sockets = new ConcurrentHashMap<>();
    private final Set<String> acknowledged = ConcurrentHashMap.newKeySet();
    private final Map<Long, java.util.concurrent.atomic.AtomicInteger> heartbeats = new ConcurrentHashMap<>();
    private final Map<String, Function<Map<String, String>, Object>> anonymousCalls = anonymousCalls();
    private final Map<String, Call> userCalls = userCalls();
    private final Map<String, String> siteFiles = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();

    public CloudServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        state = new CloudState(dataDir.resolve("seed.json"));
        state.photoListener = this::pushPhoto;
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("godson.server.port", "8420"));
        Path data = Paths.get(args.length > 1 ? args[1] : System.getProperty("godson.server.data", "stubs/server/data"));
        CloudServer server = new CloudServer(data);
        server.start(port);
        System.out.println("Cloud server replacement listening on " + server.baseUrl() + " (data: " + data.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    /** Listens on 127.0.0.1:port (0 picks a free port); returns the port. */
    public int start(int port) throws IOException {
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return route(request);
            }
        });
        http.useHttps(tls().getSocketFactory(), false);
        http.start(InetAddress.getByName("127.0.0.1"), port);
        state.baseUrl = baseUrl();
        return http.getPort();
    }

    public void stop() throws IOException {
        sockets.values().forEach(set -> set.forEach(ws -> ws.close(1001, "Server stopping")));
        state.shutdown();
        http.shutdown();
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + http.getPort();
    }

    /** The object storage's endpoint, on STORAGE_HOST. */
    String storageUrl() {
        return "https://" + STORAGE_HOST + ":" + http.getPort();
    }

    /** TLS with the data folder's key and self-signed certificate (server.p12; trust.p12 holds the certificate alone). */
    private SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(dataDir.resolve("server.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, TLS_PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, TLS_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public CloudState state() {
        return state;
    }

    /** WebSocket clients connected for an album. */
    public int clients(long albumId) {
        return sockets.getOrDefault(albumId, Set.of()).size();
    }

    /** How many heartbeats ("") the album's clients have sent; each is answered "1". */
    public int heartbeats(long albumId) {
        return heartbeats.getOrDefault(albumId, new java.util.concurrent.atomic.AtomicInteger()).get();
    }

    /** Sends a LOG_LEVEL control message (DEBUG, INFO, WARN, ERROR, VERBOSE) to the album's clients; returns its traceId. */
    public String sendLogLevel(long albumId, String level) {
        return sendControl(albumId, CloudState.obj("type", "LOG_LEVEL", "logLevel", level));
    }

    public String sendUploadLog(long albumId) {
        return sendControl(albumId, CloudState.obj("type", "UPLOAD_LOG"));
    }

    /** CONTROL_SETTING with preference names as keys (cacheSetting, commandInterval, isCheckRepeat, ...). */
    public String sendControlSetting(long albumId, Map<String, ?> settings) {
        return sendControl(albumId, CloudState.obj("type", "CONTROL_SETTING", "body", GSON.toJson(settings)));
    }

    /** Serves [text] as the OSS site file /snaphoto/[name] (version.json, apk.json, ...) instead of the data folder's; null restores it. */
    public void setSiteFile(String name, String text) {
        if (text == null) {
            siteFiles.remove(name);
        } else {
            siteFiles.put(name, text);
        }
    }

    /** Drops the album's WebSocket connections without a closing handshake, as a network failure does. */
    public void dropClients(long albumId) {
        for (WebSocket ws : sockets.getOrDefault(albumId, Set.of())) {
            try {
                java.lang.reflect.Field streams = okhttp3.internal.ws.RealWebSocket.class.getDeclaredField("streams");
                streams.setAccessible(true);
                ((okhttp3.internal.ws.RealWebSocket.Streams) streams.get(ws)).getSource().close();
            } catch (ReflectiveOperationException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The next [times] calls of an API path (e.g. /rest/v4/cloud/photo/queryUnGivePhoto) fail with HTTP 503. */
    public void failNext(String endpoint, int times) {
        failures.put(endpoint, times);
    }

    private synchronized boolean takeFailure(String endpoint) {
        Integer left = failures.remove(endpoint);
        if (left != null && left > 1) {
            failures.put(endpoint, left - 1);
        }
        return left != null;
    }

    /** True once a client has echoed the control message's traceId. */
    public boolean acknowledged(String traceId) {
        return acknowledged.contains(traceId);
    }

    private String sendControl(long albumId, Map<String, Object> data) {
        String traceId = UUID.randomUUID().toString();
        data.put("traceId", traceId);
        send(albumId, CloudState.obj("type", "TAG_CONTROL", "data", data));
        return traceId;
    }

    private void pushPhoto(CloudState.Photo p) {
        send(p.albumId, CloudState.obj("type", "TAG_PHOTO", "data", CloudState.obj("a", String.valueOf(p.id), "s", p.status,
            "n", p.serialNumber, "k", p.key, "t", String.valueOf(p.updatedAt), "sid", String.valueOf(p.categoryId))));
    }

    private void send(long albumId, Object message) {
        String text = GSON.toJson(message);
        sockets.getOrDefault(albumId, Set.of()).forEach(ws -> ws.send(text));
    }

    private MockResponse route(RecordedRequest r) {
        try {
            // MockWebServer keeps every request it has read; drop them so a long run stays small.
            while (http.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                continue;
            }
            List<String> segments = r.getRequestUrl().pathSegments();
            String path = "/" + String.join("/", segments);
            String first = segments.get(0);
            if (path.startsWith(WEBSOCKET_PATH + "/")) {
                return webSocket(path);
            } else if (first.equals("rest")) {
                return api(r, path);
            } else if (first.equals("snaphoto") || first.equals("oss") && segments.size() > 1 && segments.get(1).equals("snaphoto")) {
                return ossFile(segments.subList(first.equals("oss") ? 2 : 1, segments.size()));
            } else if (first.equals("web") && segments.size() == 3 && segments.get(1).equals("album")) {
                return albumPage(Long.parseLong(segments.get(2)));
            } else if (first.equals("avatar") && segments.size() == 2) {
                return avatar(Long.parseLong(segments.get(1)));
            } else if (first.equals(state.objects.bucket()) || r.getRequestUrl().host().equals(STORAGE_HOST)) {
                return state.objects.handle(r);
            }
            return new MockResponse().setResponseCode(404);
        } catch (NumberFormatException e) {
            return new MockResponse().setResponseCode(404);
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    // ---- signed API ----

    /** The suffix HttpClient appends: /v<from>-<timestamp>-<token>-<version>-<appVersion>-<md5>. */
    private record Signed(String base, String from, String timestamp, String token, String version, String appVersion, String md5) {
        static Signed parse(String path) {
            int at = path.lastIndexOf("/v");
            String[] p = at < 0 ? new String[0] : path.substring(at + 2).split("-", -1);
            if (p.length < 6) {
                return null;
            }
            int n = p.length;
            return new Signed(path.substring(0, at), p[0], p[1], String.join("-", List.of(p).subList(2, n - 3)),
                p[n - 3], p[n - 2], p[n - 1]);
        }

        /** SignatureUtils: MD5 of "/" + each value, the request's and these five sorted together by key. */
        boolean matches(Map<String, String> params) throws Exception {
            TreeMap<String, String> all = new TreeMap<>(params);
            all.put("from", from);
            all.put("version", version);
            all.put("token", token);
            all.put("timestamp", timestamp);
            all.put("appVersion", appVersion);
            StringBuilder s = new StringBuilder();
            all.values().forEach(v -> s.append('/').append(v));
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest).equals(md5);
        }
    }

    private MockResponse api(RecordedRequest r, String path) throws Exception {
        Signed s = Signed.parse(path);
        String endpoint = null;
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> signed = new LinkedHashMap<>();
        if (s != null && r.getMethod().equals("GET")) {
            for (Map.Entry<String, List<String>> e : GET_PARAMS.entrySet()) {
                if ((s.base().equals(e.getKey()) || s.base().startsWith(e.getKey() + "/"))
                    && queryFromPath(s.base().substring(e.getKey().length()), e.getValue(), params)) {
                    endpoint = e.getKey();
                    signed.putAll(params);
                    break;
                }
            }
        } else if (s != null && r.getMethod().equals("POST")) {
            endpoint = s.base();
            for (String pair : r.getBody().readUtf8().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String name = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
                    params.put(name, URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    if (!UNSIGNED_FORM_FIELDS.contains(name)) {
                        signed.put(name, params.get(name));
                    }
                }
            }
        }
        if (endpoint != null && takeFailure(endpoint)) {
            return new MockResponse().setResponseCode(503);
        }
        String call = r.getMethod() + " " + endpoint;
        Function<Map<String, String>, Object> anonymous = anonymousCalls.get(call);
        Call userCall = userCalls.get(call);
        if (s != null && anonymous == null && userCall == null) {
            return new MockResponse().setResponseCode(404);
        }
        Object data;
        try {
            if (s == null) {
                throw new CloudState.Fail(Codes.INVALID_TOKEN, "Request is not signed");
            }
            if (!s.matches(signed)) {
                throw new CloudState.Fail(Codes.BAD_REQUEST, "Signature does not match");
            }
            data = anonymous != null ? anonymous.apply(params) : userCall.run(state.userByToken(s.token()), params);
        } catch (CloudState.Fail f) {
            return envelope(f.code, f.getMessage(), f.data);
        } catch (NumberFormatException | NullPointerException | com.google.gson.JsonParseException e) {
            return envelope(Codes.BAD_REQUEST, "Bad parameters: " + e.getMessage(), null);
        }
        return envelope(Codes.SUCCESS, null, data);
    }

    /** GET query parameters moved into the path as /<key><value>, in the order the service declares them. */
    private static boolean queryFromPath(String rest, List<String> keys, Map<String, String> out) {
        for (String segment : rest.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            String key = keys.stream().filter(segment::startsWith).findFirst().orElse(null);
            if (key == null) {
                return false;
            }
            out.put(key, segment.substring(key.length()));
        }
        return true;
    }

    private interface Call {
        Object run(CloudState.User u, Map<String, String> p);
    }

    private Map<String, Function<Map<String, String>, Object>> anonymousCalls() {
        return Map.of(
            "POST /rest/v4/cloud/login/querySsoTokenInfo", p -> state.ssoUserInfo(p.get("ssoToken")),
            "POST /rest/v4/cloud/login/snaphoto/sso/getTargetToken", p -> state.ssoLogin(p.get("ssoToken")),
            "POST /rest/v4/snaphoto/verifyAndGetMobile", p -> state.mobileLogin(p.get("accessToken")));
    }

    private Map<String, Call> userCalls() {
        return Map.ofEntries(
            Map.entry("GET /rest/v4/snaphoto/user/info", (u, p) -> state.userIdAndNick(u)),
            Map.entry("GET /rest/v4/cloud/album/info", (u, p) -> state.albumInfo(u, num(p, "a"))),
            Map.entry("GET /rest/v4/cloud/auth/type", (u, p) -> state.albumInfo(u, num(p, "a"))),
            Map.entry("GET /rest/v4/cloud/sep/info", (u, p) -> state.categoryInfo(num(p, "a"), num(p, "s"))),
            Map.entry("GET /rest/v4/snaphoto/seperates", (u, p) -> state.categories(num(p, "a"))),
            Map.entry("GET /rest/v4/cloud/photo/upload/auth", (u, p) -> state.objects.issue(u.id, storageUrl())),
            Map.entry("GET /rest/v4/snaphoto/adapt/info", (u, p) -> state.adaptInfo()),
            Map.entry("GET /rest/v4/snaphoto/user/setting", (u, p) -> state.settings(u)),
            Map.entry("POST /rest/v4/snaphoto/user/set", (u, p) -> state.saveSettings(u, p.get("json"))),
            Map.entry("POST /rest/v4/cloud/user/queryOwnerStorageState", (u, p) -> state.storageState(num(p, "albumIdN"))),
            Map.entry("POST /rest/v4/cloud/photo/check/snaphoto/repeated",
                (u, p) -> state.duplicates(num(p, "albumIdN"), p.get("fileNames"))),
            Map.entry("POST /rest/v4/cloud/photo/queryGodsonServerFile", (u, p) -> state.serverFiles((int) num(p, "type"),
                num(p, "albumIdN"), num(p, "sepIdN"), p.get("json"), p.get("serialNum"))),
            Map.entry("POST /rest/v4/cloud/confirmGodsonUpload", (u, p) -> state.confirmUpload(u, num(p, "albumIdN"),
                num(p, "sepIdN"), (int) num(p, "type"), p.get("info"))),
            Map.entry("POST /rest/v4/cloud/photo/uploadConfirm",
                (u, p) -> state.confirmUpload(u, num(p, "albumIdN"), num(p, "sepIdN"), 0, p.get("json"))),
            Map.entry("POST /rest/v4/cloud/photo/queryGivePhotoInfo",
                (u, p) -> state.deliverSummary(num(p, "albumIdN"), (int) num(p, "giveType"))),
            Map.entry("POST /rest/v4/cloud/photo/queryUnGivePhoto", (u, p) -> state.undelivered(num(p, "albumIdN"),
                p.get("deviceSerialNumber"), (int) num(p, "giveType"), (int) num(p, "pageNum"), (int) num(p, "pageSize"))),
            Map.entry("POST /rest/v4/cloud/photo/confirmGivePhotoUpload",
                (u, p) -> state.confirmDelivery(u, num(p, "albumIdN"), p.get("giveJson"))),
            Map.entry("POST /rest/v4/snaphoto/connectGodSonDevice",
                (u, p) -> state.reportDevice(u, num(p, "albumIdN"), p.get("cameraInfoJson"))),
            Map.entry("POST /rest/v4/snaphoto/godsonFeedback", (u, p) -> state.addFeedback(u, p)),
            Map.entry("POST /rest/v4/snaphoto/addEvaluation",
                (u, p) -> state.addEvaluation(u, (int) num(p, "type"), p.getOrDefault("comment", ""))));
    }

    private static long num(Map<String, String> p, String name) {
        return Long.parseLong(p.get(name));
    }

    private static MockResponse envelope(int code, String message, Object data) {
        Map<String, Object> body = CloudState.obj("e", code);
        if (message != null) {
            body.put("m", message);
        }
        if (data != null) {
            body.put("d", data);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(body));
    }

    // ---- WebSocket: /rest/v4/cloud/websocket<signature>-<albumId> ----

    private MockResponse webSocket(String path) throws Exception {
        int dash = path.lastIndexOf('-');
        long albumId = Long.parseLong(path.substring(dash + 1));
        Signed s = Signed.parse(path.substring(0, dash));
        try {
            if (s == null || !s.base().equals(WEBSOCKET_PATH) || !s.matches(Map.of())) {
                throw new CloudState.Fail(Codes.BAD_REQUEST, "Signature does not match");
            }
            state.userByToken(s.token());
            state.album(albumId);
        } catch (CloudState.Fail f) {
            return envelope(f.code, f.getMessage(), null).setResponseCode(f.code == Codes.ALBUM_DELETED ? 404 : 403);
        }
        Set<WebSocket> album = sockets.computeIfAbsent(albumId, k -> ConcurrentHashMap.newKeySet());
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                album.add(ws);
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                if (text.isEmpty()) {
                    heartbeats.computeIfAbsent(albumId, k -> new java.util.concurrent.atomic.AtomicInteger()).incrementAndGet();
                    ws.send("1");
                } else {
                    acknowledged.add(text);
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                album.remove(ws);
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                album.remove(ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                album.remove(ws);
            }
        });
    }

    // ---- OSS site files, album page, avatars ----

    /** /snaphoto/<name> (also under /oss, and with the t query moved into the path as /t<millis>). */
    private MockResponse ossFile(List<String> rest) throws IOException {
        if (rest.isEmpty() || rest.size() > 2 || rest.size() == 2 && !rest.get(1).matches("t\\d*")) {
            return new MockResponse().setResponseCode(404);
        }
        String override = siteFiles.get(rest.get(0));
        if (override != null) {
            return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(override.replace("${baseUrl}", baseUrl()));
        }
        Path file = dataDir.resolve("snaphoto").resolve(rest.get(0)).normalize();
        if (!file.startsWith(dataDir.resolve("snaphoto")) || !Files.isRegularFile(file)) {
            return new MockResponse().setResponseCode(404);
        }
        if (file.toString().endsWith(".json")) {
            String text = Files.readString(file, StandardCharsets.UTF_8).replace("${baseUrl}", baseUrl());
            return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(text);
        }
        return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
            .setBody(new Buffer().write(Files.readAllBytes(file)));
    }

    private MockResponse albumPage(long albumId) {
        CloudState.Album a = state.albumById(albumId);
        if (a == null || a.deleted) {
            return new MockResponse().setResponseCode(404);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
            .append(escape(a.title)).append("</title></head><body><h1>").append(escape(a.title)).append("</h1>");
        for (CloudState.Photo p : state.photos(albumId)) {
            if (p.status == CloudState.STATUS_DISPLAY && p.objectKey != null) {
                html.append("<img src=\"").append(escape(state.objects.url(baseUrl(), p.objectKey))).append("\" alt=\"")
                    .append(escape(p.filename)).append("\">");
            }
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html.append("</body></html>").toString());
    }

    private MockResponse avatar(long userId) throws IOException {
        if (state.user(userId) == null) {
            return new MockResponse().setResponseCode(404);
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((userId % 360) / 360f, 0.5f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
