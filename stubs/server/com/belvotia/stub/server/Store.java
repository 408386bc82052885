// Stand-in for the community app's backend (the real one can't be had here).
// In-memory state, seed loading, the steps several areas share (notifications, counts, link
// knowledge) and the JSON shapes of the app's model classes (com.belvotia.community.model).
package com.belvotia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** All server state. Fields are public for test assertions; requests mutate them under the server lock. */
public final class Store {
    static final DateTimeFormatter UTC_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** The boolean keys of UserSettings / user/changeSetting, with the app's own defaults. */
    static final Map<String, Boolean> SWITCH_DEFAULTS = new LinkedHashMap<>();
    static {
        SWITCH_DEFAULTS.put("allow", true);
        SWITCH_DEFAULTS.put("like", false);
        SWITCH_DEFAULTS.put("comment", true);
        SWITCH_DEFAULTS.put("detail", true);
        SWITCH_DEFAULTS.put("sound", false);
        SWITCH_DEFAULTS.put("vibration", true);
    }

    public static final class User {
        public String uid, phone, nickname, avatar, passwordHash;
        public long created;
        public int karma;                                  // base karma; likes received are added on top
        public int autoplay = 1;                           // index into the app's video_auto_play array
        public final Map<String, Boolean> switches = new LinkedHashMap<>(SWITCH_DEFAULTS);
        public final Set<String> registerIds = new LinkedHashSet<>();
    }
    public static final class Category { public String id, name, parent; }
    public static final class Rule { public String id, title, content; }
    public static final class Group {
        public String id, name, description, image, color, category;
        public long created;
        public final List<Rule> rules = new ArrayList<>();
    }
    public static final class Post {
        public String id, uid, team, content, url, articleId;   // url: quoted link; articleId: quoted article
        public final List<String> images = new ArrayList<>();    // image keys (or foreign URLs)
        public long date, modified;
        public int status;
        public boolean deleted;
        public final Set<String> likes = new LinkedHashSet<>();
    }
    public static final class Comment {
        public String id, post, uid, content, parent = "0", toUid, toComment;   // parent: top-level comment id or "0"
        public long date;
        public boolean deleted;
        public final Set<String> likes = new LinkedHashSet<>();
    }
    public static final class Article {
        public String id, team, uid, title, content, html, image;
        public long date, modified;
        public final Map<String, String> votes = new LinkedHashMap<>();          // uid -> upvote | downvote
    }
    /** kind: reply | like; type: post | comment | article (as CommentMsg.type). */
    public static final class Notice {
        public String id, uid, actor, kind, type, postId, commentId, articleId, team, content, quote, interaction;
        public long time;
        public boolean read;
    }
    public static final class Report { public String id, uid, team, target, rule; public long time; }
    public static final class Room { public String id, a, b; }
    public static final class Message {
        public long id;
        public String room, uid, type = "text", content;
        public long time;
        public boolean read;
    }
    public static final class Sms { public String code; public long time; }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Category> categories = new LinkedHashMap<>();
    public final List<Rule> basicRules = new ArrayList<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Map<String, Long>> members = new HashMap<>();   // team id -> uid -> join time
    public final Map<String, Set<String>> favorites = new HashMap<>();       // uid -> team ids
    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final Map<String, Article> articles = new LinkedHashMap<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final Map<String, Room> rooms = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final Map<String, Sms> smsCodes = new HashMap<>();                // phone -> last code sent
    public final Map<String, Long> verifiedPhones = new HashMap<>();         // phone -> time sms/verified passed
    public final Map<String, byte[]> images = new HashMap<>();               // key -> bytes (uploads, seed, thumbs)

    private final StubServer server;
    private long nextId = 1001;

    Store(StubServer server) { this.server = server; }

    String newId() { return String.valueOf(nextId++); }

    // ---------------------------------------------------------------------------------------------
    // Seed

    void load(JsonObject seed) {
        long now = server.now();
        for (JsonObject o : list(seed, "images")) {
            images.put(str(o, "key"), png(num(o, "w", 64), num(o, "h", 64), rgb(str(o, "color"))));
        }
        for (JsonObject o : list(seed, "users")) {
            User u = new User();
            u.uid = str(o, "uid");
            u.phone = str(o, "phone");
            u.nickname = str(o, "nickname");
            u.avatar = str(o, "avatar");
            u.created = time(o, "created", now);
            u.karma = num(o, "karma", 0);
            if (str(o, "password") != null) u.passwordHash = passwordHash(u.uid, str(o, "password"));
            users.put(u.uid, u);
        }
        for (JsonObject o : list(seed, "categories")) {
            category(str(o, "id"), str(o, "name"), "0");
            for (JsonObject sub : list(o, "subs")) category(str(sub, "id"), str(sub, "name"), str(o, "id"));
        }
        for (JsonObject o : list(seed, "basicRules")) basicRules.add(rule(o));
        for (JsonObject o : list(seed, "groups")) {
            Group g = new Group();
            g.id = str(o, "id");
            g.name = str(o, "name");
            g.description = str(o, "description");
            g.image = str(o, "image");
            g.color = str(o, "color");
            g.category = str(o, "category");
            g.created = time(o, "created", now);
            for (JsonObject r : list(o, "rules")) g.rules.add(rule(r));
            groups.put(g.id, g);
            for (JsonElement m : o.has("members") ? o.getAsJsonArray("members") : new JsonArray()) {
                User u = users.get(m.getAsString());
                join(g.id, u.uid, Math.min(now, Math.max(u.created, g.created) + 3_600_000L));
            }
        }
        if (seed.has("favorites")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("favorites").entrySet()) {
                for (JsonElement t : e.getValue().getAsJsonArray()) favorites.computeIfAbsent(e.getKey(), k -> new LinkedHashSet<>()).add(t.getAsString());
            }
        }
        for (JsonObject o : list(seed, "articles")) {
            Article a = new Article();
            a.id = str(o, "id");
            a.team = str(o, "team");
            a.uid = str(o, "uid");
            a.title = str(o, "title");
            a.content = str(o, "content");
            a.html = str(o, "html");
            a.image = str(o, "image");
            a.date = time(o, "date", now);
            a.modified = time(o, "modified", a.date);
            if (o.has("votes")) o.getAsJsonObject("votes").entrySet().forEach(e -> a.votes.put(e.getKey(), e.getValue().getAsString()));
            articles.put(a.id, a);
        }
        for (JsonObject o : list(seed, "posts")) {
            Post p = new Post();
            p.id = str(o, "id");
            p.uid = str(o, "uid");
            p.team = str(o, "team");
            p.content = str(o, "content");
            p.url = str(o, "url");
            p.articleId = str(o, "article");
            p.date = time(o, "date", now);
            p.modified = time(o, "modified", p.date);
            strings(o, "images").forEach(p.images::add);
            p.likes.addAll(strings(o, "likes"));
            posts.put(p.id, p);
        }
        for (JsonObject o : list(seed, "comments")) {
            Comment c = new Comment();
            c.id = str(o, "id");
            c.post = str(o, "post");
            c.uid = str(o, "uid");
            c.content = str(o, "content");
            c.toComment = str(o, "to");
            if (c.toComment != null) {
                Comment to = comments.get(c.toComment);
                c.toUid = to.uid;
                c.parent = threadId(to);
            }
            c.date = time(o, "date", now);
            c.likes.addAll(strings(o, "likes"));
            comments.put(c.id, c);
        }
        for (JsonObject o : list(seed, "chats")) {
            Room room = roomFor(str(o, "a"), str(o, "b"));
            for (JsonObject m : list(o, "messages")) {
                Message msg = sendMessage(str(m, "from"), str(m, "from").equals(room.a) ? room.b : room.a, str(m, "content"));
                msg.time = time(m, "date", now);
                msg.read = true;
            }
        }
        // What the seed says happened also made notifications; they count as already read.
        for (Post p : posts.values()) p.likes.forEach(u -> onPostLiked(p, u, p.date));
        for (Comment c : comments.values()) {
            onCommentAdded(c);
            c.likes.forEach(u -> onCommentLiked(c, u, c.date));
        }
        for (Article a : articles.values()) {
            a.votes.forEach((u, type) -> { if (type.equals("upvote")) onArticleUpvoted(a, u, a.date); });
        }
        notices.forEach(n -> n.read = true);
    }

    private void category(String id, String name, String parent) {
        Category c = new Category();
        c.id = id;
        c.name = name;
        c.parent = parent;
        categories.put(id, c);
    }

    private static Rule rule(JsonObject o) {
        Rule r = new Rule();
        r.id = str(o, "id");
        r.title = str(o, "title");
        r.content = str(o, "content");
        return r;
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(key)) o.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key)) o.getAsJsonArray(key).forEach(e -> out.add(e.getAsString()));
        return out;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int num(JsonObject o, String key, int def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
    }

    private static final Pattern RELATIVE = Pattern.compile("-(\\d+)([dhms])");

    /** A seed time: "-3d", "-5h", "-20m", "-9s" before now, or an absolute UTC string. */
    private static long time(JsonObject o, String key, long def) {
        String v = str(o, key);
        if (v == null) return def;
        Matcher m = RELATIVE.matcher(v);
        if (!m.matches()) return Instant.parse(v).toEpochMilli();
        long unit = switch (m.group(2)) { case "d" -> 86_400_000L; case "h" -> 3_600_000L; case "m" -> 60_000L; default -> 1000L; };
        return def - Long.parseLong(m.group(1)) * unit;
    }

    // ---------------------------------------------------------------------------------------------
    // Lookups and shared steps

    User userByPhone(String phone) {
        return phone == null ? null : users.values().stream().filter(u -> phone.equals(u.phone)).findFirst().orElse(null);
    }

    boolean isMember(String team, String uid) {
        return uid != null && members.getOrDefault(team, Map.of()).containsKey(uid);
    }

    void join(String team, String uid, long time) {
        members.computeIfAbsent(team, k -> new LinkedHashMap<>()).put(uid, time);
    }

    boolean isFavorite(String uid, String team) {
        return uid != null && favorites.getOrDefault(uid, Set.of()).contains(team);
    }

    Post livePost(String id) {
        Post p = id == null ? null : posts.get(id);
        return p == null || p.deleted ? null : p;
    }

    Comment liveComment(String id) {
        Comment c = id == null ? null : comments.get(id);
        return c == null || c.deleted || livePost(c.post) == null ? null : c;
    }

    /** Live posts, newest first. */
    List<Post> livePosts() {
        return posts.values().stream().filter(p -> !p.deleted)
                .sorted(Comparator.comparingLong((Post p) -> p.date).thenComparingLong(p -> idNum(p.id)).reversed())
                .collect(Collectors.toList());
    }

    /** Live comments of a post, oldest first. */
    List<Comment> liveComments(String postId) {
        return comments.values().stream().filter(c -> !c.deleted && c.post.equals(postId))
                .sorted(Comparator.comparingLong((Comment c) -> c.date).thenComparingLong(c -> idNum(c.id)))
                .collect(Collectors.toList());
    }

    int commentCount(Post p) { return liveComments(p.id).size(); }

    /** Replies of a top-level comment, or answers to a reply. */
    int replyCount(Comment c) {
        return (int) comments.values().stream().filter(x -> !x.deleted
                && ("0".equals(c.parent) ? c.id.equals(x.parent) : c.id.equals(x.toComment))).count();
    }

    int postCount(Group g) { return (int) posts.values().stream().filter(p -> !p.deleted && p.team.equals(g.id)).count(); }

    static String threadId(Comment c) { return "0".equals(c.parent) ? c.id : c.parent; }

    /** Base karma + likes on posts and comments + article upvotes - article downvotes. */
    int karma(User u) {
        int k = u.karma;
        for (Post p : posts.values()) if (!p.deleted && p.uid.equals(u.uid)) k += p.likes.size();
        for (Comment c : comments.values()) if (!c.deleted && c.uid.equals(u.uid)) k += c.likes.size();
        for (Article a : articles.values()) {
            if (a.uid.equals(u.uid)) for (String v : a.votes.values()) k += v.equals("upvote") ? 1 : -1;
        }
        return k;
    }

    /** {reply, like} unread notification counts. */
    int[] unread(String uid) {
        int reply = 0, like = 0;
        for (Notice n : notices) {
            if (!n.uid.equals(uid) || n.read) continue;
            if (n.kind.equals("reply")) reply++; else like++;
        }
        return new int[] {reply, like};
    }

    private void notice(String to, String actor, String kind, String type, String postId, String commentId,
                        String articleId, String team, String content, String quote, String interaction, long time) {
        if (to == null || to.equals(actor)) return;
        Notice n = new Notice();
        n.id = newId();
        n.uid = to;
        n.actor = actor;
        n.kind = kind;
        n.type = type;
        n.postId = postId;
        n.commentId = commentId;
        n.articleId = articleId;
        n.team = team;
        n.content = content;
        n.quote = quote;
        n.interaction = interaction;
        n.time = time;
        notices.add(n);
    }

    void onPostLiked(Post p, String actor, long time) {
        notice(p.uid, actor, "like", "post", p.id, null, null, p.team, "", snippet(p.content), "赞了你的帖子", time);
    }

    void onCommentLiked(Comment c, String actor, long time) {
        notice(c.uid, actor, "like", "comment", c.post, threadId(c), null, posts.get(c.post).team, "",
                snippet(c.content), "赞了你的评论", time);
    }

    void onCommentAdded(Comment c) {
        Post p = posts.get(c.post);
        if (c.toComment == null) {
            notice(p.uid, c.uid, "reply", "post", p.id, c.id, null, p.team, c.content, snippet(p.content), "评论了你的帖子", c.date);
        } else {
            Comment to = comments.get(c.toComment);
            notice(to.uid, c.uid, "reply", "comment", p.id, threadId(c), null, p.team, c.content, snippet(to.content), "回复了你的评论", c.date);
        }
    }

    void onArticleUpvoted(Article a, String actor, long time) {
        notice(a.uid, actor, "like", "article", "", null, a.id, a.team, "", a.title, "赞了你的文章", time);
    }

    /** The chat room of two users, made on first use. */
    Room roomFor(String a, String b) {
        String lo = a.compareTo(b) <= 0 ? a : b, hi = lo.equals(a) ? b : a;
        for (Room r : rooms.values()) if (r.a.equals(lo) && r.b.equals(hi)) return r;
        Room r = new Room();
        r.id = newId();
        r.a = lo;
        r.b = hi;
        rooms.put(r.id, r);
        return r;
    }

    /** Stores a text message (chat history, and what the socket.io stand-in sends). */
    public Message sendMessage(String from, String to, String content) {
        if (!users.containsKey(from) || !users.containsKey(to)) throw new IllegalArgumentException("unknown user");
        Message m = new Message();
        m.id = Long.parseLong(newId());
        m.room = roomFor(from, to).id;
        m.uid = from;
        m.content = content;
        m.time = server.now();
        messages.add(m);
        return m;
    }

    static String passwordHash(String uid, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((uid + ":" + password).getBytes(StandardCharsets.UTF_8));
            return StubServer.b64url(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long idNum(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String snippet(String s) {
        if (s == null) return "";
        return s.codePointCount(0, s.length()) <= 60 ? s : s.substring(0, s.offsetByCodePoints(0, 60)) + "…";
    }

    static <T> List<T> page(List<T> all, int page) {
        long from = (long) (page - 1) * StubServer.PAGE_SIZE;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + StubServer.PAGE_SIZE)));
    }

    static String utc(long millis) { return UTC_FORMAT.format(Instant.ofEpochMilli(millis)); }

    // ---------------------------------------------------------------------------------------------
    // JSON shapes of the app's models (names as in @SerializedName there)

    /** model/User.kt */
    JsonObject userJson(String uid) {
        User u = users.get(uid);
        if (u == null) return obj("uid", uid, "nickname", "已注销用户", "avatar", null);
        return obj("uid", u.uid, "nickname", u.nickname, "avatar", img(u.avatar));
    }

    /** model/WeiXinShare.kt: a web page on this server, a mini-program path and a cover image. */
    JsonObject shareJson(String kind, String id, String image) {
        return obj("link", server.baseUrl() + "share/" + kind + "/" + id,
                "path", "pages/" + kind + "/index?id=" + id, "image", image == null ? "" : image);
    }

    /** model/GroupInfo.kt; join_date is the viewer's join time, or the group's creation for non-members. */
    JsonObject groupJson(Group g, String viewer) {
        Long joined = viewer == null ? null : members.getOrDefault(g.id, Map.of()).get(viewer);
        return obj("id", g.id, "display_name", g.name, "description", g.description, "image", img(g.image),
                "color", g.color, "crew_count", members.getOrDefault(g.id, Map.of()).size(), "post_count", postCount(g),
                "join_date", utc(joined != null ? joined : g.created), "userInTeam", joined != null,
                "favorite", isFavorite(viewer, g.id) ? 1 : 0, "share", shareJson("team", g.id, img(g.image)));
    }

    /** model/Group.kt (the short form inside ArticleDetail). */
    JsonObject groupShortJson(Group g) {
        return obj("id", g.id, "display_name", g.name, "image", img(g.image), "description", g.description);
    }

    /** model/PostBean.kt */
    JsonObject postJson(Post p, String viewer) {
        JsonArray imgs = new JsonArray();
        for (int i = 0; i < p.images.size(); i++) {
            String ref = p.images.get(i);
            byte[] bytes = images.get(ref);
            int[] size = bytes == null ? new int[] {0, 0} : imageSize(bytes);
            imgs.add(obj("id", i + 1, "url", img(ref), "width", size[0], "height", size[1], "full", img(ref)));
        }
        Group g = groups.get(p.team);
        String cover = p.images.isEmpty() ? img(g.image) : img(p.images.get(0));
        return obj("id", p.id, "date", utc(p.date), "modified_date", utc(p.modified), "team", groupJson(g, viewer),
                "user", userJson(p.uid), "likes", p.likes.size(), "comments", commentCount(p), "status", p.status,
                "isLike", viewer != null && p.likes.contains(viewer), "share", shareJson("post", p.id, cover),
                "content", p.content, "img", imgs, "url", quoteJson(p), "convertInfo", null);
    }

    /** model/QuoteInfo.kt: the quoted link or article of a post, or null. */
    JsonObject quoteJson(Post p) {
        Article a = p.articleId == null ? null : articles.get(p.articleId);
        if (a != null) {
            byte[] bytes = a.image == null ? null : images.get(a.image);
            int[] size = bytes == null ? new int[] {0, 0} : imageSize(bytes);
            return obj("url", null, "hasVideo", false, "video", null, "image", img(a.image), "title", a.title,
                    "type", "article", "width", size[0], "height", size[1], "description", snippet(a.content),
                    "article_id", a.id);
        }
        JsonObject link = p.url == null ? null : describeLink(p.url);
        if (link == null) return null;
        link.add("article_id", JsonNull.INSTANCE);
        return link;
    }

    /** model/CommentBean.kt; quote is the comment answered (one level only). */
    JsonObject commentJson(Comment c, String viewer, boolean withQuote) {
        JsonElement quote = JsonNull.INSTANCE;
        if (withQuote && c.toComment != null) {
            Comment q = comments.get(c.toComment);
            JsonObject qj = commentJson(q, viewer, false);
            if (q.deleted) qj.addProperty("content", "该评论已删除");
            quote = qj;
        }
        return obj("id", c.id, "user", userJson(c.uid), "to", c.toUid == null ? null : userJson(c.toUid),
                "date", utc(c.date), "content", c.content, "likes", c.likes.size(), "reply", replyCount(c),
                "isLike", viewer != null && c.likes.contains(viewer), "parent", c.parent, "quote", quote);
    }

    /** model/ArticleDetail.kt; vote counts upvotes, voteType is the viewer's own vote or "". */
    JsonObject articleJson(Article a, String viewer) {
        long up = a.votes.values().stream().filter("upvote"::equals).count();
        String html = a.html != null ? a.html : "<article><h1>" + esc(a.title) + "</h1>"
                + Pattern.compile("\n+").splitAsStream(a.content == null ? "" : a.content).map(s -> "<p>" + esc(s) + "</p>").collect(Collectors.joining())
                + "</article>";
        return obj("id", a.id, "date", utc(a.date), "modified_date", utc(a.modified), "title", a.title,
                "content", a.content, "html", html, "vote", up, "image", img(a.image),
                "voteType", viewer == null ? "" : a.votes.getOrDefault(viewer, ""), "user", userJson(a.uid),
                "team", groupShortJson(groups.get(a.team)), "share", shareJson("article", a.id, img(a.image)));
    }

    /** model/CommentMsg.kt */
    JsonObject noticeJson(Notice n) {
        return obj("id", n.id, "type", n.type, "time", utc(n.time), "interaction", n.interaction, "content", n.content,
                "quote", n.quote, "user", userJson(n.actor), "post_id", n.postId, "comment_id", n.commentId,
                "article_id", n.articleId, "team", groupJson(groups.get(n.team), n.uid), "new", !n.read);
    }

    /** model/Message.kt */
    JsonObject messageJson(Message m) {
        return obj("id", m.id, "type", m.type, "content", m.content, "is_read", m.read, "createdAt", utc(m.time),
                "user", userJson(m.uid));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** {"k1", v1, "k2", v2, ...} as a JsonObject; values go through {@link #tree}. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(tree(x));
            return a;
        }
        return StubServer.GSON.toJsonTree(v);
    }

    // ---------------------------------------------------------------------------------------------
    // Links and images

    /** Host suffix -> source name; the boolean says the host serves videos. */
    private static final Map<String, Object[]> SOURCES = new LinkedHashMap<>();
    static {
        for (Object[] s : new Object[][] {
                {"v.qq.com", "tencent", true}, {"mp.weixin.qq.com", "weixin", false}, {"bilibili.com", "bilibili", true},
                {"b23.tv", "bilibili", true}, {"youku.com", "youku", true}, {"iqiyi.com", "iqiyi", true},
                {"ixigua.com", "ixigua", true}, {"douyin.com", "douyin", true}, {"youtube.com", "youtube", true},
                {"youtu.be", "youtube", true}, {"vimeo.com", "vimeo", true}, {"weibo.com", "weibo", false},
                {"zhihu.com", "zhihu", false}}) {
            SOURCES.put((String) s[0], new Object[] {s[1], s[2]});
        }
    }

    /**
     * What this server knows about a URL (model/QuoteConvertBean.kt), worked out from the URL alone:
     * source from the host, video if the path is a video file or the host a video site, a title from
     * the last path segment, a generated cover image and a video URL served here. Null if not http(s).
     */
    JsonObject describeLink(String url) {
        URI uri;
        try {
            uri = new URI(url.trim());
        } catch (Exception e) {
            return null;
        }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (!(scheme.equals("http") || scheme.equals("https")) || uri.getHost() == null) return null;
        String host = uri.getHost().toLowerCase().replaceFirst("^www\\.", "");
        String source = null;
        boolean videoHost = false;
        for (Map.Entry<String, Object[]> e : SOURCES.entrySet()) {
            if (host.equals(e.getKey()) || host.endsWith("." + e.getKey())) {
                source = (String) e.getValue()[0];
                videoHost = (Boolean) e.getValue()[1];
                break;
            }
        }
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        boolean video = videoHost || path.toLowerCase().matches(".*\\.(mp4|m3u8|mov|webm)$");
        String segment = "";
        for (String s : path.split("/")) if (!s.isEmpty()) segment = s;
        try {
            segment = URLDecoder.decode(segment, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            // keep it raw
        }
        String title = segment.replaceFirst("\\.[A-Za-z0-9]{1,5}$", "").replaceAll("[-_+]+", " ").trim();
        if (title.isEmpty()) title = host;
        String key = hex(sha1(url.trim().getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        int w = video ? 640 : 200, h = video ? 360 : 200;
        String thumb = "link-" + key + ".png";
        images.computeIfAbsent(thumb, k -> png(w, h, Integer.parseInt(key.substring(0, 6), 16)));
        String own = server.baseUrl() + "video/";
        String videoUrl = !video ? null : url.trim().startsWith(own) ? url.trim() : own + key + ".mp4";
        String from = source != null ? source : host;
        return obj("type", from, "url", url.trim(), "hasVideo", video, "video", videoUrl, "title", title,
                "description", (video ? "视频 · " : "链接 · ") + from, "image", server.imageUrl(thumb), "width", w, "height", h);
    }

    /** An image reference as a URL: keys are served by this server, full URLs pass through. */
    String img(String ref) {
        if (ref == null) return null;
        return ref.contains("://") ? ref : server.imageUrl(ref);
    }

    /** The stored image key a URL points at (its last path segment), or null if nothing was stored under it. */
    String imageKeyOf(String url) {
        if (url == null) return null;
        String s = url.trim().replaceFirst("[?#].*$", "");
        String key = s.substring(s.lastIndexOf('/') + 1);
        try {
            key = URLDecoder.decode(key, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            // keep it raw
        }
        return images.containsKey(key) ? key : null;
    }

    private static final Map<String, byte[]> PNG_CACHE = new java.util.concurrent.ConcurrentHashMap<>();

    /** A solid-colour RGB PNG (cached: seeds are loaded again on every reset). */
    static byte[] png(int w, int h, int rgb) {
        return PNG_CACHE.computeIfAbsent(w + "x" + h + "#" + rgb, k -> makePng(w, h, rgb));
    }

    private static byte[] makePng(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];
                for (int x = 0; x < w; x++) {
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
            putInt(ihdr, 0, w);
            putInt(ihdr, 4, h);
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = new byte[8];
        putInt(head, 0, data.length);
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, head, 4, 4);
        CRC32 crc = new CRC32();
        crc.update(head, 4, 4);
        crc.update(data);
        byte[] tail = new byte[4];
        putInt(tail, 0, (int) crc.getValue());
        out.writeBytes(head);
        out.writeBytes(data);
        out.writeBytes(tail);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    private static int rgb(String color) {
        return color == null ? 0x9E9E9E : Integer.parseInt(color.replace("#", ""), 16);
    }

    /** {width, height} of a PNG, GIF or JPEG; {0, 0} if unknown. */
    static int[] imageSize(byte[] b) {
        if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return new int[] {int32(b, 16), int32(b, 20)};
        if (b.length > 10 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return new int[] {(b[6] & 0xff) | (b[7] & 0xff) << 8, (b[8] & 0xff) | (b[9] & 0xff) << 8};
        }
        if (b.length > 4 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) {
            int i = 2;
            while (i + 9 < b.length) {
                if ((b[i] & 0xff) != 0xFF) { i++; continue; }
                int marker = b[i + 1] & 0xff;
                int len = (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
                if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                    return new int[] {(b[i + 7] & 0xff) << 8 | (b[i + 8] & 0xff), (b[i + 5] & 0xff) << 8 | (b[i + 6] & 0xff)};
                }
                i += 2 + len;
            }
        }
        return new int[] {0, 0};
    }

    static String mime(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
        if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 11 && b[0] == 'R' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B') return "image/webp";
        return "application/octet-stream";
    }

    private static int int32(byte[] b, int at) {
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }

    static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
