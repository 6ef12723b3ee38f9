/*
 * Stand-in for the community and mall API (api.bbs.downloader.example): a small working replacement over an
 * in-memory store seeded from stubs/data/seed.json. Flat envelope {code, message, ...payload}; the session is the
 * cookie "sid" set by POST /user/bind; code 4 when a call needs a session it lacks. This file holds users, groups,
 * topics, posts, messages, tasks and sign-in; Mall holds the mall, Im the one-to-one letters and coin rewards, Stars
 * the stars.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves the community API over in-memory maps. handle() picks a route by exact path, first from
 * the open map and then from the session map, and runs it under this object's lock. Every route
 * therefore reads and writes the plain HashMaps and lists below one at a time, and the view
 * builders (user, topic, post, group) always assemble fresh copies rather than handing out stored
 * objects.
 */
final class Bbs implements StandIn.Host {

    /**
     * A handler gets the request and the signed-in user, which is null on an open route when the
     * request has no valid session. It returns the envelope that handle() turns into JSON.
     */
    interface Route {
        JsonObject run(StandIn.Req r, JsonObject me) throws Exception;
    }

    /**
     * Stored records are keyed by their "id" as a string. Insertion order, from the seed first and
     * then from creation, is the order every scan below sees, for example in the follower lists
     * and the group categories.
     */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, JsonObject> groups = new LinkedHashMap<>();
    final Map<String, JsonObject> topics = new LinkedHashMap<>();
    final Map<String, JsonObject> posts = new LinkedHashMap<>();
    /**
     * Notifications for every user sit in one list; each message route filters it by receiver_id.
     */
    final List<JsonObject> messages = new ArrayList<>();
    /**
     * Maps a session id to a user id. me() reads it before handle() takes the lock, so it is a
     * concurrent map, unlike the stores the routes change under the lock.
     */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** per user: liked topic ids, liked post ids, favoured topic id -> floor, signed-in days (yyyy-MM-dd) */
    private final Map<String, Set<String>> likedTopics = new HashMap<>(), likedPosts = new HashMap<>(), signDays = new HashMap<>();
    /**
     * Per user id: topic id to the favour record {topic_id, floor, create_time}, kept in insertion
     * order.
     */
    private final Map<String, Map<String, JsonObject>> favors = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    /**
     * A path in both maps runs as open, because handle() looks here first.
     */
    private final Map<String, Route> open = new HashMap<>();   // routes that need no session
    /**
     * Topics, posts, users and messages all share this counter, so the first id issued in a run is
     * "5001".
     */
    private final AtomicInteger ids = new AtomicInteger(5000);
    final Mall mall;
    /**
     * Assigned only after community() has registered the routes, which is why user() checks it for
     * null before asking about shields.
     */
    final Im im;
    final Stars stars;

    /**
     * The build order matters. Topics come before posts, so every seeded topic gets a floor-1 post
     * with id "p" plus its own id, and a seeded post with that same id replaces it. Mall is given
     * this object before the community routes are registered. Mall's routes are added after them,
     * so a path both register ends up with Mall's handler. Im and Stars are built last.
     */
    Bbs(JsonObject seed) {
        JsonObject s = seed.getAsJsonObject("bbs");
        for (JsonElement e : s.getAsJsonArray("users")) put(users, e.getAsJsonObject());
        for (JsonElement e : s.getAsJsonArray("groups")) put(groups, e.getAsJsonObject());
        for (JsonElement e : s.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            put(topics, t);
            JsonObject first = new JsonObject();
            // For a seeded topic "12" this makes post "p12" on floor "1", with the topic's text,
            // images, creator and time.
            first.addProperty("id", "p" + t.get("id").getAsString());
            first.addProperty("topic_id", t.get("id").getAsString());
            first.addProperty("floor", "1");
            first.addProperty("content", t.get("content").getAsString());
            first.add("images", t.has("images") ? t.get("images") : new JsonArray());
            first.addProperty("publisher_id", t.get("creator_id").getAsString());
            first.addProperty("create_time", t.get("create_time").getAsString());
            first.add("stat", stat("like_count", 0));
            put(posts, first);
        }
        // Seeded posts need a "floor" that parses as an integer, since topic_posts and post/reply
        // call Integer.parseInt on it.
        for (JsonElement e : s.getAsJsonArray("posts")) put(posts, e.getAsJsonObject());
        for (JsonElement e : s.getAsJsonArray("messages")) messages.add(e.getAsJsonObject());
        for (JsonElement e : s.getAsJsonArray("favors")) {   // {user_id, topic_id, floor, create_time}
            // The copy keeps the seed untouched. user_id is dropped after it has picked the map,
            // and the stored record is that same object, so favour records never carry it.
            JsonObject f = e.getAsJsonObject().deepCopy();
            favorsOf(str(f, "user_id")).put(str(f, "topic_id"), f);
            f.remove("user_id");
        }
        mall = new Mall(this, seed.getAsJsonObject("mall"));
        // Registering the community routes before mall.routes lets Mall override any path both
        // define.
        community();
        mall.routes(routes, open);
        im = new Im(this);
        stars = new Stars(this, s);
    }

    /**
     * A numeric id is stored by its text, so 7 and "7" give the same key; a record without an "id"
     * fails here.
     */
    private static void put(Map<String, JsonObject> m, JsonObject o) {
        m.put(o.get("id").getAsString(), o);
    }

    String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The signed-in user of a request, from its session cookie. */
    JsonObject me(StandIn.Req r) {
        // A request without the cookie looks up "", and only UUID strings are ever put as session
        // ids.
        String uid = sessions.get(r.cookies.getOrDefault("sid", ""));
        return uid == null ? null : users.get(uid);
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    void open(String path, Route route) {
        open.put(path, route);
    }

    @Override
    public StandIn.Resp handle(StandIn.Req r) throws Exception {
        // Uploaded files are served before any session check, so they need no cookie.
        if (r.path.startsWith("/files/")) return FileHost.file(r);
        JsonObject me = me(r);
        Route route = open.get(r.path);
        if (route == null) {
            route = routes.get(r.path);
            // Null means this host has no route for the path.
            if (route == null) return null;
            // Code 4 marks a route that needs a session when the request has none.
            if (me == null) return StandIn.json(StandIn.code(4, "请先登录"));
        }
        // One lock per Bbs covers every route, including the open ones and those Mall, Letters and
        // Im register here.
        synchronized (this) {
            return StandIn.json(route.run(r, me));
        }
    }

    // ---- views of the stored objects, as the app reads them

    JsonObject user(String id, JsonObject viewer) {
        // Builds the public view of a user. The deep copy lets openid and the raw following list
        // be removed and computed stats added without touching the stored user. Follower count
        // scans every user's following list. user_post_count counts floor-1 posts as well, since
        // those also carry publisher_id. is_following and is_shielding are added only when there
        // is a viewer.
        JsonObject u = users.get(id);
        if (u == null) return null;
        JsonObject o = u.deepCopy();
        o.remove("openid");
        o.remove("following");
        int topicsCount = 0;
        for (JsonObject t : topics.values()) if (id.equals(str(t, "creator_id"))) topicsCount++;
        int followers = 0;
        for (JsonObject x : users.values()) if (following(x).contains(id)) followers++;
        JsonObject st = new JsonObject();
        st.addProperty("created_topic_count", topicsCount);
        st.addProperty("following_count", following(u).size());
        st.addProperty("follower_count", followers);
        st.addProperty("user_post_count", countPosts(id));
        o.add("stat", st);
        // Users without "points" are graded as 0.
        o.add("grade", grade(u.has("points") ? u.get("points").getAsInt() : 0));
        if (viewer != null) o.addProperty("is_following", following(viewer).contains(id));
        if (viewer != null && im != null) o.addProperty("is_shielding", im.shields(str(viewer, "id"), id));
        return o;
    }

    private int countPosts(String uid) {
        int n = 0;
        for (JsonObject p : posts.values()) if (uid.equals(str(p, "publisher_id"))) n++;
        return n;
    }

    /**
     * Returns a fresh list of ids, so changing it does not change the user; follow() edits the
     * stored JsonArray instead.
     */
    List<String> following(JsonObject u) {
        List<String> out = new ArrayList<>();
        if (u.has("following")) for (JsonElement e : u.getAsJsonArray("following")) out.add(e.getAsString());
        return out;
    }

    /**
     * Level l covers points from LEVELS[l] up to just below LEVELS[l+1].
     */
    private static final int[] LEVELS = {0, 50, 150, 300, 600, 1000, 2000, 4000, 8000, 16000, 1000000};

    /**
     * The loop stops at level 9, so 16000 points or more stay Lv9 with range [16000, 1000000].
     * Example with 320 points: it passes 50, 150 and 300, then stops at 600, giving level 3, "Lv3"
     * and points_range [300, 600]. Negative points give level 0.
     */
    private static JsonObject grade(int points) {
        int level = 0;
        while (level < 9 && points >= LEVELS[level + 1]) level++;
        JsonObject g = new JsonObject();
        g.addProperty("level", level);
        g.addProperty("name", "Lv" + level);
        JsonArray range = new JsonArray();
        range.add(LEVELS[level]);
        range.add(LEVELS[level + 1]);
        g.add("points_range", range);
        return g;
    }

    /**
     * Builds a topic view. post_count leaves out floor 1. latest_post_time is the greatest
     * create_time among the replies, compared as strings, and falls back to the topic's own time.
     * The like count is summed over every user's set. comment_count is always 0. The viewer's
     * flags are added only when a viewer is given.
     */
    JsonObject topic(JsonObject t, JsonObject viewer) {
        JsonObject o = t.deepCopy();
        String id = str(t, "id");
        o.add("creator", user(str(t, "creator_id"), viewer));
        JsonObject g = groups.get(str(t, "group_id"));
        if (g != null) o.add("group", g.deepCopy());
        int postCount = 0, likes = 0;
        String latest = str(t, "create_time");
        for (JsonObject p : posts.values()) {
            if (id.equals(str(p, "topic_id")) && !"1".equals(str(p, "floor"))) {
                postCount++;
                if (str(p, "create_time").compareTo(latest) > 0) latest = str(p, "create_time");
            }
        }
        for (Set<String> s : likedTopics.values()) if (s.contains(id)) likes++;
        JsonObject st = stat("like_count", likes);
        st.addProperty("post_count", postCount);
        st.addProperty("comment_count", 0);
        // "views" is stored on the topic by /topic/info; a topic never opened shows 0.
        st.addProperty("view_count", t.has("views") ? t.get("views").getAsInt() : 0);
        o.add("stat", st);
        o.addProperty("latest_post_time", latest);
        if (viewer != null) {
            String uid = str(viewer, "id");
            // set() creates an empty liked set for a viewer who has none, so merely viewing adds a
            // map entry.
            o.addProperty("is_liked", set(likedTopics, uid).contains(id));
            JsonObject f = favorsOf(uid).get(id);
            o.addProperty("is_favored", f != null);
            if (f != null) o.addProperty("favor_floor", str(f, "floor"));
            o.addProperty("is_following_user", following(viewer).contains(str(t, "creator_id")));
        }
        if (!o.has("images")) o.add("images", new JsonArray());
        return o;
    }

    /**
     * Builds a post view with its live like count and Im's rewards for the post. Unlike user(), it
     * calls im without a null check, so it relies on Im already existing. A replied_floor that
     * matches a floor in the same topic attaches only that floor's content. When none matches, no
     * replied_post is added.
     */
    private JsonObject post(JsonObject p, JsonObject viewer) {
        JsonObject o = p.deepCopy();
        o.add("publisher", user(str(p, "publisher_id"), viewer));
        int likes = 0;
        for (Set<String> s : likedPosts.values()) if (s.contains(str(p, "id"))) likes++;
        o.add("stat", stat("like_count", likes));
        if (viewer != null) o.addProperty("is_liked", set(likedPosts, str(viewer, "id")).contains(str(p, "id")));
        o.add("rewards", im.rewards(str(p, "id")));
        String replied = str(p, "replied_floor");
        if (!replied.isEmpty()) {
            for (JsonObject q : posts.values()) {
                if (str(q, "topic_id").equals(str(p, "topic_id")) && replied.equals(str(q, "floor"))) {
                    JsonObject rp = new JsonObject();
                    rp.addProperty("content", str(q, "content"));
                    o.add("replied_post", rp);
                }
            }
        }
        if (!o.has("images")) o.add("images", new JsonArray());
        return o;
    }

    static JsonObject stat(String key, int value) {
        JsonObject st = new JsonObject();
        st.addProperty(key, value);
        return st;
    }

    /**
     * A missing key and a JSON null both read as "", so callers can compare against "" or call
     * equals without null checks. A number reads as its text.
     */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * Sets are TreeSets, so signed-in days come back in ascending date order and liked ids in
     * string order.
     */
    static Set<String> set(Map<String, Set<String>> m, String uid) {
        return m.computeIfAbsent(uid, k -> new TreeSet<>());
    }

    private Map<String, JsonObject> favorsOf(String uid) {
        return favors.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    /** Items after the cursor (create_time of the last one shown), newest first, or skip/limit. */
    static List<JsonObject> page(List<JsonObject> newestFirst, StandIn.Req r, String timeKey) {
        int limit = Math.max(1, r.i("limit", 10)), skip = Math.max(0, r.i("skip", 0));
        String last = r.p("last_sort");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : newestFirst) {
            if (!last.isEmpty() && str(o, timeKey).compareTo(last) >= 0) continue;
            out.add(o);
        }
        if (last.isEmpty()) out = out.subList(Math.min(skip, out.size()), out.size());
        // The result is copied, so callers never hold a subList view of the working list.
        return new ArrayList<>(out.subList(0, Math.min(limit, out.size())));
    }

    /**
     * Orders by the time field as a string, newest first. List.sort is stable, so items with equal
     * times keep their input order.
     */
    static List<JsonObject> newestFirst(Iterable<JsonObject> items, String timeKey) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : items) l.add(o);
        l.sort(Comparator.comparing((JsonObject o) -> str(o, timeKey)).reversed());
        return l;
    }

    private JsonObject topicsAnswer(List<JsonObject> list, JsonObject me) {
        JsonArray a = new JsonArray();
        for (JsonObject t : list) a.add(topic(t, me));
        JsonObject o = StandIn.ok();
        o.add("topics", a);
        return o;
    }

    /** The viewer's role for a topic: the captain (1) in a group they created, else their own honor. */
    private int honor(JsonObject me, JsonObject topic) {
        JsonObject g = groups.get(str(topic, "group_id"));
        if (g != null && str(g, "creator_id").equals(str(me, "id"))) return 1;
        return me.has("honor") ? me.get("honor").getAsInt() : 0;
    }

    /**
     * Moderation needs a stored honor from 1 to 4 inclusive; being a group's creator alone does
     * not count.
     */
    private boolean moderator(JsonObject me) {
        return me.has("honor") && me.get("honor").getAsInt() >= 1 && me.get("honor").getAsInt() <= 4;
    }

    /**
     * Every notification has type 1 and is stored unread (status 0). A null sender, as used for
     * feedback, leaves sender_id as "", and /message/list then attaches no sender view.
     */
    void message(String receiverId, JsonObject sender, int subtype, JsonObject context) {
        JsonObject m = new JsonObject();
        m.addProperty("id", newId());
        m.addProperty("receiver_id", receiverId);
        m.addProperty("sender_id", sender == null ? "" : str(sender, "id"));
        m.addProperty("subtype", subtype);
        m.addProperty("type", 1);
        m.addProperty("status", 0);
        m.addProperty("create_time", StandIn.now());
        m.add("context", context);
        messages.add(m);
    }

    /**
     * Uses the JVM's default time zone and calendar. Sign-in days and the daily post task both
     * depend on this date string.
     */
    static String today(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private void community() {
        // --- account bootstrap
        open("/user/bind", (r, me) -> {
            String openid = r.p("openid");
            if (openid.isEmpty()) return StandIn.code(1, "缺少openid");
            JsonObject u = null;
            for (JsonObject x : users.values()) if (openid.equals(str(x, "openid"))) u = x;
            if (u == null) {
                u = new JsonObject();
                u.addProperty("id", newId());
                u.addProperty("openid", openid);
                // Without a nick the username becomes "user" followed by the openid.
                u.addProperty("username", r.p("nick").isEmpty() ? "user" + openid : r.p("nick"));
                u.addProperty("nick", "");
                // Gson stores a null here as JSON null, which str() reads as "".
                u.add("is_setnick", null);
                u.addProperty("status", "1");
                u.addProperty("honor", 0);
                u.addProperty("points", 0);
                u.addProperty("boat_tickets", 100);
                u.addProperty("email", "");
                u.addProperty("email_verified", "false");
                put(users, u);
            }
            String sid = UUID.randomUUID().toString();
            sessions.put(sid, str(u, "id"));
            r.setCookies.put("sid", sid);
            JsonObject bind = new JsonObject();
            bind.add("binded_user", user(str(u, "id"), u));
            JsonObject o = StandIn.ok();
            o.add("bind", bind);
            return o;
        });
        // Checks the nick against every other user's nick and answers "exist" as the string "true"
        // or "false", not a boolean.
        route("/user/check_nick", (r, me) -> {
            boolean exist = false;
            for (JsonObject u : users.values()) if (!u.equals(me) && r.p("nick").equals(str(u, "nick"))) exist = true;
            JsonObject o = StandIn.ok();
            o.addProperty("exist", String.valueOf(exist));
            return o;
        });
        // Applies only the fields present in the request. An empty or taken nick returns before
        // the email and images are changed. Nick uniqueness is checked by identity against the
        // stored user. A new email always resets email_verified to "false". The answer carries the
        // updated user view.
        route("/user/edit", (r, me) -> {
            if (r.params.containsKey("nick")) {
                String nick = r.p("nick").trim();
                if (nick.isEmpty()) return StandIn.code(1, "昵称不能为空");
                for (JsonObject u : users.values()) if (u != me && nick.equals(str(u, "nick"))) return StandIn.code(1, "昵称已被使用");
                me.addProperty("nick", nick);
                me.addProperty("is_setnick", "1");
            }
            if (r.params.containsKey("email")) {
                me.addProperty("email", r.p("email"));
                me.addProperty("email_verified", "false");
            }
            for (String k : new String[]{"avatar_id", "home_bg_image_id"}) {
                if (r.params.containsKey(k)) {
                    JsonObject img = new JsonObject();
                    img.addProperty("id", r.p(k));
                    img.addProperty("url", "http://upload.bbs.downloader.example/files/" + r.p(k) + ".jpg");
                    // The key drops "_id": "avatar_id" gives "avatar" and "home_bg_image_id" gives
                    // "home_bg_image". The second replace leaves the string as it is.
                    me.add(k.replace("_id", "").replace("home_bg_image", "home_bg_image"), img);
                }
            }
            JsonObject o = StandIn.code(0, "修改成功");
            o.add("user", user(str(me, "id"), me));
            return o;
        });
        route("/user/info", (r, me) -> {
            // Without an id the caller's own profile is shown; an unknown id gets code 6.
            JsonObject u = user(r.p("id").isEmpty() ? str(me, "id") : r.p("id"), me);
            if (u == null) return StandIn.code(6, "用户不存在");
            JsonObject o = StandIn.ok();
            o.add("user", u);
            return o;
        });
        route("/user/follow", (r, me) -> follow(me, r.p("following_user_id"), true));
        route("/user/unfollow", (r, me) -> follow(me, r.p("following_user_id"), false));
        // An unknown user_id gives an empty list with total 0. total counts every followed id
        // before skip and limit, and isFollowed is judged from the caller's own list.
        route("/user/followings", (r, me) -> {
            JsonObject u = users.get(r.p("user_id"));
            JsonArray a = new JsonArray();
            List<String> all = u == null ? new ArrayList<>() : following(u);
            for (String id : skipLimit(all, r)) {
                JsonObject f = new JsonObject();
                f.addProperty("following_user_id", id);
                f.add("following_user", user(id, me));
                f.addProperty("isFollowed", following(me).contains(id));
                a.add(f);
            }
            JsonObject o = StandIn.ok();
            o.addProperty("total", all.size());
            o.add("follows", a);
            return o;
        });
        // The target comes from following_user_id. When the target has no followers the loop never
        // runs, so the users.get(target) below is reached only for a target someone follows.
        route("/user/followers", (r, me) -> {
            String target = r.p("following_user_id");
            List<String> fans = new ArrayList<>();
            for (JsonObject u : users.values()) if (following(u).contains(target)) fans.add(str(u, "id"));
            JsonArray a = new JsonArray();
            for (String id : skipLimit(fans, r)) {
                JsonObject f = new JsonObject();
                f.addProperty("user_id", id);
                f.add("user", user(id, me));
                f.addProperty("is_reverse_following", following(users.get(target)).contains(id));
                a.add(f);
            }
            JsonObject o = StandIn.ok();
            o.addProperty("total", fans.size());
            o.add("follows", a);
            return o;
        });
        // Only moderators may mute. mute_days stores the duration, 1 by default, and the user is
        // sent message 61. topic/create and post/reply refuse anyone who has mute_days at all,
        // whatever its number.
        route("/user/mute", (r, me) -> {
            if (!moderator(me)) return StandIn.code(3, "没有权限");
            JsonObject u = users.get(r.p("id"));
            if (u == null) return StandIn.code(6, "用户不存在");
            u.addProperty("mute_days", r.i("duration", 1));
            u.addProperty("mute_reason", r.p("reason"));
            JsonObject ctx = new JsonObject();
            ctx.addProperty("days", r.i("duration", 1));
            message(r.p("id"), me, 61, ctx);
            return StandIn.code(0, "禁言成功");
        });
        // Only honor 4 may set another user's honor. unset=true resets it to 0; otherwise the
        // value comes from "select", which defaults to 0.
        route("/user/honor", (r, me) -> {
            if (!me.has("honor") || me.get("honor").getAsInt() != 4) return StandIn.code(3, "没有权限");
            JsonObject u = users.get(r.p("id"));
            if (u == null) return StandIn.code(6, "用户不存在");
            u.addProperty("honor", "true".equals(r.p("unset")) ? 0 : r.i("select", 0));
            return StandIn.ok();
        });

        // --- home, groups, topics
        route("/apppage/tribe_hot", (r, me) -> {
            List<JsonObject> hot = new ArrayList<>();
            for (JsonObject t : newestFirst(topics.values(), "create_time")) if (t.has("hot") && t.get("hot").getAsBoolean()) hot.add(t);
            JsonObject o = topicsAnswer(page(hot, r, "create_time"), me);
            JsonArray banners = new JsonArray();
            if ("true".equals(r.p("is_contain_banner_topics")) && r.i("skip", 0) == 0) {
                for (JsonObject t : hot) {
                    if (banners.size() == 4 || !t.has("poster")) continue;
                    JsonObject rec = new JsonObject();
                    rec.addProperty("object_type", "topic");
                    rec.add("object", topic(t, me));
                    rec.addProperty("show_words", str(t, "title"));
                    banners.add(rec);
                }
            }
            o.add("banner_recommends", banners);
            return o;
        });
        // Recommends groups flagged hot, in store order, paged by skip and limit.
        route("/recommend/list", (r, me) -> {
            List<JsonObject> hot = new ArrayList<>();
            for (JsonObject g : groups.values()) if (g.has("hot") && g.get("hot").getAsBoolean()) hot.add(g);
            JsonArray a = new JsonArray();
            for (JsonObject g : skipLimit(hot, r)) {
                JsonObject rec = new JsonObject();
                rec.addProperty("object_type", "group");
                rec.add("object", group(g));
                rec.addProperty("show_words", str(g, "title"));
                a.add(rec);
            }
            JsonObject o = StandIn.ok();
            o.add("recommends", a);
            return o;
        });
        // Recommending only flags a topic hot, which makes it appear in tribe_hot; object_id is
        // looked up among topics only.
        route("/recommend/add", (r, me) -> {
            if (!moderator(me)) return StandIn.code(3, "没有权限");
            JsonObject t = topics.get(r.p("object_id"));
            if (t == null) return StandIn.code(5000, "话题不存在");
            t.addProperty("hot", true);
            return StandIn.code(0, "推荐成功");
        });
        route("/group/info", (r, me) -> {
            JsonObject g = groups.get(r.p("id"));
            if (g == null) return StandIn.code(6, "小组不存在");
            JsonObject o = StandIn.ok();
            o.add("group", group(g));
            return o;
        });
        // Hidden topics are left out. Topics with is_top "1" never enter the paged list; they are
        // all returned in top_topics on the first page (skip 0) and left out of later pages.
        route("/group/topics", (r, me) -> {
            List<JsonObject> normal = new ArrayList<>(), top = new ArrayList<>();
            for (JsonObject t : newestFirst(topics.values(), "create_time")) {
                if (!r.p("group_id").equals(str(t, "group_id")) || t.has("hidden")) continue;
                if ("1".equals(str(t, "is_top"))) top.add(t);
                else normal.add(t);
            }
            JsonObject o = topicsAnswer(skipLimit(normal, r), me);
            JsonArray tops = new JsonArray();
            if (r.i("skip", 0) == 0) for (JsonObject t : top) tops.add(topic(t, me));
            o.add("top_topics", tops);
            return o;
        });
        // Only the group's creator may edit it. intro is limited to 100 chars as String.length
        // counts them. A new logo gets only a url and no id.
        route("/group/edit", (r, me) -> {
            JsonObject g = groups.get(r.p("id"));
            if (g == null) return StandIn.code(6, "小组不存在");
            if (!str(me, "id").equals(str(g, "creator_id"))) return StandIn.code(3, "没有权限");
            if (r.params.containsKey("intro")) {
                if (r.p("intro").length() > 100) return StandIn.code(1, "简介不能超过100字");
                g.addProperty("intro", r.p("intro"));
            }
            if (r.params.containsKey("logo_id")) {
                JsonObject img = new JsonObject();
                img.addProperty("url", "http://upload.bbs.downloader.example/files/" + r.p("logo_id") + ".jpg");
                g.add("logo", img);
            }
            return StandIn.code(0, "保存成功");
        });
        route("/group/category", (r, me) -> {
            JsonArray a = new JsonArray();
            for (JsonObject g : groups.values()) {
                JsonObject c = new JsonObject();
                c.addProperty("id", str(g, "id"));
                c.addProperty("title", str(g, "title"));
                a.add(c);
            }
            JsonObject o = StandIn.ok();
            o.add("groups", a);
            return o;
        });
        // The view counter rises before the view is built, so the answer already includes this
        // read. Hidden topics can still be opened here.
        route("/topic/info", (r, me) -> {
            JsonObject t = topics.get(r.p("id"));
            if (t == null) return StandIn.code(5000, "话题不存在");
            t.addProperty("views", (t.has("views") ? t.get("views").getAsInt() : 0) + 1);
            JsonObject o = StandIn.ok();
            o.add("topic", topic(t, me));
            return o;
        });
        // Collects the topic's floors, optionally only one publisher's, and orders them by floor
        // number. pub_time_desc reverses that order. Like-sort orders by descending live like
        // count and keeps floor order on ties, because the sort is stable. Each comparison builds
        // a full post view.
        route("/apppage/topic_posts", (r, me) -> {
            JsonObject t = topics.get(r.p("topic_id"));
            if (t == null) return StandIn.code(5000, "话题不存在");
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject p : posts.values()) {
                if (!str(t, "id").equals(str(p, "topic_id"))) continue;
                if (!r.p("published_by").isEmpty() && !r.p("published_by").equals(str(p, "publisher_id"))) continue;
                all.add(p);
            }
            all.sort(Comparator.comparing((JsonObject p) -> Integer.parseInt(str(p, "floor"))));
            String sort = r.p("sort");
            if (sort.equals("pub_time_desc")) Collections.reverse(all);
            if (sort.equals("stat.like_count_desc")) all.sort(Comparator.comparing((JsonObject p) -> -post(p, null).getAsJsonObject("stat").get("like_count").getAsInt()));
            int from = 0;
            // begin_floor moves the start to the position of that floor in the sorted list; an
            // unknown floor leaves the start at 0.
            if (!r.p("begin_floor").isEmpty()) {
                for (int i = 0; i < all.size(); i++) if (str(all.get(i), "floor").equals(r.p("begin_floor"))) from = i;
            }
            // total is counted before the cursor trims the list.
            int total = all.size();
            String last = r.p("last_sort");   // the cursor: the create_time of the last floor shown
            // Under like-sort the cursor restarts just after the floor whose create_time equals
            // it. Under the time sorts, floors at or before the cursor in the sort direction are
            // removed. Example: ascending floors 1 to 5 with last_sort equal to floor 3's time
            // keep floors 4 and 5, provided the times rise with the floor.
            if (!last.isEmpty() && sort.equals("stat.like_count_desc")) {
                for (int i = 0; i < all.size(); i++) if (str(all.get(i), "create_time").equals(last)) from = i + 1;
            } else if (!last.isEmpty()) {
                boolean desc = sort.equals("pub_time_desc");
                all.removeIf(p -> desc ? str(p, "create_time").compareTo(last) >= 0 : str(p, "create_time").compareTo(last) <= 0);
            }
            JsonArray a = new JsonArray();
            // Returns at most limit floors from the start position; limit is at least 1 and
            // defaults to 10.
            for (int i = from; i < Math.min(all.size(), from + Math.max(1, r.i("limit", 10))); i++) a.add(post(all.get(i), me));
            JsonObject o = StandIn.ok();
            o.addProperty("total", total);
            o.addProperty("honor", honor(me, t));
            o.add("posts", a);
            return o;
        });
        // A muted user is refused before anything else. A request carrying good_id is handed to
        // mall.report before any group or length check. Otherwise the title must be 1 to 50 chars
        // and the content 1 to 1000 after trimming. Video fields are copied as given into a
        // "video_id" object.
        route("/topic/create", (r, me) -> {
            if (me.has("mute_days")) return StandIn.code(7, "你已被禁言");
            String title = r.p("title").trim(), content = r.p("content").trim();
            if (!r.p("good_id").isEmpty()) return mall.report(r, me);
            JsonObject g = groups.get(r.p("group_id"));
            if (g == null) return StandIn.code(6, "请选择小组");
            if (title.isEmpty() || title.length() > 50) return StandIn.code(2, "标题长度不对");
            if (content.isEmpty() || content.length() > 1000) return StandIn.code(2, "内容长度不对");
            JsonObject t = newTopic(me, str(g, "id"), title, content, r.p("image_ids"));
            if (!r.p("video_url").isEmpty()) {
                JsonObject v = new JsonObject();
                for (String k : new String[]{"video_url", "display_name", "summary", "image_url", "create_at"}) v.addProperty(k, r.p(k));
                t.add("video_id", v);
            }
            JsonObject o = StandIn.code(0, "发布成功");
            o.add("topic", topic(t, me));
            return o;
        });
        // is_top is stored as the raw string sent; group/topics treats only "1" as pinned.
        route("/topic/edit", (r, me) -> moderate(r, me, t -> t.addProperty("is_top", r.p("is_top")), "设置成功"));
        route("/topic/hidden", (r, me) -> moderate(r, me, t -> t.addProperty("hidden", true), "已隐藏"));
        // Marking a topic essence ("1") notifies its creator with message 91; clearing it sends
        // nothing.
        route("/topic/set_essence", (r, me) -> moderate(r, me, t -> {
            t.addProperty("is_essence", r.p("is_essence"));
            if ("1".equals(r.p("is_essence"))) {
                JsonObject ctx = new JsonObject();
                ctx.add("topic", topic(t, null));
                ctx.addProperty("content", str(t, "title"));
                message(str(t, "creator_id"), me, 91, ctx);
            }
        }, "设置成功"));
        // The group is checked before moderate() runs, so an unknown group gets code 6 even from a
        // non-moderator.
        route("/topic/move", (r, me) -> {
            if (!groups.containsKey(r.p("group_id"))) return StandIn.code(6, "小组不存在");
            return moderate(r, me, t -> t.addProperty("group_id", r.p("group_id")), "移动成功");
        });
        // Uses code 5001 for a missing topic, where the other topic routes use 5000. Deleting
        // removes the topic, every floor including floor 1, and every user's favour of it. The
        // topic's id stays in likedTopics.
        route("/topic/delete", (r, me) -> {
            JsonObject t = topics.get(r.p("id"));
            if (t == null) return StandIn.code(5001, "话题不存在");
            if (!str(t, "creator_id").equals(str(me, "id")) && !moderator(me)) return StandIn.code(3, "没有权限");
            topics.remove(str(t, "id"));
            posts.values().removeIf(p -> str(t, "id").equals(str(p, "topic_id")));
            for (Map<String, JsonObject> f : favors.values()) f.remove(str(t, "id"));
            return StandIn.code(0, "删除成功");
        });
        route("/topic/like", (r, me) -> like(likedTopics, me, r.p("topic_id"), topics, true));
        route("/topic/unlike", (r, me) -> like(likedTopics, me, r.p("topic_id"), topics, false));
        // Favouring again replaces the record with a new floor and time. Only the first favour
        // notifies the creator, and never when users favour their own topic.
        route("/topic/favor", (r, me) -> {
            JsonObject t = topics.get(r.p("topic_id"));
            if (t == null) return StandIn.code(5000, "话题不存在");
            JsonObject f = new JsonObject();
            f.addProperty("topic_id", str(t, "id"));
            // A missing floor is stored as "1".
            f.addProperty("floor", r.p("floor").isEmpty() ? "1" : r.p("floor"));
            f.addProperty("create_time", StandIn.now());
            boolean first = favorsOf(str(me, "id")).put(str(t, "id"), f) == null;
            if (first && !str(t, "creator_id").equals(str(me, "id"))) {   // 43: someone favoured the topic
                JsonObject ctx = new JsonObject();
                ctx.add("topic", topic(t, null));
                ctx.addProperty("title", str(t, "title"));
                message(str(t, "creator_id"), me, 43, ctx);
            }
            return StandIn.code(0, "收藏成功");
        });
        route("/topic/unfavor", (r, me) -> {
            // topic_ids, a comma list, wins over topic_id. Unknown ids are ignored and the answer
            // is always success.
            String ids = r.p("topic_ids").isEmpty() ? r.p("topic_id") : r.p("topic_ids");
            for (String id : ids.split(",")) favorsOf(str(me, "id")).remove(id.trim());
            return StandIn.code(0, "已取消收藏");
        });
        route("/topic/edit_favor_floor", (r, me) -> {
            JsonObject f = favorsOf(str(me, "id")).get(r.p("topic_id"));
            if (f == null) return StandIn.code(1, "还没有收藏");
            f.addProperty("floor", r.p("floor"));
            return StandIn.ok();
        });
        // Lists a user's topics, the caller's own when there is no user_id, including hidden ones,
        // newest first with the cursor pager.
        route("/topic/created", (r, me) -> {
            String uid = r.p("user_id").isEmpty() ? str(me, "id") : r.p("user_id");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject t : newestFirst(topics.values(), "create_time")) if (uid.equals(str(t, "creator_id"))) mine.add(t);
            return topicsAnswer(page(mine, r, "create_time"), me);
        });
        // Pages the caller's favours by the time they were favoured, not by the topic's time.
        // Favours whose topic no longer exists are skipped after paging, so a page can hold fewer
        // than limit entries.
        route("/topic/favored", (r, me) -> {
            List<JsonObject> list = newestFirst(favorsOf(str(me, "id")).values(), "create_time");
            JsonArray a = new JsonArray();
            for (JsonObject f : page(list, r, "create_time")) {
                JsonObject t = topics.get(str(f, "topic_id"));
                if (t == null) continue;
                JsonObject o = f.deepCopy();
                o.add("topic", topic(t, me));
                a.add(o);
            }
            JsonObject o = StandIn.ok();
            o.add("favors", a);
            return o;
        });

        // --- posts
        route("/post/reply", (r, me) -> {
            if (me.has("mute_days")) return StandIn.code(7, "你已被禁言");
            JsonObject t = topics.get(r.p("topic_id"));
            if (t == null) return StandIn.code(5000, "话题不存在");
            String content = r.p("content").trim();
            if (content.isEmpty() && r.p("image_ids").isEmpty()) return StandIn.code(2, "请输入内容");
            if (content.length() > 1000) return StandIn.code(2, "内容不能超过1000字");
            String[] imgs = r.p("image_ids").isEmpty() ? new String[0] : r.p("image_ids").split(",");
            if (imgs.length > 6) return StandIn.code(2, "最多6张图片");
            int floor = 1;
            // The new floor is one past the highest existing floor, so a topic with floors 1, 2
            // and 4 gets floor 5. The count starts at 1, so a topic with no floors still gets
            // floor 2.
            for (JsonObject p : posts.values()) if (str(t, "id").equals(str(p, "topic_id"))) floor = Math.max(floor, Integer.parseInt(str(p, "floor")));
            JsonObject p = new JsonObject();
            p.addProperty("id", newId());
            p.addProperty("topic_id", str(t, "id"));
            p.addProperty("floor", String.valueOf(floor + 1));
            p.addProperty("content", content);
            p.add("images", images(r.p("image_ids")));
            p.addProperty("publisher_id", str(me, "id"));
            p.addProperty("create_time", StandIn.now());
            // replied_floor is stored as given without checking that the floor exists.
            if (!r.p("replied_floor").isEmpty()) p.addProperty("replied_floor", r.p("replied_floor"));
            put(posts, p);
            // The context views are built without a viewer, so they carry no caller-specific
            // flags.
            JsonObject ctx = new JsonObject();
            ctx.add("topic", topic(t, null));
            ctx.add("post", post(p, null));
            // Finds the author of the replied floor. That author gets 11 unless they are the
            // replier. The topic's creator gets 10 unless they are the replier or already got 11.
            // Example: B replies to A's floor in C's topic, so A gets 11 and C gets 10; if A were
            // C, only 11 is sent.
            String repliedTo = "";   // 11: a reply to one's floor; 10: a reply to one's topic
            for (JsonObject q : posts.values()) {
                if (str(q, "topic_id").equals(str(t, "id")) && !r.p("replied_floor").isEmpty() && r.p("replied_floor").equals(str(q, "floor"))) repliedTo = str(q, "publisher_id");
            }
            if (!repliedTo.isEmpty() && !repliedTo.equals(str(me, "id"))) message(repliedTo, me, 11, ctx);
            if (!str(t, "creator_id").equals(str(me, "id")) && !str(t, "creator_id").equals(repliedTo)) message(str(t, "creator_id"), me, 10, ctx);
            JsonObject o = StandIn.code(0, "回复成功");
            o.add("post", post(p, me));
            return o;
        });
        // The publisher or a moderator may delete any post, floor 1 included; the topic itself
        // stays.
        route("/post/delete", (r, me) -> {
            JsonObject p = posts.get(r.p("id"));
            if (p == null) return StandIn.code(5001, "回复不存在");
            if (!str(p, "publisher_id").equals(str(me, "id")) && !moderator(me)) return StandIn.code(3, "没有权限");
            posts.remove(r.p("id"));
            return StandIn.code(0, "删除成功");
        });
        // Post likes go through the same like() but never notify, since only likes on topics send
        // message 40.
        route("/post/like_post", (r, me) -> like(likedPosts, me, r.p("post_id"), posts, true));
        route("/post/unlike_post", (r, me) -> like(likedPosts, me, r.p("post_id"), posts, false));
        // Lists a user's replies, leaving out the floor-1 posts that mirror their topics, newest
        // first with the cursor pager.
        route("/post/replied", (r, me) -> {
            String uid = r.p("user_id").isEmpty() ? str(me, "id") : r.p("user_id");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : newestFirst(posts.values(), "create_time")) {
                if (uid.equals(str(p, "publisher_id")) && !"1".equals(str(p, "floor"))) list.add(p);
            }
            JsonArray a = new JsonArray();
            for (JsonObject p : page(list, r, "create_time")) a.add(post(p, me));
            JsonObject o = StandIn.ok();
            o.add("posts", a);
            return o;
        });
        // Both object fields are required. A good_comment must exist in the mall; apart from that
        // nothing is recorded and the answer is always success.
        route("/report/report", (r, me) -> {
            if (r.p("object_id").isEmpty() || r.p("object_type").isEmpty()) return StandIn.code(1, "举报对象不能为空");
            if ("good_comment".equals(r.p("object_type")) && mall.comment(r.p("object_id")) == null) return StandIn.code(6, "评论不存在");
            JsonObject o = StandIn.code(0, "举报成功");
            o.addProperty("info", "举报成功，我们会尽快处理");
            return o;
        });
        // type "good" is handed to the mall. Topics match by case-sensitive substring of title or
        // content, hidden ones included. total counts every hit, while the hits array is one
        // skip/limit page.
        route("/search", (r, me) -> {
            String kw = r.p("keyword").trim();
            if (kw.isEmpty()) return StandIn.code(1, "请输入要搜索的内容");
            if ("good".equals(r.p("type"))) return mall.search(r, kw);
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject t : newestFirst(topics.values(), "create_time")) {
                if (str(t, "title").contains(kw) || str(t, "content").contains(kw)) hits.add(t);
            }
            JsonArray a = new JsonArray();
            for (JsonObject t : skipLimit(hits, r)) {
                JsonObject h = new JsonObject();
                h.addProperty("type", "topic");
                h.add("object", topic(t, me));
                a.add(h);
            }
            JsonObject o = StandIn.ok();
            o.addProperty("total", hits.size());
            o.add("hits", a);
            return o;
        });

        // --- messages and letters
        route("/message/list", (r, me) -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : newestFirst(messages, "create_time")) {
                if (!str(me, "id").equals(str(m, "receiver_id"))) continue;
                if (r.params.containsKey("status") && !r.p("status").equals(str(m, "status"))) continue;
                mine.add(m);
            }
            JsonArray a = new JsonArray();
            for (JsonObject m : page(mine, r, "create_time")) {
                JsonObject o = m.deepCopy();
                if (!str(m, "sender_id").isEmpty()) o.add("sender", user(str(m, "sender_id"), me));
                a.add(o);
            }
            JsonObject o = StandIn.ok();
            o.add("messages", a);
            return o;
        });
        route("/message/set_status", (r, me) -> {
            // Only messages addressed to the caller change. status defaults to 1, and the id list
            // is parsed again for each message.
            for (JsonObject m : messages) if (ids(r.p("ids")).contains(str(m, "id")) && str(me, "id").equals(str(m, "receiver_id"))) m.addProperty("status", r.i("status", 1));
            return StandIn.ok();
        });
        route("/message/delete", (r, me) -> {
            messages.removeIf(m -> ids(r.p("ids")).contains(str(m, "id")) && str(me, "id").equals(str(m, "receiver_id")));
            return StandIn.ok();
        });
        route("/message/clear", (r, me) -> {
            messages.removeIf(m -> str(me, "id").equals(str(m, "receiver_id")));
            return StandIn.ok();
        });
        // The letter routes are handled by Letters, built over this store; they run under the same
        // lock as every other route.
        Letters letters = new Letters(this);
        route("/user/privatemsglist", letters::threads);
        route("/user/privatemsg", letters::thread);
        route("/user/private_send_msg", letters::send);

        // --- popup, sign-in, tasks, feedback
        route("/horn/horn_ad_newest", (r, me) -> {
            JsonObject o = StandIn.ok();
            // The horn is taken from the seed on every call.
            o.add("horn", StandIn.seed.getAsJsonObject("bbs").get("horn"));
            return o;
        });
        // The first call of the day records the day and adds 5 points, and only that call answers
        // status true. Example: 45 points become 50, which moves the user's grade from Lv0 to Lv1.
        route("/user/login_status", (r, me) -> {
            boolean first = set(signDays, str(me, "id")).add(today(0));
            if (first) me.addProperty("points", (me.has("points") ? me.get("points").getAsInt() : 0) + 5);
            JsonObject o = StandIn.ok();
            o.addProperty("status", first);
            return o;
        });
        route("/user/login_info", (r, me) -> {
            JsonArray days = new JsonArray();
            // date is a year-month prefix. Each stored day that matches yields the integer from
            // index 8, its day of month, so "07" gives 7, in ascending order.
            for (String d : set(signDays, str(me, "id"))) if (d.startsWith(r.p("date") + "-")) days.add(Integer.parseInt(d.substring(8)));
            JsonObject o = StandIn.ok();
            o.add("infos", days);
            return o;
        });
        // Works on a deep copy of the seeded tasks on each call. For every task in daily_tasks and
        // fresh_tasks it counts progress by its "action", caps cur_num at the task's "limit", and
        // removes action before the answer.
        route("/user/user_tasks", (r, me) -> {
            JsonObject tasks = StandIn.seed.getAsJsonObject("bbs").getAsJsonObject("tasks").deepCopy();
            String uid = str(me, "id");
            for (String kind : new String[]{"daily_tasks", "fresh_tasks"}) {
                for (JsonElement e : tasks.getAsJsonArray(kind)) {
                    JsonObject task = e.getAsJsonObject();
                    int done = 0;
                    switch (str(task, "action")) {
                        // "sign" is 1 when today is recorded; "post" counts today's replies
                        // without floor 1; "topic" counts every topic the user ever created;
                        // "nick" is 1 once a nick is set. Any other action counts 0.
                        case "sign": done = set(signDays, uid).contains(today(0)) ? 1 : 0; break;
                        case "post": for (JsonObject p : posts.values()) if (uid.equals(str(p, "publisher_id")) && !"1".equals(str(p, "floor")) && str(p, "create_time").startsWith(today(0).substring(0, 10))) done++; break;
                        case "topic": for (JsonObject t : topics.values()) if (uid.equals(str(t, "creator_id"))) done++; break;
                        case "nick": done = str(me, "nick").isEmpty() ? 0 : 1; break;
                        default: break;
                    }
                    task.addProperty("cur_num", Math.min(done, task.get("limit").getAsInt()));
                    task.remove("action");
                }
            }
            JsonObject o = StandIn.ok();
            // Every top-level key of the tasks seed is copied into the envelope, not only the two
            // lists.
            for (Map.Entry<String, JsonElement> e : tasks.entrySet()) o.add(e.getKey(), e.getValue());
            return o;
        });
        // Feedback is stored only as a system message (subtype 50, no sender) in the sender's own
        // list.
        route("/feedback/submit", (r, me) -> {
            JsonObject ctx = new JsonObject();
            JsonObject fb = new JsonObject();
            fb.addProperty("content", r.p("content"));
            fb.addProperty("create_time", StandIn.now());
            ctx.add("feedback", fb);
            message(str(me, "id"), null, 50, ctx);
            return StandIn.code(0, "感谢你的反馈");
        });
    }

    /**
     * A change applied to the stored topic itself.
     */
    interface Change {
        void apply(JsonObject topic);
    }

    /**
     * The topic is looked up before the permission check, so a non-moderator asking about an
     * unknown id gets 5000, not 3.
     */
    private JsonObject moderate(StandIn.Req r, JsonObject me, Change change, String done) {
        JsonObject t = topics.get(r.p("id"));
        if (t == null) return StandIn.code(5000, "话题不存在");
        if (!moderator(me)) return StandIn.code(3, "没有权限");
        change.apply(t);
        return StandIn.code(0, done);
    }

    /**
     * Adds or removes the caller's like in the given per-user map. Liking twice, or unliking what
     * was never liked, gets code 1. A new like on someone else's topic sends that topic's creator
     * message 40. The message lists up to four likers in map iteration order and the total count.
     * Each later like sends a new message, so with three likers it reports user_count 3.
     */
    private JsonObject like(Map<String, Set<String>> liked, JsonObject me, String id, Map<String, JsonObject> store, boolean on) {
        JsonObject target = store.get(id);
        if (target == null) return StandIn.code(5000, "内容不存在");
        boolean changed = on ? set(liked, str(me, "id")).add(id) : set(liked, str(me, "id")).remove(id);
        if (!changed) return StandIn.code(1, on ? "已经赞过了" : "还没有赞过");
        if (on && store == topics && !str(target, "creator_id").equals(str(me, "id"))) {   // 40: who liked the topic
            JsonObject ctx = new JsonObject();
            ctx.add("topic", topic(target, null));
            JsonArray who = new JsonArray();
            int count = 0;
            for (Map.Entry<String, Set<String>> e : liked.entrySet()) {
                if (!e.getValue().contains(id)) continue;
                count++;
                if (who.size() < 4) who.add(user(e.getKey(), null));
            }
            ctx.add("users", who);
            ctx.addProperty("user_count", count);
            message(str(target, "creator_id"), me, 40, ctx);
        }
        return StandIn.ok();
    }

    /**
     * The target must exist and must not be the caller (code 6 otherwise). Following twice adds
     * nothing. Unfollowing removes every copy, walking backwards so removals don't shift the
     * indices still to be checked. The answer is success even when nothing changed.
     */
    private JsonObject follow(JsonObject me, String target, boolean on) {
        if (!users.containsKey(target) || target.equals(str(me, "id"))) return StandIn.code(6, "用户不存在");
        JsonArray f = me.has("following") ? me.getAsJsonArray("following") : new JsonArray();
        List<String> now = following(me);
        if (on && !now.contains(target)) f.add(target);
        if (!on) for (int i = f.size() - 1; i >= 0; i--) if (f.get(i).getAsString().equals(target)) f.remove(i);
        // Writes the array back, which is needed when the user had no following list before.
        me.add("following", f);
        return StandIn.code(0, on ? "关注成功" : "已取消关注");
    }

    /**
     * topic_count is a string and includes hidden topics; member_count is every user in the store.
     */
    JsonObject group(JsonObject g) {
        JsonObject o = g.deepCopy();
        int n = 0;
        for (JsonObject t : topics.values()) if (str(g, "id").equals(str(t, "group_id"))) n++;
        JsonObject st = new JsonObject();
        st.addProperty("topic_count", String.valueOf(n));
        st.addProperty("member_count", users.size());
        o.add("stat", st);
        return o;
    }

    /**
     * Creates a topic and its floor-1 post together; every topic needs a "p"-prefixed floor 1. The
     * post gets its own copy of the images, so the two records do not share one array. It is
     * package-visible, so code outside this class can create topics through it.
     */
    JsonObject newTopic(JsonObject me, String groupId, String title, String content, String imageIds) {
        JsonObject t = new JsonObject();
        t.addProperty("id", newId());
        t.addProperty("group_id", groupId);
        t.addProperty("title", title);
        t.addProperty("content", content);
        t.add("images", images(imageIds));
        t.addProperty("creator_id", str(me, "id"));
        t.addProperty("create_time", StandIn.now());
        t.addProperty("is_top", "0");
        t.addProperty("is_essence", "0");
        put(topics, t);
        JsonObject first = new JsonObject();
        first.addProperty("id", "p" + str(t, "id"));
        first.addProperty("topic_id", str(t, "id"));
        first.addProperty("floor", "1");
        first.addProperty("content", content);
        first.add("images", t.get("images").deepCopy());
        first.addProperty("publisher_id", str(me, "id"));
        first.addProperty("create_time", str(t, "create_time"));
        put(posts, first);
        return t;
    }

    /**
     * Blank pieces are skipped, so an empty string gives an empty array and "a,,b" gives two
     * images. Each image has the same upload URL pattern and a fixed pixel_size of "100" by "100".
     */
    static JsonArray images(String ids) {
        JsonArray a = new JsonArray();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject img = new JsonObject();
            img.addProperty("id", id.trim());
            img.addProperty("url", "http://upload.bbs.downloader.example/files/" + id.trim() + ".jpg");
            JsonArray size = new JsonArray();
            size.add("100");
            size.add("100");
            img.add("pixel_size", size);
            a.add(img);
        }
        return a;
    }

    /**
     * Splits on commas and trims, dropping blank pieces.
     */
    static List<String> ids(String csv) {
        List<String> l = new ArrayList<>();
        for (String s : csv.split(",")) if (!s.trim().isEmpty()) l.add(s.trim());
        return l;
    }

    /**
     * Skip defaults to 0 and limit to 10, with at least 1. Example: 25 items, skip 20 and limit 10
     * return items 20 to 24. A skip past the end returns an empty list, and the result is a copy.
     */
    static <T> List<T> skipLimit(List<T> all, StandIn.Req r) {
        int skip = Math.max(0, r.i("skip", 0)), limit = Math.max(1, r.i("limit", 10));
        return new ArrayList<>(all.subList(Math.min(skip, all.size()), Math.min(all.size(), skip + limit)));
    }
}
