// Stand-in for the community app's backend (the real one can't be had here).
// Groups ("teams"): categories, membership, favourites, search.
package com.belvotia.stub.server;

import com.belvotia.stub.server.StubServer.ApiError;
import com.belvotia.stub.server.StubServer.Call;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static com.belvotia.stub.server.StubServer.ALREADY_JOINED;
import static com.belvotia.stub.server.StubServer.NOT_FOUND;
import static com.belvotia.stub.server.StubServer.NOT_MEMBER;
import static com.belvotia.stub.server.Store.obj;

final class GroupApi {
    private GroupApi() {}

    static void register(StubServer s) {
        s.route("GET", "team/myteam", GroupApi::myTeams);
        s.route("GET", "team/info", c -> c.store().groupJson(group(c, "team_id"), c.viewer()));
        s.route("POST", "team/joinTeam", GroupApi::join);
        s.route("POST", "team/quitTeam", GroupApi::quit);
        s.route("GET", "team/cat", GroupApi::categoryTeams);
        s.route("GET", "team/subCategory", GroupApi::subCategories);
        s.route("GET", "team/search", GroupApi::search);
        s.route("POST", "team/addFavor", c -> favor(c, true));
        s.route("POST", "team/cancelFavor", c -> favor(c, false));
    }

    static Store.Group group(Call c, String param) throws ApiError {
        Store.Group g = c.store().groups.get(c.req(param));
        if (g == null) throw new ApiError(NOT_FOUND, "帖圈不存在");
        return g;
    }

    private static List<Object> json(Call c, List<Store.Group> groups) throws ApiError {
        String viewer = c.viewer();
        return groups.stream().map(g -> (Object) c.store().groupJson(g, viewer)).collect(Collectors.toList());
    }

    /** Joined groups, favourites first, then the latest joined first. Not paged. */
    private static Object myTeams(Call c) throws ApiError {
        String uid = c.uid();
        Store st = c.store();
        List<Store.Group> mine = st.groups.values().stream().filter(g -> st.isMember(g.id, uid))
                .sorted(Comparator.comparing((Store.Group g) -> !st.isFavorite(uid, g.id))
                        .thenComparing(g -> -st.members.get(g.id).get(uid)))
                .collect(Collectors.toList());
        return json(c, mine);
    }

    private static Object join(Call c) throws ApiError {
        String uid = c.uid();
        Store.Group g = group(c, "team_id");
        if (c.store().isMember(g.id, uid)) throw new ApiError(ALREADY_JOINED, "你已经加入了该帖圈");
        c.store().join(g.id, uid, c.now());
        return null;
    }

    /** Leaving also drops the group from the favourites. */
    private static Object quit(Call c) throws ApiError {
        String uid = c.uid();
        Store.Group g = group(c, "team_id");
        if (!c.store().isMember(g.id, uid)) throw new ApiError(NOT_MEMBER, "你还不是该帖圈的成员");
        c.store().members.get(g.id).remove(uid);
        Set<String> favs = c.store().favorites.get(uid);
        if (favs != null) favs.remove(g.id);
        return null;
    }

    /** Groups of a sub-category, or of all sub-categories of a top category; no category_id gives all. */
    private static Object categoryTeams(Call c) throws ApiError {
        Store st = c.store();
        String id = c.param("category_id");
        List<Store.Group> all;
        if (id == null || id.isEmpty()) {
            all = List.copyOf(st.groups.values());
        } else {
            if (!st.categories.containsKey(id)) throw new ApiError(NOT_FOUND, "分类不存在");
            all = st.groups.values().stream().filter(g -> id.equals(g.category)
                    || (st.categories.containsKey(g.category) && id.equals(st.categories.get(g.category).parent)))
                    .collect(Collectors.toList());
        }
        return json(c, Store.page(all, c.page()));
    }

    /** model/GroupCategory.kt; parent_id "0" lists the top categories. */
    private static Object subCategories(Call c) throws ApiError {
        String parent = c.req("parent_id");
        Map<String, Store.Category> cats = c.store().categories;
        if (!parent.equals("0") && !cats.containsKey(parent)) throw new ApiError(NOT_FOUND, "分类不存在");
        return cats.values().stream().filter(x -> x.parent.equals(parent))
                .map(x -> obj("id", x.id, "display_name", x.name, "parent_id", x.parent)).collect(Collectors.toList());
    }

    /** Case-insensitive match on name or description; a blank keyword finds nothing. */
    private static Object search(Call c) throws ApiError {
        String kw = c.param("keyword") == null ? "" : c.param("keyword").trim().toLowerCase(Locale.ROOT);
        List<Store.Group> hits = kw.isEmpty() ? List.of() : c.store().groups.values().stream()
                .filter(g -> (g.name != null && g.name.toLowerCase(Locale.ROOT).contains(kw))
                        || (g.description != null && g.description.toLowerCase(Locale.ROOT).contains(kw)))
                .collect(Collectors.toList());
        return json(c, Store.page(hits, c.page()));
    }

    /** Idempotent: favouring a favourite (or un-favouring a non-favourite) is fine. */
    private static Object favor(Call c, boolean on) throws ApiError {
        String uid = c.uid();
        Store.Group g = group(c, "team_id");
        Set<String> favs = c.store().favorites.computeIfAbsent(uid, k -> new java.util.LinkedHashSet<>());
        if (on) favs.add(g.id); else favs.remove(g.id);
        return null;
    }
}
