// Stand-in for the community app's backend (the real one can't be had here).
// Core: HTTP server, routing, the {errno, error, data} envelope, auth and JWT-shaped tokens,
// and the public control surface for tests and the start command.
package com.belvotia.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-process stand-in for the community backend. {@link #start()} binds 127.0.0.1 on a free port
 * and loads {@code seed.json}; every answer is computed from the in-memory {@link Store}.
 */
public final class StubServer {
    // errno values. 21301 / 20507 / 20508 are the ones the app special-cases.
    public static final int BAD_PARAM = 10001;
    public static final int FORBIDDEN = 10403;
    public static final int NOT_FOUND = 10404;
    public static final int BAD_METHOD = 10405;
    public static final int SERVER_ERROR = 10500;
    public static final int NOT_LOGGED_IN = 21300;
    public static final int TOKEN_EXPIRED = 21301;
    public static final int ALREADY_JOINED = 20507;
    public static final int NOT_MEMBER = 20508;

    static final int PAGE_SIZE = 10;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A route handler; returns the envelope's data, or a {@link Raw} to bypass the envelope. */
    interface Handler { Object handle(Call c) throws ApiError; }

    /** A failure answered as {errno, error}; http is the status code (200 unless said). */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int errno; final int http;
        ApiError(int errno, String message) { this(errno, message, 200); }
        ApiError(int errno, String message, int http) { super(message); this.errno = errno; this.http = http; }
    }

    /** A response sent as is (not enveloped). */
    static final class Raw {
        final int status; final String type; final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        Raw(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Raw json(int status, JsonElement json) {
            return new Raw(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
        static Raw text(int status, String text) {
            return new Raw(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
        Raw header(String name, String value) { headers.put(name, value); return this; }
    }

    private final Object lock = new Object();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Map<String, Handler>> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private final byte[] secret = new byte[32];
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
    private final JsonObject seed;
    private final ChatSocketServer chat;
    private Store store;
    private long tokenLifetimeSeconds = 30L * 24 * 3600;
    private int tokenGeneration = 1;
    private long clockOffsetMillis;
    private volatile boolean offline;

    private StubServer(int port, JsonObject seed) throws IOException {
        new SecureRandom().nextBytes(secret);
        this.seed = seed;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        AccountApi.register(this);
        GroupApi.register(this);
        PostApi.register(this);
        ArticleNotifyApi.register(this);
        UploadApi.register(this);
        registerControlRoutes();
        store = freshStore();
        chat = new ChatSocketServer(this);
    }

    // ---------------------------------------------------------------------------------------------
    // Public API for tests and the start command

    /** Starts on a free port of 127.0.0.1 with the default seed. */
    public static StubServer start() { return start(0); }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port, loadSeed());
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        chat.stop();
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:&lt;port&gt;/": the app's API base URL. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** "127.0.0.1:&lt;port&gt;": the host for the Qiniu SDK's FixedZone (it posts to http://host/). */
    public String uploadHost() { return "127.0.0.1:" + port(); }

    /** Where uploaded and seed images are served: baseUrl() + "img/"; an image URL is this + key. */
    public String imageHost() { return baseUrl() + "img/"; }

    public String imageUrl(String key) { return imageHost() + key; }

    /** "http://127.0.0.1:&lt;port&gt;/": the chat's socket.io server (its own port), the app's community.chat.url. */
    public String chatUrl() { return chat.url(); }

    /** Points the app at this server: the settings (system properties) the app reads for its servers. */
    public void pointTheAppHere() {
        System.setProperty("community.api.url", baseUrl());
        System.setProperty("community.upload.host", uploadHost());
        System.setProperty("community.image.host", imageHost());
        System.setProperty("community.chat.url", chatUrl());
        System.setProperty("community.bugly.url", baseUrl() + "bugly");
    }

    /** Throws away all state and loads the seed again. Tokens of seed users stay valid. */
    public void reset() {
        synchronized (lock) { store = freshStore(); }
        requestLog.clear();
        offline = false;
    }

    /** While set, each request is logged and its connection closed unanswered: the app's call fails as with no network. */
    public void setOffline(boolean offline) { this.offline = offline; }

    /** The current SMS code sent to a phone (spaces ignored), or null. */
    public String lastSmsCode(String phone) {
        synchronized (lock) {
            Store.Sms sms = store.smsCodes.get(AccountApi.normalizePhone(phone));
            return sms == null ? null : sms.code;
        }
    }

    /** A valid token for an existing user, as account/smLogin would give. */
    public String tokenFor(String uid) {
        synchronized (lock) {
            if (!store.users.containsKey(uid)) throw new IllegalArgumentException("no user " + uid);
            return issueToken(uid);
        }
    }

    /** A valid token for the user with this phone. */
    public String tokenForPhone(String phone) {
        synchronized (lock) {
            Store.User u = store.userByPhone(AccountApi.normalizePhone(phone));
            if (u == null) throw new IllegalArgumentException("no user with phone " + phone);
            return issueToken(u.uid);
        }
    }

    /** Lifetime of tokens issued from now on; 0 or less issues tokens that are already expired. */
    public void setTokenLifetimeSeconds(long seconds) { synchronized (lock) { tokenLifetimeSeconds = seconds; } }

    /** Every token issued so far becomes expired (errno 21301); later ones are fine. */
    public void expireAllTokens() { synchronized (lock) { tokenGeneration++; } }

    public boolean isTokenValid(String token) { synchronized (lock) { return tokenUid(token) != null; } }

    /** Moves the server clock (token expiry, SMS code age, dates of new content) forward. */
    public void advanceClock(long seconds) { synchronized (lock) { clockOffsetMillis += seconds * 1000; } }

    /** Direct state access for assertions; hold {@link #locked} around reads if requests may run. */
    public Store store() { return store; }

    /** Runs an action on the state while no request is served. */
    public <T> T locked(java.util.function.Function<Store, T> action) {
        synchronized (lock) { return action.apply(store); }
    }

    /** "METHOD /path?query" of every request since start or reset, in arrival order. */
    public List<String> requestLog() { synchronized (requestLog) { return new ArrayList<>(requestLog); } }

    public void clearRequestLog() { requestLog.clear(); }

    /** Stores a chat message from one user to another and sends it to the receiver's open chat sockets. */
    public Store.Message sendChatMessage(String fromUid, String toUid, String content) {
        Store.Message m;
        synchronized (lock) { m = store.sendMessage(fromUid, toUid, content); }
        chat.deliver(m);
        return m;
    }

    /** Runs the server alone: {@code java ... StubServer [port]}. Prints the base URL. */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server: " + s.baseUrl() + "  upload host: " + s.uploadHost() + "  chat: " + s.chatUrl()
                + "  control: " + s.baseUrl() + "_stub/sms?phone=...");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------
    // Routing

    void route(String method, String path, Handler h) {
        routes.computeIfAbsent(path, k -> new HashMap<>()).put(method, h);
    }

    /** A GET route for every path under prefix (e.g. "img/"). */
    void prefix(String prefix, Handler h) { prefixRoutes.put(prefix, h); }

    private Handler find(String method, String path) throws ApiError {
        Map<String, Handler> byMethod = routes.get(path);
        if (byMethod != null) {
            Handler h = byMethod.get(method);
            if (h == null) h = byMethod.get("*");
            if (h == null) throw new ApiError(BAD_METHOD, "不支持的请求方法 " + method + "，应为 " + byMethod.keySet(), 405);
            return h;
        }
        for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
            if (path.startsWith(e.getKey())) {
                if (!method.equals("GET") && !method.equals("HEAD")) throw new ApiError(BAD_METHOD, "只支持 GET", 405);
                return e.getValue();
            }
        }
        throw new ApiError(NOT_FOUND, "接口不存在: /" + path, 404);
    }

    private void dispatch(HttpExchange ex) {
        try {
            Raw out;
            try {
                String rawQuery = ex.getRequestURI().getRawQuery();
                String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
                requestLog.add(ex.getRequestMethod() + " /" + path + (rawQuery == null ? "" : "?" + rawQuery));
                if (offline) return;
                Handler h = find(ex.getRequestMethod(), path);
                Call c = new Call(this, ex, path);
                synchronized (lock) {
                    Object result = h.handle(c);
                    out = result instanceof Raw ? (Raw) result : envelope(0, null, result, 200);
                }
            } catch (ApiError e) {
                out = envelope(e.errno, e.getMessage(), null, e.http);
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = envelope(SERVER_ERROR, "服务器内部错误: " + e, null, 500);
            }
            ex.getResponseHeaders().set("Content-Type", out.type);
            out.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(out.status, head || out.body.length == 0 ? -1 : out.body.length);
            if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(out.body); }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static Raw envelope(int errno, String error, Object data, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", errno);
        o.add("error", error == null ? JsonNull.INSTANCE : GSON.toJsonTree(error));
        o.add("data", Store.tree(data));
        return Raw.json(status, o);
    }

    /** Control routes for a start command running the server in another process. */
    private void registerControlRoutes() {
        route("*", "_stub/sms", c -> {
            String code = lastSmsCode(c.req("phone"));
            return code == null ? Raw.text(404, "no code") : Raw.text(200, code);
        });
        route("*", "_stub/token", c -> {
            String uid = c.param("uid");
            if (uid == null) {
                Store.User u = c.store().userByPhone(AccountApi.normalizePhone(c.req("phone")));
                if (u == null) throw new ApiError(NOT_FOUND, "用户不存在");
                uid = u.uid;
            }
            if (!c.store().users.containsKey(uid)) throw new ApiError(NOT_FOUND, "用户不存在");
            return Raw.text(200, issueToken(uid));
        });
        route("*", "_stub/expireTokens", c -> { tokenGeneration++; return null; });
        route("*", "_stub/tokenLifetime", c -> { tokenLifetimeSeconds = Long.parseLong(c.req("seconds")); return null; });
        route("*", "_stub/reset", c -> { store = freshStore(); return null; });
    }

    // ---------------------------------------------------------------------------------------------
    // Clock, tokens, seed

    long now() { return System.currentTimeMillis() + clockOffsetMillis; }

    byte[] secret() { return secret; }

    /** header.payload.signature; payload {exp, iat, gen, data:{uid}} as LoginUserInfo reads it. */
    String issueToken(String uid) {
        long iat = now() / 1000;
        JsonObject payload = Store.obj("exp", iat + tokenLifetimeSeconds, "iat", iat, "gen", tokenGeneration,
                "data", Store.obj("uid", uid));
        String head = b64url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64url(GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + b64url(hmac("HmacSHA256", head + "." + body));
    }

    /** The uid of a token with a good signature, not expired, of the current generation and of a known user. */
    String tokenUid(String token) {
        if (token == null) return null;
        String[] parts = token.trim().split("\\.");
        if (parts.length != 3) return null;
        try {
            byte[] sig = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(sig, hmac("HmacSHA256", parts[0] + "." + parts[1]))) return null;
            JsonObject p = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (p.get("exp").getAsLong() <= now() / 1000) return null;
            if (p.get("gen").getAsInt() != tokenGeneration) return null;
            String uid = p.getAsJsonObject("data").get("uid").getAsString();
            return store.users.containsKey(uid) ? uid : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    byte[] hmac(String algorithm, String text) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secret, algorithm));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64url(byte[] bytes) { return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes); }

    private Store freshStore() {
        Store s = new Store(this);
        s.load(seed);
        return s;
    }

    /** seed.json: -Dstub.seed=path, else the classpath, else stubs/server/seed.json above the working dir or the classes dir. */
    private static JsonObject loadSeed() throws IOException {
        String prop = System.getProperty("stub.seed");
        if (prop != null) return parse(Files.readAllBytes(new File(prop).toPath()));
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in != null) return parse(in.readAllBytes());
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File("").getAbsoluteFile());
        try {
            starts.add(new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working dir must do
        }
        for (File dir : starts) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/server/seed.json");
                if (f.isFile()) return parse(Files.readAllBytes(f.toPath()));
            }
        }
        throw new IOException("stubs/server/seed.json not found (set -Dstub.seed=...)");
    }

    private static JsonObject parse(byte[] bytes) {
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---------------------------------------------------------------------------------------------
    // One request

    /** A request: parameters from the query, a urlencoded form or a JSON body, and the caller. */
    static final class Call {
        final StubServer server;
        final HttpExchange ex;
        final String method, path;
        final byte[] body;
        final Map<String, String> query, form;
        final JsonObject json;

        Call(StubServer server, HttpExchange ex, String path) throws ApiError {
            this.server = server;
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = path;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            } catch (IOException e) {
                throw new ApiError(BAD_PARAM, "读取请求失败", 400);
            }
            query = parseForm(ex.getRequestURI().getRawQuery());
            String type = contentType().toLowerCase();
            form = type.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
            JsonObject j = null;
            if (type.contains("json") && body.length > 0) {
                try {
                    j = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new ApiError(BAD_PARAM, "JSON 格式错误", 400);
                }
            }
            json = j;
        }

        Store store() { return server.store; }

        long now() { return server.now(); }

        String contentType() {
            String t = ex.getRequestHeaders().getFirst("Content-Type");
            return t == null ? "" : t;
        }

        /** A parameter from the form, the JSON body or the query; null if absent. */
        String param(String name) {
            if (form.containsKey(name)) return form.get(name);
            if (json != null && json.has(name) && json.get(name).isJsonPrimitive()) return json.get(name).getAsString();
            return query.get(name);
        }

        /** A parameter that must be present and non-blank. */
        String req(String name) throws ApiError {
            String v = param(name);
            if (v == null || v.trim().isEmpty()) throw new ApiError(BAD_PARAM, "缺少参数 " + name);
            return v.trim();
        }

        long longParam(String name, long def) throws ApiError {
            String v = param(name);
            if (v == null || v.isEmpty()) return def;
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(BAD_PARAM, "参数 " + name + " 不是数字");
            }
        }

        /** page starts at 1. */
        int page() throws ApiError {
            long p = longParam("page", 1);
            if (p < 1) throw new ApiError(BAD_PARAM, "page 从 1 开始");
            return (int) Math.min(p, Integer.MAX_VALUE);
        }

        JsonArray jsonArray(String name) {
            return json != null && json.has(name) && json.get(name).isJsonArray() ? json.getAsJsonArray(name) : null;
        }

        private String bearer() {
            String h = ex.getRequestHeaders().getFirst("Authorization");
            if (h == null || h.isBlank()) return null;
            return h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : h.trim();
        }

        /** The logged-in caller; 21300 without a token, 21301 for an expired or unknown one. */
        String uid() throws ApiError {
            String token = bearer();
            if (token == null || token.isEmpty()) throw new ApiError(NOT_LOGGED_IN, "请先登录");
            String uid = server.tokenUid(token);
            if (uid == null) throw new ApiError(TOKEN_EXPIRED, "登录已过期，请重新登录");
            return uid;
        }

        /**
         * The caller, or null without a token (for calls that also work logged out). A token that
         * is sent is checked here too: 21301 when it is expired or unknown.
         */
        String viewer() throws ApiError {
            String token = bearer();
            return token == null || token.isEmpty() ? null : uid();
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                m.put(k, v);
            }
        }
        return m;
    }
}
