// Stand-in for the community app's backend (the real one can't be had here).
// Articles and their votes, notifications (replies and likes with unread counts), chat history.
package com.belvotia.stub.server;

import com.belvotia.stub.server.StubServer.ApiError;
import com.belvotia.stub.server.StubServer.Call;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.belvotia.stub.server.StubServer.BAD_PARAM;
import static com.belvotia.stub.server.StubServer.NOT_FOUND;
import static com.belvotia.stub.server.Store.obj;

final class ArticleNotifyApi {
    static final int ALREADY_VOTED = 20604;
    static final int NOT_VOTED = 20605;
    /** Messages per chat history page (ChatDetailFragment expects 20). */
    static final int CHAT_PAGE_SIZE = 20;

    private ArticleNotifyApi() {}

    static void register(StubServer s) {
        s.route("GET", "article/getArticleList", c -> {
            String team = GroupApi.group(c, "team_id").id;
            return articles(c, a -> a.team.equals(team));
        });
        s.route("GET", "article/getUserArticle", c -> {
            String uid = c.req("uid");
            if (!c.store().users.containsKey(uid)) throw new ApiError(NOT_FOUND, "用户不存在");
            return articles(c, a -> a.uid.equals(uid));
        });
        s.route("GET", "article/getArticleDetail", c -> c.store().articleJson(article(c), c.viewer()));
        s.route("POST", "article/vote", c -> vote(c, true));
        s.route("POST", "article/cancelVote", c -> vote(c, false));
        s.route("GET", "notify/comments", c -> notices(c, "reply"));
        s.route("GET", "notify/likes", c -> notices(c, "like"));
        s.route("GET", "notify/unread", c -> {
            int[] n = c.store().unread(c.uid());
            return obj("total", n[0] + n[1], "reply", n[0], "like", n[1]);
        });
        s.route("GET", "chat/list", ArticleNotifyApi::chatList);
    }

    private static Store.Article article(Call c) throws ApiError {
        Store.Article a = c.store().articles.get(c.req("id"));
        if (a == null) throw new ApiError(NOT_FOUND, "文章不存在");
        return a;
    }

    private static Object articles(Call c, Predicate<Store.Article> which) throws ApiError {
        String viewer = c.viewer();
        List<Store.Article> all = c.store().articles.values().stream().filter(which)
                .sorted(Comparator.comparingLong((Store.Article a) -> a.date).thenComparingLong(a -> Store.idNum(a.id)).reversed())
                .collect(Collectors.toList());
        return Store.page(all, c.page()).stream().map(a -> c.store().articleJson(a, viewer)).collect(Collectors.toList());
    }

    /** One vote per user, upvote or downvote; voting the other way switches it. Cancel must name the current vote. */
    private static Object vote(Call c, boolean cast) throws ApiError {
        String uid = c.uid();
        Store.Article a = article(c);
        String type = c.req("type");
        if (!type.equals("upvote") && !type.equals("downvote")) throw new ApiError(BAD_PARAM, "type 取值为 upvote 或 downvote");
        String current = a.votes.get(uid);
        if (cast) {
            if (type.equals(current)) throw new ApiError(ALREADY_VOTED, "已经投过票了");
            a.votes.put(uid, type);
            if (type.equals("upvote")) c.store().onArticleUpvoted(a, uid, c.now());
        } else {
            if (!type.equals(current)) throw new ApiError(NOT_VOTED, "没有可取消的投票");
            a.votes.remove(uid);
        }
        return null;
    }

    /** model/CommentMsg.kt, newest first; the page is answered with its unread flags, then marked read. */
    private static Object notices(Call c, String kind) throws ApiError {
        String uid = c.uid();
        List<Store.Notice> all = c.store().notices.stream().filter(n -> n.uid.equals(uid) && n.kind.equals(kind))
                .sorted(Comparator.comparingLong((Store.Notice n) -> n.time).thenComparingLong(n -> Store.idNum(n.id)).reversed())
                .collect(Collectors.toList());
        List<Store.Notice> page = Store.page(all, c.page());
        List<Object> out = page.stream().map(n -> (Object) c.store().noticeJson(n)).collect(Collectors.toList());
        page.forEach(n -> n.read = true);
        return out;
    }

    /**
     * model/ChatList.kt with the other user: direction "new" gives the latest messages (newer than
     * last_id if it is not 0), "old" the ones before last_id; newest first, 20 at most. The caller's
     * incoming messages become read.
     */
    private static Object chatList(Call c) throws ApiError {
        String me = c.uid();
        Store st = c.store();
        String other = c.req("uid");
        if (!st.users.containsKey(other)) throw new ApiError(NOT_FOUND, "用户不存在");
        if (other.equals(me)) throw new ApiError(BAD_PARAM, "不能和自己聊天");
        long lastId = c.longParam("last_id", 0);
        String direction = c.param("direction") == null ? "new" : c.param("direction");
        if (!direction.equals("new") && !direction.equals("old")) throw new ApiError(BAD_PARAM, "direction 取值为 new 或 old");
        Store.Room room = st.roomFor(me, other);
        List<Store.Message> list = st.messages.stream().filter(m -> m.room.equals(room.id))
                .filter(m -> direction.equals("old") ? lastId <= 0 || m.id < lastId : m.id > lastId)
                .sorted(Comparator.comparingLong((Store.Message m) -> m.id).reversed())
                .limit(CHAT_PAGE_SIZE).collect(Collectors.toList());
        list.forEach(m -> { if (!m.uid.equals(me)) m.read = true; });
        return obj("room", obj("id", room.id, "name", st.users.get(other).nickname),
                "message", list.stream().map(st::messageJson).collect(Collectors.toList()));
    }
}
