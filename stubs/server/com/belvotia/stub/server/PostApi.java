// Stand-in for the community app's backend (the real one can't be had here).
// Posts (feeds, create/edit/delete, likes, reports), comments and replies, and av/convertor.
package com.belvotia.stub.server;

import com.belvotia.stub.server.StubServer.ApiError;
import com.belvotia.stub.server.StubServer.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.belvotia.stub.server.StubServer.BAD_PARAM;
import static com.belvotia.stub.server.StubServer.FORBIDDEN;
import static com.belvotia.stub.server.StubServer.NOT_FOUND;
import static com.belvotia.stub.server.StubServer.NOT_MEMBER;
import static com.belvotia.stub.server.Store.obj;

final class PostApi {
    static final int ALREADY_LIKED = 20601;
    static final int NOT_LIKED = 20602;
    static final int ALREADY_REPORTED = 20603;
    static final int MAX_POST_CHARS = 2000;
    static final int MAX_COMMENT_CHARS = 500;
    static final int MAX_IMAGES = 9;
    static final long EDIT_WINDOW_MS = 2 * 60_000L;

    private PostApi() {}

    static void register(StubServer s) {
        s.route("GET", "post/home", c -> { String uid = c.uid(); return feed(c, p -> c.store().isMember(p.team, uid)); });
        s.route("GET", "post/team", c -> { String team = GroupApi.group(c, "teamId").id; return feed(c, p -> p.team.equals(team)); });
        s.route("GET", "post/user", PostApi::userPosts);
        s.route("GET", "post/loadBestFeed", c -> feed(c, p -> true));
        s.route("GET", "post/detail", c -> c.store().postJson(post(c, "id"), c.viewer()));
        s.route("POST", "post/addPost", PostApi::addPost);
        s.route("PUT", "post/edit", PostApi::edit);
        s.route("GET", "post/canEdit", c -> { editable(c, post(c, "id")); return null; });
        s.route("PUT", "post/deletePost", c -> { own(c, post(c, "id"), "删除").deleted = true; return null; });
        s.route("POST", "post/likePost", c -> likePost(c, true));
        s.route("POST", "post/unlikePost", c -> likePost(c, false));
        s.route("GET", "post/reportReason", PostApi::reportReasons);
        s.route("POST", "post/report", PostApi::report);
        s.route("GET", "comment/chatList", PostApi::comments);
        s.route("GET", "comment/subCommentList", PostApi::replies);
        s.route("GET", "comment/detail", c -> c.store().commentJson(comment(c, "id"), c.viewer(), true));
        s.route("POST", "comment/addComment", PostApi::addComment);
        s.route("POST", "comment/delete", PostApi::deleteComment);
        s.route("POST", "comment/like", c -> likeComment(c, true));
        s.route("POST", "comment/unlike", c -> likeComment(c, false));
        s.route("GET", "av/convertor", PostApi::convert);
    }

    private static Store.Post post(Call c, String param) throws ApiError {
        Store.Post p = c.store().livePost(c.req(param));
        if (p == null) throw new ApiError(NOT_FOUND, "帖子不存在或已删除");
        return p;
    }

    private static Store.Comment comment(Call c, String param) throws ApiError {
        Store.Comment x = c.store().liveComment(c.req(param));
        if (x == null) throw new ApiError(NOT_FOUND, "评论不存在或已删除");
        return x;
    }

    /** The post if the caller wrote it. */
    private static Store.Post own(Call c, Store.Post p, String what) throws ApiError {
        if (!p.uid.equals(c.uid())) throw new ApiError(FORBIDDEN, "只能" + what + "自己的帖子");
        return p;
    }

    /** One page of the live posts that match, newest first. */
    private static Object feed(Call c, Predicate<Store.Post> which) throws ApiError {
        String viewer = c.viewer();
        List<Store.Post> all = c.store().livePosts().stream().filter(which).collect(Collectors.toList());
        return Store.page(all, c.page()).stream().map(p -> c.store().postJson(p, viewer)).collect(Collectors.toList());
    }

    private static Object userPosts(Call c) throws ApiError {
        String uid = c.req("uid");
        if (!c.store().users.containsKey(uid)) throw new ApiError(NOT_FOUND, "用户不存在");
        return feed(c, p -> p.uid.equals(uid));
    }

    private static String text(Call c, String param, int max) throws ApiError {
        String t = c.param(param) == null ? "" : c.param(param).trim();
        if (t.isEmpty()) throw new ApiError(BAD_PARAM, "内容不能为空");
        if (t.codePointCount(0, t.length()) > max) throw new ApiError(BAD_PARAM, "内容不能超过 " + max + " 字");
        return t;
    }

    /**
     * JSON body from NewPostFragment: {team_id, content, images:[url]} for an image post,
     * {team_id, content, url} for a link post. Images must have been uploaded here. Members only.
     */
    private static Object addPost(Call c) throws ApiError {
        String uid = c.uid();
        Store st = c.store();
        Store.Group g = GroupApi.group(c, "team_id");
        if (!st.isMember(g.id, uid)) throw new ApiError(NOT_MEMBER, "加入帖圈后才能发帖");
        Store.Post p = new Store.Post();
        p.content = text(c, "content", MAX_POST_CHARS);
        JsonArray imgs = c.jsonArray("images");
        if (imgs != null) {
            if (imgs.size() > MAX_IMAGES) throw new ApiError(BAD_PARAM, "最多 " + MAX_IMAGES + " 张图片");
            for (JsonElement e : imgs) {
                String key = e.isJsonPrimitive() ? st.imageKeyOf(e.getAsString()) : null;
                if (key == null) throw new ApiError(BAD_PARAM, "图片没有上传: " + e);
                p.images.add(key);
            }
        }
        String url = c.param("url");
        if (url != null && !url.isBlank()) {
            if (st.describeLink(url) == null) throw new ApiError(BAD_PARAM, "链接无效");
            p.url = url.trim();
        }
        p.id = st.newId();
        p.uid = uid;
        p.team = g.id;
        p.date = p.modified = c.now();
        st.posts.put(p.id, p);
        return st.postJson(p, uid);
    }

    /** The post if the caller wrote it and it was published less than two minutes ago. */
    private static Store.Post editable(Call c, Store.Post p) throws ApiError {
        own(c, p, "编辑");
        if (c.now() - p.date > EDIT_WINDOW_MS) throw new ApiError(FORBIDDEN, "发布超过两分钟的帖子不能编辑");
        return p;
    }

    private static Object edit(Call c) throws ApiError {
        Store.Post p = editable(c, post(c, "id"));
        p.content = text(c, "content", MAX_POST_CHARS);
        p.modified = c.now();
        return null;
    }

    private static Object likePost(Call c, boolean like) throws ApiError {
        String uid = c.uid();
        Store.Post p = post(c, "post_id");
        toggleLike(p.likes, uid, like, () -> c.store().onPostLiked(p, uid, c.now()));
        return null;
    }

    /** Adds or takes back the user's like; a second like or an unlike without one is refused. A new like notifies. */
    private static void toggleLike(Set<String> likes, String uid, boolean like, Runnable onLiked) throws ApiError {
        if (like) {
            if (!likes.add(uid)) throw new ApiError(ALREADY_LIKED, "已经赞过了");
            onLiked.run();
        } else if (!likes.remove(uid)) {
            throw new ApiError(NOT_LIKED, "还没有赞过");
        }
    }

    private static JsonArray rules(List<Store.Rule> rules) {
        JsonArray a = new JsonArray();
        rules.forEach(r -> a.add(obj("id", r.id, "title", r.title, "content", r.content)));
        return a;
    }

    /** model/RuleContent.kt: the basic rules plus the group's own (null without a known group). */
    private static Object reportReasons(Call c) {
        Store.Group g = c.param("team_id") == null ? null : c.store().groups.get(c.param("team_id"));
        return obj("basic", rules(c.store().basicRules), "team", g == null ? null : rules(g.rules));
    }

    /** type_id is the reported post (the app sends the post id there); rule_id a basic or group rule. */
    private static Object report(Call c) throws ApiError {
        String uid = c.uid();
        Store st = c.store();
        Store.Group g = GroupApi.group(c, "team_id");
        Store.Post p = post(c, "type_id");
        String rule = c.req("rule_id");
        List<Store.Rule> allowed = new ArrayList<>(st.basicRules);
        allowed.addAll(g.rules);
        if (allowed.stream().noneMatch(r -> r.id.equals(rule))) throw new ApiError(BAD_PARAM, "举报理由无效");
        if (st.reports.stream().anyMatch(r -> r.uid.equals(uid) && r.target.equals(p.id))) {
            throw new ApiError(ALREADY_REPORTED, "你已经举报过该帖子");
        }
        Store.Report r = new Store.Report();
        r.id = st.newId();
        r.uid = uid;
        r.team = g.id;
        r.target = p.id;
        r.rule = rule;
        r.time = c.now();
        st.reports.add(r);
        return null;
    }

    /** All live comments of a post (top-level and replies, each reply quoting what it answers), oldest first. */
    private static Object comments(Call c) throws ApiError {
        Store.Post p = post(c, "post_id");
        String viewer = c.viewer();
        return Store.page(c.store().liveComments(p.id), c.page()).stream()
                .map(x -> c.store().commentJson(x, viewer, true)).collect(Collectors.toList());
    }

    /** The replies in the thread of a top-level comment, oldest first. */
    private static Object replies(Call c) throws ApiError {
        Store.Comment top = comment(c, "parent");
        String viewer = c.viewer();
        List<Store.Comment> all = c.store().liveComments(top.post).stream()
                .filter(x -> top.id.equals(x.parent)).collect(Collectors.toList());
        return Store.page(all, c.page()).stream().map(x -> c.store().commentJson(x, viewer, true)).collect(Collectors.toList());
    }

    /**
     * parent "0" (or absent) is a top-level comment; otherwise parent is the thread's top-level
     * comment and to_comment_id (in that thread) the one answered, whose author becomes "to".
     * A reply sent without post_id (the replies screen knows only the thread) is on the thread's post.
     */
    private static Object addComment(Call c) throws ApiError {
        String uid = c.uid();
        Store st = c.store();
        String parent = c.param("parent") == null || c.param("parent").isBlank() ? "0" : c.param("parent").trim();
        Store.Comment top = parent.equals("0") ? null : st.liveComment(parent);
        Store.Post p = top != null && c.param("post_id") == null ? st.livePost(top.post) : post(c, "post_id");
        Store.Comment x = new Store.Comment();
        x.content = text(c, "content", MAX_COMMENT_CHARS);
        String toComment = c.param("to_comment_id");
        if (!parent.equals("0")) {
            if (top == null || !top.post.equals(p.id) || !"0".equals(top.parent)) throw new ApiError(BAD_PARAM, "回复的评论不存在");
            x.parent = top.id;
            Store.Comment to = toComment == null || toComment.isBlank() ? top : st.liveComment(toComment);
            if (to == null || !Store.threadId(to).equals(top.id)) throw new ApiError(BAD_PARAM, "回复的评论不在该楼中");
            if (c.param("to_uid") != null && !c.param("to_uid").equals(to.uid)) throw new ApiError(BAD_PARAM, "to_uid 不是被回复评论的作者");
            x.toComment = to.id;
            x.toUid = to.uid;
        } else if (toComment != null && !toComment.isBlank()) {
            throw new ApiError(BAD_PARAM, "回复评论时 parent 不能为 0");
        }
        x.id = st.newId();
        x.post = p.id;
        x.uid = uid;
        x.date = c.now();
        st.comments.put(x.id, x);
        st.onCommentAdded(x);
        return st.commentJson(x, uid, true);
    }

    /** By the comment's author or the post's author; a top-level comment takes its replies along. */
    private static Object deleteComment(Call c) throws ApiError {
        String uid = c.uid();
        Store.Comment x = comment(c, "id");
        if (!x.uid.equals(uid) && !c.store().posts.get(x.post).uid.equals(uid)) throw new ApiError(FORBIDDEN, "只能删除自己的评论");
        x.deleted = true;
        if ("0".equals(x.parent)) c.store().comments.values().forEach(r -> { if (x.id.equals(r.parent)) r.deleted = true; });
        return null;
    }

    private static Object likeComment(Call c, boolean like) throws ApiError {
        String uid = c.uid();
        Store.Comment x = comment(c, "id");
        toggleLike(x.likes, uid, like, () -> c.store().onCommentLiked(x, uid, c.now()));
        return null;
    }

    /** model/QuoteConvertBean.kt from the URL alone; nothing is fetched. */
    private static Object convert(Call c) throws ApiError {
        JsonObject info = c.store().describeLink(c.req("url"));
        if (info == null) throw new ApiError(BAD_PARAM, "无法识别的链接");
        return info;
    }
}
