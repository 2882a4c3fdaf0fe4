/*
 * Answers OSS REST calls for a MockWebServer from in-memory maps of objects, pending multipart
 * uploads and issued credentials, all of them concurrent maps shared by every request. issue
 * creates the credentials that authorize later requires for each non-read request, and handle
 * picks the operation from the method and from the uploadId, uploads and partNumber query
 * parameters. A multipart upload keeps its parts until complete joins the listed ones in order
 * into one object, or a DELETE with its uploadId drops them.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The object storage that the OSS Android SDK talks to, on Aliyun OSS's REST API in path style
 * (http://127.0.0.1:port/bucket/key, the form the SDK uses for an IP endpoint): PutObject, GetObject,
 * HeadObject, DeleteObject and the multipart calls (InitiateMultipartUpload, UploadPart,
 * CompleteMultipartUpload, AbortMultipartUpload). Answers carry ETag and x-oss-hash-crc64ecma. Writes need
 * the temporary credentials that upload/auth issued (Authorization access key id and
 * x-oss-security-token) and stay under that user's key prefix; reads are public.
 */
public final class ObjectStore {
    static final long CREDENTIAL_SECONDS = 3600;

    public static final class StoredObject {
        public final byte[] data;
        public final long crc64;
        public final String etag, contentType;

        StoredObject(byte[] data, String etag, String contentType) {
            this.data = data;
            this.crc64 = crc64(data);
            this.etag = etag;
            this.contentType = contentType;
        }
    }

    private record Credentials(long userId, String secret, String token, long expiresAt) {
    }

    private record Upload(String key, String contentType, Map<Integer, byte[]> parts) {
    }

    private static final long[] CRC_TABLE = new long[256];
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern PART = Pattern.compile("<Part>(.*?)</Part>", Pattern.DOTALL);
    private static final Pattern PART_NUMBER = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>");
    private static final Pattern PART_ETAG = Pattern.compile("<ETag>(.*?)</ETag>", Pattern.DOTALL);

    static {
        for (int i = 0; i < 256; i++) {
            long c = i;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xC96C5795D7870F42L : c >>> 1;
            }
            CRC_TABLE[i] = c;
        }
    }

    private final String bucket;
    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Map<String, Credentials> credentials = new ConcurrentHashMap<>();

    ObjectStore(String bucket) {
        this.bucket = bucket;
    }

    /** CRC-64/ECMA-182 as OSS reports it (reflected, initial and final value all ones). */
    public static long crc64(byte[] data) {
        long c = -1L;
        for (byte b : data) {
            c = CRC_TABLE[(int) ((c ^ b) & 0xFF)] ^ (c >>> 8);
        }
        return ~c;
    }

    public String bucket() {
        return bucket;
    }

    public StoredObject get(String key) {
        return objects.get(key);
    }

    public List<String> keys() {
        return new ArrayList<>(new TreeSet<>(objects.keySet()));
    }

    /** Key prefix of a user's uploads (OSSParams.key; the app appends uuid.EXT). */
    public String prefixFor(long userId) {
        return "upload/" + userId + "/";
    }

    String url(String baseUrl, String key) {
        return baseUrl + "/" + bucket + "/" + key;
    }

    /** upload/auth: fresh temporary credentials and where to use them. */
    Map<String, Object> issue(long userId, String baseUrl) {
        long now = System.currentTimeMillis();
        credentials.values().removeIf(c -> c.expiresAt() < now);
        String id = "STS." + random(12);
        Credentials c = new Credentials(userId, random(20), random(32), now + CREDENTIAL_SECONDS * 1000);
        credentials.put(id, c);
        String domain = baseUrl + "/" + bucket + "/";
        return CloudState.obj("key", prefixFor(userId), "bucket", bucket, "bucketDomain", domain, "bucketEndpoint", baseUrl,
            "accAvailable", "true", "accDomain", domain, "accEndpoint", baseUrl, "accessKeyId", id,
            "accessKeySecret", c.secret(), "securityToken", c.token(),
            "expireTime", Instant.ofEpochMilli(c.expiresAt()).truncatedTo(ChronoUnit.SECONDS).toString());
    }

    MockResponse handle(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        List<String> segments = url.pathSegments();
        // Path style (/<bucket>/<key>), or /<key> on the bucket's own host name (storageUrl), as the OSS SDK calls one
        String key = String.join("/", segments.subList(segments.get(0).equals(bucket) ? 1 : 0, segments.size()));
        String method = r.getMethod();
        if (key.isEmpty()) {
            return error(400, "InvalidObjectName", "An object key is required");
        }
        if (method.equals("GET") || method.equals("HEAD")) {
            StoredObject o = objects.get(key);
            if (o == null) {
                return error(404, "NoSuchKey", "The specified key does not exist.");
            }
            MockResponse resp = ok(o.etag, o.crc64);
            resp = method.equals("GET") ? resp.setBody(new Buffer().write(o.data)) : resp.setHeader("Content-Length", o.data.length);
            return resp.setHeader("Content-Type", o.contentType);
        }
        MockResponse refused = authorize(r, key);
        if (refused != null) {
            return refused;
        }
        byte[] body = r.getBody().readByteArray();
        String uploadId = url.queryParameter("uploadId");
        String contentType = r.getHeader("Content-Type") == null ? "application/octet-stream" : r.getHeader("Content-Type");
        switch (method) {
            case "PUT": {
                String md5 = r.getHeader("Content-MD5");
                if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(md5(body)))) {
                    return error(400, "InvalidDigest", "The Content-MD5 you specified did not match what we received.");
                }
                String etag = "\"" + hex(md5(body)) + "\"";
                if (uploadId == null) {
                    StoredObject o = new StoredObject(body, etag, contentType);
                    objects.put(key, o);
                    return ok(etag, o.crc64);
                }
                Upload u = uploads.get(uploadId);
                if (u == null || !u.key().equals(key)) {
                    return error(404, "NoSuchUpload", "The specified upload does not exist.");
                }
                int part = Integer.parseInt(url.queryParameter("partNumber"));
                if (part < 1 || part > 10000) {
                    return error(400, "InvalidArgument", "Part number must be between 1 and 10000.");
                }
                u.parts().put(part, body);
                return ok(etag, crc64(body));
            }
            case "POST":
                if (url.queryParameterNames().contains("uploads")) {
                    String id = random(16);
                    uploads.put(id, new Upload(key, contentType, new ConcurrentHashMap<>()));
                    return xml(200, "<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + esc(key)
                        + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
                }
                if (uploadId != null) {
                    return complete(r, key, uploadId, new String(body, StandardCharsets.UTF_8));
                }
                return error(400, "InvalidArgument", "Unsupported POST");
            case "DELETE":
                if (uploadId != null) {
                    return uploads.remove(uploadId) == null ? error(404, "NoSuchUpload", "The specified upload does not exist.")
                        : new MockResponse().setResponseCode(204);
                }
                objects.remove(key);
                return new MockResponse().setResponseCode(204);
            default:
                return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    private MockResponse complete(RecordedRequest r, String key, String uploadId, String xml) {
        Upload u = uploads.get(uploadId);
        if (u == null || !u.key().equals(key)) {
            return error(404, "NoSuchUpload", "The specified upload does not exist.");
        }
        // Part sizes are never checked here, whereas OSS refuses to complete an upload whose parts
        // other than the last are smaller than 100 KB.
        TreeMap<Integer, String> listed = new TreeMap<>();
        int previous = 0;
        Matcher m = PART.matcher(xml);
        while (m.find()) {
            Matcher n = PART_NUMBER.matcher(m.group(1));
            Matcher e = PART_ETAG.matcher(m.group(1));
            if (!n.find() || !e.find()) {
                return error(400, "MalformedXML", "The XML you provided was not well-formed.");
            }
            int number = Integer.parseInt(n.group(1));
            if (number <= previous) {
                return error(400, "InvalidPartOrder", "The list of parts was not in ascending order.");
            }
            previous = number;
            listed.put(number, e.group(1).replace("&quot;", "").replace("\"", "").trim());
        }
        if (listed.isEmpty()) {
            return error(400, "MalformedXML", "The XML you provided was not well-formed.");
        }
        Buffer all = new Buffer();
        MessageDigest md5s = md5Digest();
        for (Map.Entry<Integer, String> p : listed.entrySet()) {
            byte[] data = u.parts().get(p.getKey());
            if (data == null || !hex(md5(data)).equalsIgnoreCase(p.getValue())) {
                return error(400, "InvalidPart", "One or more of the specified parts could not be found.");
            }
            all.write(data);
            md5s.update(md5(data));
        }
        uploads.remove(uploadId);
        String etag = "\"" + hex(md5s.digest()) + "-" + listed.size() + "\"";
        StoredObject o = new StoredObject(all.readByteArray(), etag, u.contentType());
        objects.put(key, o);
        String location = r.getRequestUrl().newBuilder().query(null).build().toString();
        return xml(200, "<CompleteMultipartUploadResult><Location>" + esc(location) + "</Location><Bucket>" + bucket
            + "</Bucket><Key>" + esc(key) + "</Key><ETag>" + esc(etag) + "</ETag></CompleteMultipartUploadResult>")
            .setHeader("ETag", etag).setHeader("x-oss-hash-crc64ecma", Long.toUnsignedString(o.crc64));
    }

    /** Null when the request carries live credentials from upload/auth and writes under their prefix. */
    private MockResponse authorize(RecordedRequest r, String key) {
        // Only the access key id is taken from the Authorization header, and the signature after
        // it is never verified, unlike OSS, which rejects a request whose signature does not
        // match.
        String auth = r.getHeader("Authorization");
        String id = null;
        if (auth != null && auth.startsWith("OSS ")) {
            id = auth.substring(4, Math.max(4, auth.lastIndexOf(':')));
        } else if (auth != null && auth.contains("Credential=")) {
            id = auth.substring(auth.indexOf("Credential=") + 11).split("/")[0];
        }
        Credentials c = id == null ? null : credentials.get(id);
        if (c == null) {
            return error(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
        }
        if (c.expiresAt() < System.currentTimeMillis()) {
            return error(403, "SecurityTokenExpired", "The security token you provided has expired.");
        }
        if (!c.token().equals(r.getHeader("x-oss-security-token"))) {
            return error(403, "InvalidSecurityToken", "The security token you provided is invalid.");
        }
        if (!key.startsWith(prefixFor(c.userId()))) {
            return error(403, "AccessDenied", "You have no right to access this object because of bucket acl.");
        }
        return null;
    }

    private static MockResponse ok(String etag, long crc) {
        return new MockResponse().setResponseCode(200).setHeader("x-oss-request-id", random(12)).setHeader("ETag", etag)
            .setHeader("x-oss-hash-crc64ecma", Long.toUnsignedString(crc));
    }

    private static MockResponse xml(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("x-oss-request-id", random(12))
            .setHeader("Content-Type", "application/xml").setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
    }

    private static MockResponse error(int status, String code, String message) {
        return xml(status, "<Error><Code>" + code + "</Code><Message>" + esc(message) + "</Message><RequestId>"
            + random(12) + "</RequestId><HostId>127.0.0.1</HostId></Error>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        return HexFormat.of().withUpperCase().formatHex(b);
    }

    private static byte[] md5(byte[] data) {
        return md5Digest().digest(data);
    }

    private static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
