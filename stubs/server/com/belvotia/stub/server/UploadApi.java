// Stand-in for the community app's backend (the real one can't be had here).
// Uploads and media: Qiniu upload tokens, Qiniu's form upload (what qiniu-android-sdk 7.3.15 posts
// for UploadManager.put(byte[], ...) to http://<FixedZone host>/), and serving images, videos and share pages.
package com.belvotia.stub.server;

import com.belvotia.stub.server.StubServer.ApiError;
import com.belvotia.stub.server.StubServer.Call;
import com.belvotia.stub.server.StubServer.Raw;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import static com.belvotia.stub.server.Store.obj;

/**
 * Serves the backend's upload and media routes from the in-memory Store: an upload-token route
 * signs a Qiniu-style put policy, the form-upload route checks that token and stores the bytes
 * under their key, and other routes return stored images, the same fixed MP4 placeholder for any
 * video path, and a minimal page titled after a post, team or article.
 */
final class UploadApi {
    static final String ACCESS_KEY = "stub-access-key";
    static final String BUCKET = "community-img";
    static final long UPLOAD_TOKEN_SECONDS = 3600;
    /** An ftyp box: enough for a URL that answers with "video/mp4"; nothing plays it under Robolectric. */
    private static final byte[] PLACEHOLDER_MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private UploadApi() {}

    static void register(StubServer s) {
        s.route("GET", "qiniu/upToken", UploadApi::uploadToken);
        s.route("POST", "", UploadApi::formUpload);
        s.route("GET", "", c -> Raw.text(200, "community backend stand-in"));
        s.prefix("img/", UploadApi::image);
        s.prefix("video/", c -> new Raw(200, "video/mp4", PLACEHOLDER_MP4));
        s.prefix("share/", UploadApi::sharePage);
    }

    /** Raw token text, not enveloped; a failed auth is HTTP 401 so the app gets no body to misuse. */
    private static Object uploadToken(Call c) throws ApiError {
        try {
            c.uid();
        } catch (ApiError e) {
            throw new ApiError(e.errno, e.getMessage(), 401);
        }
        long deadline = c.now() / 1000 + UPLOAD_TOKEN_SECONDS;
        String policy = Base64.getUrlEncoder().encodeToString(
                StubServer.GSON.toJson(obj("scope", BUCKET, "deadline", deadline)).getBytes(StandardCharsets.UTF_8));
        return Raw.text(200, ACCESS_KEY + ":" + sign(c, policy) + ":" + policy);
    }

    private static String sign(Call c, String encodedPolicy) {
        return Base64.getUrlEncoder().encodeToString(c.server.hmac("HmacSHA1", encodedPolicy));
    }

    /** Qiniu answers are JSON with an X-Reqid header; errors are {"error": "..."} with Qiniu's status codes. */
    private static Raw qiniu(int status, JsonObject body) {
        return Raw.json(status, body).header("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
    }

    private static Raw qiniuError(int status, String error) { return qiniu(status, obj("error", error)); }

    /**
     * Multipart fields from the SDK: token, key (optional; the hash is the key without it), crc32
     * (optional, checked), any x: params, and the bytes as "file". 200 {"hash","key"} on success.
     */
    private static Object formUpload(Call c) {
        Map<String, byte[]> parts = multipart(c.contentType(), c.body);
        if (parts == null) return qiniuError(400, "invalid multipart form");
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        if (token == null) return qiniuError(401, "token not specified");
        String[] t = token.split(":");
        if (t.length != 3 || !t[0].equals(ACCESS_KEY) || !MessageDigest.isEqual(t[1].getBytes(StandardCharsets.UTF_8),
                sign(c, t[2]).getBytes(StandardCharsets.UTF_8))) {
            return qiniuError(401, "bad token");
        }
        JsonObject policy;
        try {
            policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return qiniuError(401, "bad token");
        }
        if (policy.get("deadline").getAsLong() < c.now() / 1000) return qiniuError(401, "expired token");
        byte[] file = parts.get("file");
        if (file == null) return qiniuError(400, "file not specified");
        String hash = etag(file);
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
        String scope = policy.get("scope").getAsString();
        if (!scope.equals(BUCKET) && !scope.equals(BUCKET + ":" + key)) return qiniuError(403, "key doesn't match with scope");
        if (parts.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(file);
            if (!new String(parts.get("crc32"), StandardCharsets.UTF_8).trim().equals(String.valueOf(crc.getValue()))) {
                return qiniuError(406, "crc32 not match");
            }
        }
        byte[] old = c.store().images.get(key);
        // Unlike Qiniu, where a token scoped "bucket:key" may overwrite that key, this stub
        // answers 614 for changed bytes under an existing key whatever the scope.
        if (old != null && !Arrays.equals(old, file)) return qiniuError(614, "file exists");
        c.store().images.put(key, file);
        // Policy fields other than scope and deadline are never read, so a returnBody that Qiniu
        // would use to shape this answer has no effect here and the reply is always hash and key.
        return qiniu(200, obj("hash", hash, "key", key));
    }

    /** Qiniu's etag: 0x16 + sha1 for up to 4 MiB, else 0x96 + sha1 of the 4 MiB blocks' sha1s. */
    static String etag(byte[] data) {
        int block = 4 << 20;
        byte[] out;
        if (data.length <= block) {
            out = concat(new byte[] {0x16}, Store.sha1(data));
        } else {
            byte[] all = new byte[0];
            for (int i = 0; i < data.length; i += block) {
                all = concat(all, Store.sha1(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
            }
            out = concat(new byte[] {(byte) 0x96}, Store.sha1(all));
        }
        return Base64.getUrlEncoder().encodeToString(out);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** name -> bytes of a multipart/form-data body, or null if it is not one. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!contentType.toLowerCase().startsWith("multipart/form-data") || !bm.find()) return null;
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) return null;
        pos += delimiter.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headEnd = indexOf(body, blank, pos);
            if (headEnd < 0) return null;
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) return null;
            Matcher nm = NAME.matcher(head);
            if (nm.find()) parts.put(nm.group(1), Arrays.copyOfRange(body, headEnd + 4, end));
            pos = end + next.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Object image(Call c) {
        String key = URLDecoder.decode(c.path.substring("img/".length()), StandardCharsets.UTF_8);
        byte[] bytes = c.store().images.get(key);
        if (bytes == null) return Raw.text(404, "no image " + key);
        return new Raw(200, Store.mime(bytes), bytes).header("Cache-Control", "max-age=86400");
    }

    /** share/{post|team|article}/{id}: the page a WeiXinShare.link points at. */
    private static Object sharePage(Call c) {
        String[] p = c.path.split("/");
        Store st = c.store();
        String title = null;
        if (p.length == 3) {
            switch (p[1]) {
                case "post": { Store.Post x = st.livePost(p[2]); title = x == null ? null : Store.snippet(x.content); break; }
                case "team": { Store.Group x = st.groups.get(p[2]); title = x == null ? null : x.name; break; }
                case "article": { Store.Article x = st.articles.get(p[2]); title = x == null ? null : x.title; break; }
                default: break;
            }
        }
        if (title == null) return Raw.text(404, "not found");
        String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + title.replace("<", "&lt;")
                + "</title></head><body><h1>" + title.replace("<", "&lt;") + "</h1></body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
