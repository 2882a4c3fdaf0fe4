/*
 * Keeps the cloud server's users, albums, photos, settings, feedback and device reports in memory,
 * read once from a JSON seed file with Gson and changed only through this object. Each API call is
 * a method under the instance lock that returns a map or list for the response data, or throws
 * Fail carrying an envelope code. Calls resolve the caller through userByToken and the album
 * through album(), which refuse unknown, deleted or logged-out users and missing or deleted
 * albums. confirmUpload checks every new uuid against the ObjectStore under the user's prefix, its
 * CRC64 and the album and category limits before it creates any photo, so a failing batch adds
 * none. A single daemon thread then moves each new processing photo to display after
 * processingDelayMillis. photoListener is called outside the lock.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * What the cloud server keeps: users, albums with their categories, the photos that uploads create, the
 * preferences, feedback and device reports. Seeded from data/seed.json; the business rules of every API
 * call live here. All methods lock the instance.
 */
public final class CloudState {
    public static final int STATUS_PROCESSING = 3, STATUS_DISPLAY = 7, STATUS_DELETED = 10, STATUS_VIDEO = 12;
    static final int STORAGE_NOT_ENOUGH_ROOM = 2, STORAGE_NOT_ENOUGH_OVERDRAW_AMOUNT = 4, STORAGE_ACCOUNT_FROZEN = 5;

    public static final class User {
        public long id;
        public String nick = "", phone = "", address = "", token, ssoToken;
        public int member;
        public boolean loggedOut, deleted;
        public Map<String, Object> settings = new LinkedHashMap<>();
    }

    public static final class Category {
        public long id;
        public String name;
        public int maxPhotos;
    }

    public static final class Album {
        public long id, startDate, endDate, ownerId, storageLimitTime;
        public String title;
        public List<Long> admins = new ArrayList<>(), uploaders = new ArrayList<>();
        public int aiRetouchState = -1, storageState, maxPhotos;
        public Long aiRetouchEndTime;
        public boolean deleted;
        public List<Category> categories = new ArrayList<>();
    }

    public static final class Photo {
        public long id, albumId, categoryId, size, updatedAt;
        public String key, serialNumber, filename, uuid, objectKey, crc64 = "", givenUuid, givenObjectKey;
        public int type, status, width, height, rotate;
        public boolean retouched, given;
    }

    /** Thrown by a call that the server refuses; becomes the envelope's e, m and d. */
    static final class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code, String message) {
            this(code, message, null);
        }

        Fail(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private static final class Seed {
        List<User> users = new ArrayList<>();
        Map<String, String> mobileAuthTokens = new LinkedHashMap<>();
        List<Album> albums = new ArrayList<>();
        List<Photo> photos = new ArrayList<>();
        Map<String, Integer> adaptInfo = new LinkedHashMap<>();
        String bucket = "godson-photos";
    }

    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final Seed seed;
    private final List<Map<String, Object>> feedback = new ArrayList<>(), evaluations = new ArrayList<>();
    private final Map<Long, Map<String, Map<String, Object>>> devices = new LinkedHashMap<>();
    private final ScheduledExecutorService processor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cloud-photo-processing");
        t.setDaemon(true);
        return t;
    });
    private long nextPhotoId = 500001;
    private long processingDelayMillis = 2000;
    final ObjectStore objects;
    volatile String baseUrl = "";
    volatile Consumer<Photo> photoListener = p -> { };

    CloudState(Path seedFile) throws IOException {
        seed = GSON.fromJson(Files.readString(seedFile, StandardCharsets.UTF_8), Seed.class);
        for (Photo p : seed.photos) {
            nextPhotoId = Math.max(nextPhotoId, p.id + 1);
        }
        objects = new ObjectStore(seed.bucket);
    }

    // ---- access for tests ----

    public synchronized User user(long id) {
        return seed.users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    public synchronized Album albumById(long id) {
        return seed.albums.stream().filter(a -> a.id == id).findFirst().orElse(null);
    }

    public synchronized List<Photo> photos(long albumId) {
        List<Photo> out = new ArrayList<>();
        for (Photo p : seed.photos) {
            if (p.albumId == albumId) {
                out.add(p);
            }
        }
        return out;
    }

    public synchronized Photo photo(long id) {
        return seed.photos.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<Map<String, Object>> evaluations() {
        return new ArrayList<>(evaluations);
    }

    /** The last camera report per device serial number of an album (connectGodSonDevice). */
    public synchronized Map<String, Map<String, Object>> devices(long albumId) {
        return new LinkedHashMap<>(devices.getOrDefault(albumId, Collections.emptyMap()));
    }

    public ObjectStore objects() {
        return objects;
    }

    /** Delay after which a confirmed photo moves from processing (3) to display (7); below 0 never. */
    public synchronized void setProcessingDelayMillis(long millis) {
        processingDelayMillis = millis;
    }

    public synchronized void setStorageState(long albumId, int state, long limitTime) {
        Album a = albumById(albumId);
        a.storageState = state;
        a.storageLimitTime = limitTime;
    }

    /** The most photos the album takes (0: no limit), as when its owner changes plan. */
    public synchronized void setMaxPhotos(long albumId, int maxPhotos) {
        albumById(albumId).maxPhotos = maxPhotos;
    }

    /** Changes a photo's server status (3..12) and tells the album's WebSocket clients. */
    public void setPhotoStatus(long photoId, int status) {
        Photo p;
        synchronized (this) {
            p = photo(photoId);
            p.status = status;
            p.updatedAt = System.currentTimeMillis();
        }
        photoListener.accept(p);
    }

    public synchronized void setPhotoRetouched(long photoId, boolean retouched) {
        photo(photoId).retouched = retouched;
    }

    /** Adds a photo record as an earlier upload would have left it, for a test that needs its own image key. */
    public synchronized Photo addPhoto(long albumId, long categoryId, String key, String serialNumber, String filename, int status) {
        Photo p = new Photo();
        p.id = nextPhotoId++;
        p.albumId = albumId;
        p.categoryId = categoryId;
        p.key = key;
        p.serialNumber = serialNumber;
        p.filename = filename;
        p.uuid = "added-" + p.id;
        p.status = status;
        p.updatedAt = System.currentTimeMillis();
        seed.photos.add(p);
        return p;
    }

    void shutdown() {
        processor.shutdownNow();
    }

    // ---- sessions ----

    synchronized User userByToken(String token) {
        User u = seed.users.stream().filter(x -> token.equals(x.token)).findFirst().orElse(null);
        if (u == null) {
            throw new Fail(Codes.INVALID_TOKEN, "Login expired, please log in again");
        }
        if (u.deleted) {
            throw new Fail(Codes.USER_DOES_NOT_EXIST, "User does not exist");
        }
        if (u.loggedOut) {
            throw new Fail(Codes.LOGOUT_ERROR, "Logged in on another device");
        }
        return u;
    }

    synchronized Object ssoUserInfo(String ssoToken) {
        User u = bySsoToken(ssoToken);
        return obj("userId", u.id, "nick", u.nick);
    }

    synchronized Object ssoLogin(String ssoToken) {
        User u = bySsoToken(ssoToken);
        u.loggedOut = false;
        return userJson(u);
    }

    synchronized Object mobileLogin(String accessToken) {
        String phone = seed.mobileAuthTokens.get(accessToken);
        if (phone == null) {
            throw new Fail(Codes.INVALID_TOKEN, "Phone number verification failed");
        }
        User u = seed.users.stream().filter(x -> phone.equals(x.phone) && !x.deleted).findFirst().orElse(null);
        if (u == null) {
            User unknown = new User();
            unknown.phone = phone;
            unknown.token = "";
            throw new Fail(Codes.ERROR_GET_MOBILE_INVALID_USER, "This phone number is not registered", userJson(unknown));
        }
        u.loggedOut = false;
        return userJson(u);
    }

    /** What a login call answers for the user of this API token (as the Flutter login page receives it). */
    public synchronized Map<String, Object> loginAnswer(String token) {
        return userJson(userByToken(token));
    }

    /** Ends the session of this API token on the server side: later calls with it answer INVALID_TOKEN. */
    public synchronized void revokeToken(String token) {
        userByToken(token).token = "revoked-" + java.util.UUID.randomUUID();
    }

    synchronized Object userIdAndNick(User u) {
        return obj("userId", u.id, "nick", u.nick);
    }

    private User bySsoToken(String ssoToken) {
        return seed.users.stream().filter(x -> ssoToken.equals(x.ssoToken) && !x.deleted).findFirst()
            .orElseThrow(() -> new Fail(Codes.BAD_REQUEST, "SSO token is invalid or expired"));
    }

    private Map<String, Object> userJson(User u) {
        Map<String, Object> info = obj("userId", u.id, "nick", u.nick, "phone", u.phone, "address", u.address,
            "member", u.member, "avatar", u.id == 0 ? "" : baseUrl + "/avatar/" + u.id);
        return obj("ssoToken", u.token, "userId", u.id, "info", info);
    }

    // ---- albums ----

    synchronized Album album(long id) {
        Album a = albumById(id);
        if (a == null) {
            throw new Fail(Codes.ALBUM_DELETED, "Album does not exist");
        }
        if (a.deleted) {
            throw new Fail(Codes.ALBUM_DELETED, "Album has been deleted");
        }
        return a;
    }

    private Category category(Album a, long id) {
        return a.categories.stream().filter(c -> c.id == id).findFirst()
            .orElseThrow(() -> new Fail(Codes.BAD_REQUEST, "Category " + id + " is not in album " + a.id));
    }

    synchronized Object albumInfo(User u, long albumId) {
        Album a = album(albumId);
        boolean admin = a.admins.contains(u.id);
        return obj("idN", a.id, "title", a.title, "startDate", a.startDate, "endDate", a.endDate,
            "isAdmin", admin ? 1 : 0, "uploadAuth", admin || a.uploaders.contains(u.id) ? 1 : 0,
            "categoryNumber", a.categories.size(), "aiRetouchState", a.aiRetouchState,
            "aiRetouchEndTime", a.aiRetouchEndTime);
    }

    synchronized Object categoryInfo(long albumId, long categoryId) {
        Category c = category(album(albumId), categoryId);
        return obj("idN", String.valueOf(c.id), "name", c.name);
    }

    synchronized Object categories(long albumId) {
        List<Object> out = new ArrayList<>();
        for (Category c : album(albumId).categories) {
            out.add(obj("idN", String.valueOf(c.id), "name", c.name));
        }
        return out;
    }

    synchronized Object storageState(long albumId) {
        Album a = album(albumId);
        return obj("state", a.storageState, "limitTime", a.storageLimitTime);
    }

    private void checkSpace(Album a) {
        boolean full = a.storageState == STORAGE_NOT_ENOUGH_ROOM && System.currentTimeMillis() > a.storageLimitTime
            || a.storageState == STORAGE_NOT_ENOUGH_OVERDRAW_AMOUNT || a.storageState == STORAGE_ACCOUNT_FROZEN;
        if (full) {
            throw new Fail(Codes.SPACE_ERROR, "The album owner's cloud storage is full");
        }
    }

    // ---- photos ----

    synchronized Object duplicates(long albumId, String fileNamesJson) {
        album(albumId);
        List<Map<String, Object>> asked = GSON.fromJson(fileNamesJson, new TypeToken<List<Map<String, Object>>>() { }.getType());
        Map<String, Object> found = new LinkedHashMap<>();
        for (Map<String, Object> f : asked) {
            String name = str(f.get("fileName"));
            for (Photo p : seed.photos) {
                if (p.albumId == albumId && p.status != STATUS_DELETED && name.equals(p.filename) && !found.containsKey(name)) {
                    found.put(name, obj("name", name, "url", p.objectKey == null ? "" : objects.url(baseUrl, p.objectKey)));
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    synchronized Object serverFiles(int type, long albumId, long categoryId, String keysJson, String serialNumber) {
        album(albumId);
        List<String> keys = GSON.fromJson(keysJson, new TypeToken<List<String>>() { }.getType());
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            Photo last = null;
            for (Photo p : seed.photos) {
                if (p.albumId == albumId && p.type == type && key.equals(p.key) && p.serialNumber.equals(serialNumber)) {
                    last = p;
                }
            }
            if (last != null) {
                out.put(key, obj("a", String.valueOf(last.id), "k", last.key, "c", last.crc64, "s", last.status,
                    "w", last.width, "h", last.height, "size", last.size, "g", last.given ? 1 : 0, "t", last.updatedAt,
                    "sn", String.valueOf(last.categoryId), "uos", last.categoryId != categoryId));
            }
        }
        return out;
    }

    /** confirmGodsonUpload / uploadConfirm: one photo record per uploaded object, all or none. */
    Object confirmUpload(User u, long albumId, long categoryId, int type, String infoJson) {
        List<Photo> created = new ArrayList<>();
        List<Object> out = new ArrayList<>();
        synchronized (this) {
            Album a = album(albumId);
            Category c = category(a, categoryId);
            checkSpace(a);
            List<Map<String, Object>> items = GSON.fromJson(infoJson, new TypeToken<List<Map<String, Object>>>() { }.getType());
            int newInAlbum = 0;
            for (Map<String, Object> item : items) {
                String uuid = str(item.get("uuid"));
                if (photoByUuid(albumId, uuid) != null) {
                    continue;
                }
                newInAlbum++;
                ObjectStore.StoredObject o = objects.get(objects.prefixFor(u.id) + uuid);
                if (o == null) {
                    throw new Fail(Codes.BAD_REQUEST, "Not uploaded: " + uuid);
                }
                String crc = str(item.get("crc64Code"));
                if (!crc.isEmpty() && new BigInteger(crc).longValue() != o.crc64) {
                    throw new Fail(Codes.BAD_REQUEST, "CRC64 of " + uuid + " does not match the uploaded object");
                }
            }
            if (a.maxPhotos > 0 && count(albumId, null) + newInAlbum > a.maxPhotos) {
                throw new Fail(Codes.TOO_MANY_PHOTO_IN_ALBUM, "Too many photos in this album (at most " + a.maxPhotos + ")");
            }
            if (c.maxPhotos > 0 && count(albumId, c.id) + newInAlbum > c.maxPhotos) {
                throw new Fail(Codes.TOO_MANY_PHOTO_IN_CATEGORY, "Too many photos in this category (at most " + c.maxPhotos + ")");
            }
            for (Map<String, Object> item : items) {
                String uuid = str(item.get("uuid"));
                Photo p = photoByUuid(albumId, uuid);
                if (p == null) {
                    p = new Photo();
                    p.id = nextPhotoId++;
                    p.albumId = albumId;
                    p.categoryId = c.id;
                    p.uuid = uuid;
                    p.objectKey = objects.prefixFor(u.id) + uuid;
                    ObjectStore.StoredObject o = objects.get(p.objectKey);
                    p.crc64 = Long.toUnsignedString(o.crc64);
                    p.size = o.data.length;
                    p.key = str(item.get("key"));
                    p.serialNumber = str(item.get("serialNumber"));
                    p.filename = str(item.get("filename"));
                    p.width = num(item.get("currentWidth"));
                    p.height = num(item.get("currentHeight"));
                    p.rotate = num(item.get("rotate"));
                    p.type = type;
                    p.status = type == 1 ? STATUS_VIDEO : STATUS_PROCESSING;
                    p.updatedAt = System.currentTimeMillis();
                    seed.photos.add(p);
                    created.add(p);
                    scheduleProcessing(p);
                }
                out.add(obj("uuid", uuid, "ixvebexId", String.valueOf(p.id), "ownerState", String.valueOf(a.storageState),
                    "limitTime", String.valueOf(a.storageLimitTime), "degree", String.valueOf(p.rotate)));
            }
        }
        created.forEach(photoListener);
        return out;
    }

    private void scheduleProcessing(Photo p) {
        if (p.status == STATUS_PROCESSING && processingDelayMillis >= 0) {
            processor.schedule(() -> {
                if (p.status == STATUS_PROCESSING) {
                    setPhotoStatus(p.id, STATUS_DISPLAY);
                }
            }, processingDelayMillis, TimeUnit.MILLISECONDS);
        }
    }

    private Photo photoByUuid(long albumId, String uuid) {
        return seed.photos.stream().filter(p -> p.albumId == albumId && uuid.equals(p.uuid)).findFirst().orElse(null);
    }

    private int count(long albumId, Long categoryId) {
        int n = 0;
        for (Photo p : seed.photos) {
            if (p.albumId == albumId && p.status != STATUS_DELETED && (categoryId == null || p.categoryId == categoryId)) {
                n++;
            }
        }
        return n;
    }

    // ---- delivery: originals of displayed (7) and/or retouched photos ----

    private static boolean deliverable(Photo p, int giveType) {
        boolean displayed = p.status == STATUS_DISPLAY;
        return p.status != STATUS_DELETED && (giveType == 1 ? displayed : giveType == 2 ? p.retouched : displayed || p.retouched);
    }

    synchronized Object deliverSummary(long albumId, int giveType) {
        album(albumId);
        int total = 0, given = 0;
        for (Photo p : seed.photos) {
            if (p.albumId == albumId && deliverable(p, giveType)) {
                total++;
                given += p.given ? 1 : 0;
            }
        }
        return obj("total", total, "unGiveCount", total - given, "giveCount", given);
    }

    synchronized Object undelivered(long albumId, String serialNumber, int giveType, int pageNum, int pageSize) {
        album(albumId);
        List<Photo> all = new ArrayList<>();
        for (Photo p : seed.photos) {
            if (p.albumId == albumId && !p.given && serialNumber.equals(p.serialNumber) && deliverable(p, giveType)) {
                all.add(p);
            }
        }
        List<Object> page = new ArrayList<>();
        for (int i = Math.max(0, (pageNum - 1) * pageSize); i < all.size() && page.size() < pageSize; i++) {
            page.add(obj("a", all.get(i).id, "k", all.get(i).key));
        }
        return obj("total", all.size(), "list", page);
    }

    synchronized Object confirmDelivery(User u, long albumId, String giveJson) {
        Album a = album(albumId);
        checkSpace(a);
        List<Map<String, Object>> items = GSON.fromJson(giveJson, new TypeToken<List<Map<String, Object>>>() { }.getType());
        for (Map<String, Object> item : items) {
            if (objects.get(objects.prefixFor(u.id) + str(item.get("uuid"))) == null) {
                throw new Fail(Codes.BAD_REQUEST, "Not uploaded: " + str(item.get("uuid")));
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Photo p = photo(new BigInteger(str(item.get("ixvebexId"))).longValue());
            if (p == null || p.albumId != albumId) {
                continue;
            }
            p.given = true;
            p.givenUuid = str(item.get("uuid"));
            p.givenObjectKey = objects.prefixFor(u.id) + p.givenUuid;
            p.updatedAt = System.currentTimeMillis();
            out.add(obj("uuid", p.givenUuid, "ixvebexId", p.id, "key", p.key, "serialNumber", str(item.get("serialNumber"))));
        }
        return out;
    }

    // ---- user data ----

    synchronized Object settings(User u) {
        return new LinkedHashMap<>(u.settings);
    }

    synchronized Object saveSettings(User u, String json) {
        Map<String, Object> posted = GSON.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        u.settings.putAll(posted);
        return "";
    }

    synchronized Object adaptInfo() {
        return new LinkedHashMap<>(seed.adaptInfo);
    }

    synchronized Object reportDevice(User u, long albumId, String cameraInfoJson) {
        album(albumId);
        Map<String, Object> info = GSON.fromJson(cameraInfoJson, new TypeToken<Map<String, Object>>() { }.getType());
        info.put("userId", u.id);
        info.put("reportedAt", System.currentTimeMillis());
        devices.computeIfAbsent(albumId, k -> new LinkedHashMap<>()).put(str(info.get("serialNumber")), info);
        return "";
    }

    synchronized Object addFeedback(User u, Map<String, String> form) {
        Map<String, Object> f = obj("userId", u.id, "time", System.currentTimeMillis());
        for (String k : new String[] {"nick", "telNumber", "modelName", "phoneName", "comment"}) {
            f.put(k, form.getOrDefault(k, ""));
        }
        feedback.add(f);
        return "";
    }

    synchronized Object addEvaluation(User u, int type, String comment) {
        evaluations.add(obj("userId", u.id, "type", type, "comment", comment, "time", System.currentTimeMillis()));
        return "";
    }

    // ---- helpers ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String str(Object v) {
        return v == null ? "" : v.toString();
    }

    private static int num(Object v) {
        return v instanceof Number ? ((Number) v).intValue() : v == null || v.toString().isEmpty() ? 0 : Integer.parseInt(v.toString());
    }
}
