/*
 * Stand-in for the community API's private letters (part of api.bbs.downloader.example): threads between two
 * users, their messages, and sending a reply. Seeded from stubs/data/seed.json ("bbs"/"letters").
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Letters {

    private final Bbs bbs;
    /** a thread: {id, a, b (user ids), records:[{sender_id, content, send_time}], read_a, read_b (records seen)} */
    private final List<JsonObject> threads = new ArrayList<>();

    Letters(Bbs bbs) {
        this.bbs = bbs;
        for (JsonElement e : StandIn.seed.getAsJsonObject("bbs").getAsJsonArray("letters")) threads.add(e.getAsJsonObject());
    }

    private JsonObject find(String id, JsonObject me) {
        for (JsonObject t : threads) {
            if (Bbs.str(t, "id").equals(id) && (Bbs.str(t, "a").equals(Bbs.str(me, "id")) || Bbs.str(t, "b").equals(Bbs.str(me, "id")))) return t;
        }
        return null;
    }

    private static String other(JsonObject t, String uid) {
        return Bbs.str(t, "a").equals(uid) ? Bbs.str(t, "b") : Bbs.str(t, "a");
    }

    private JsonObject info(String uid) {
        JsonObject u = bbs.user(uid, null);
        if (u == null) return null;
        JsonObject i = u.deepCopy();
        i.addProperty("avatar", u.has("avatar") ? Bbs.str(u.getAsJsonObject("avatar"), "url") : "");
        i.addProperty("is_setnick", "1".equals(Bbs.str(u, "is_setnick")) ? 1 : 0);
        i.addProperty("status", 1);
        i.remove("stat");
        return i;
    }

    JsonObject threads(StandIn.Req r, JsonObject me) {
        String uid = Bbs.str(me, "id");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject t : threads) if (Bbs.str(t, "a").equals(uid) || Bbs.str(t, "b").equals(uid)) mine.add(t);
        mine.sort((x, y) -> last(y, "send_time").compareTo(last(x, "send_time")));
        JsonArray a = new JsonArray();
        for (JsonObject t : Bbs.skipLimit(mine, r)) {
            JsonArray recs = t.getAsJsonArray("records");
            JsonObject lastRec = recs.size() == 0 ? null : recs.get(recs.size() - 1).getAsJsonObject();
            JsonObject m = new JsonObject();
            m.addProperty("id", Bbs.str(t, "id"));
            m.addProperty("user_id", other(t, uid));
            int mineCount = 0;
            for (JsonElement e : recs) if (Bbs.str(e.getAsJsonObject(), "sender_id").equals(uid)) mineCount++;
            m.addProperty("send_msg", mineCount);
            m.addProperty("user_msg", recs.size() - mineCount);
            m.addProperty("create_time", lastRec == null ? "" : Bbs.str(lastRec, "send_time"));
            if (lastRec != null) {
                JsonObject rec = new JsonObject();
                rec.addProperty("send_time", Bbs.str(lastRec, "send_time"));
                rec.addProperty("content", Bbs.str(lastRec, "content"));
                rec.addProperty("mine", Bbs.str(lastRec, "sender_id").equals(uid) ? 1 : 0);
                m.add("record", rec);
            }
            m.add("user_info", info(uid));
            m.add("send_info", info(other(t, uid)));
            a.add(m);
        }
        JsonObject o = StandIn.ok();
        o.addProperty("total", mine.size());
        o.add("msg_list", a);
        return o;
    }

    private static String last(JsonObject t, String key) {
        JsonArray recs = t.getAsJsonArray("records");
        return recs.size() == 0 ? "" : Bbs.str(recs.get(recs.size() - 1).getAsJsonObject(), key);
    }

    JsonObject thread(StandIn.Req r, JsonObject me) {
        JsonObject t = find(r.p("id"), me);
        if (t == null) return StandIn.code(6, "会话不存在");
        List<JsonObject> recs = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray("records")) recs.add(0, e.getAsJsonObject());
        List<JsonObject> page = Bbs.skipLimit(recs, r);   // newest first; a page reads oldest first
        java.util.Collections.reverse(page);
        JsonArray a = new JsonArray();
        for (JsonObject rec : page) {
            JsonObject m = new JsonObject();
            m.addProperty("mine", Bbs.str(rec, "sender_id").equals(Bbs.str(me, "id")) ? 1 : 0);
            m.addProperty("send_time", Bbs.str(rec, "send_time"));
            m.addProperty("content", Bbs.str(rec, "content"));
            a.add(m);
        }
        JsonObject o = StandIn.ok();
        o.add("msg_info", a);
        return o;
    }

    JsonObject send(StandIn.Req r, JsonObject me) {
        JsonObject t = find(r.p("id"), me);
        JsonObject o = StandIn.ok();
        if (t == null || r.p("reply").trim().isEmpty()) {
            o = StandIn.code(1, t == null ? "会话不存在" : "请输入内容");
            o.addProperty("errno", 1);
            o.addProperty("errinfo", o.get("message").getAsString());
            return o;
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("sender_id", Bbs.str(me, "id"));
        rec.addProperty("content", r.p("reply").trim());
        rec.addProperty("send_time", StandIn.now());
        t.getAsJsonArray("records").add(rec);
        o.addProperty("errno", 0);
        return o;
    }
}
