/*
 * Stand-in for the community API's one-to-one letters (the IM host the app reads from the setting FieldConfig/domainim;
 * the community host api.bbs.downloader.example answers for it, over http and https), who blocks whose letters, and
 * coin rewards (/coin): a letter holds text, an image or coins; coins move from the sender's boat_tickets to the
 * receiver's. Seeded rewards: stubs/data/seed.json ("bbs"/"rewards"). Every answer is the community envelope
 * {code, message, ...}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.HashMap;

final class Im {

    private final Bbs bbs;
    /** letters: {id, sender_id, receiver_id, msg_type, create_time, msg:{text, image_id, coin_amount, image}} */
    private final List<JsonObject> letters = new ArrayList<>();
    /** per user: the senders whose letters they refuse */
    private final Map<String, Set<String>> shields = new HashMap<>();
    /** rewards given to posts: {post_id, user_id, amount} */
    private final List<JsonObject> rewards = new ArrayList<>();
    private String lastTime = "";

    Im(Bbs bbs) {
        this.bbs = bbs;
        for (JsonElement e : StandIn.seed.getAsJsonObject("bbs").getAsJsonArray("rewards")) rewards.add(e.getAsJsonObject());
        bbs.route("/im/p2p_receive", this::receive);
        bbs.route("/im/p2p_recent_receive", this::recent);
        bbs.route("/im/p2p_send", this::send);
        bbs.route("/im/imshield_create", (r, me) -> shield(me, r.p("sender_id"), true));
        bbs.route("/im/imshield_delete", (r, me) -> shield(me, r.p("sender_id"), false));
        bbs.route("/coin/reward_post", this::reward);
        bbs.route("/coin/post_rewards", this::postRewards);
    }

    boolean shields(String uid, String other) {
        return shields.computeIfAbsent(uid, k -> new TreeSet<>()).contains(other);
    }

    /** Letters between me and the other user, newest first. */
    private List<JsonObject> between(JsonObject me, String other) {
        String uid = Bbs.str(me, "id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : Bbs.newestFirst(letters, "create_time")) {
            String s = Bbs.str(l, "sender_id"), t = Bbs.str(l, "receiver_id");
            if (s.equals(uid) && t.equals(other) || s.equals(other) && t.equals(uid)) out.add(l);
        }
        return out;
    }

    private static JsonObject answer(List<JsonObject> list) {
        JsonObject o = StandIn.ok();
        o.add("imp2ps", StandIn.arr(list));
        return o;
    }

    /** A page of the conversation, newest first; last_sort gives the older ones. */
    private JsonObject receive(StandIn.Req r, JsonObject me) {
        return answer(Bbs.page(between(me, r.p("other_id")), r, "create_time"));
    }

    /** The letters newer than last_sort (the newest the app holds), oldest first. */
    private JsonObject recent(StandIn.Req r, JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : between(me, r.p("other_id"))) {
            if (Bbs.str(l, "create_time").compareTo(r.p("last_sort")) > 0) out.add(0, l);
        }
        return answer(out);
    }

    private JsonObject send(StandIn.Req r, JsonObject me) {
        JsonObject to = bbs.users.get(r.p("receiver_id"));
        if (to == null || to == me) return StandIn.code(6, "用户不存在");
        if (shields(Bbs.str(to, "id"), Bbs.str(me, "id"))) return StandIn.code(13, "对方已屏蔽你的私信");
        JsonObject msg = new JsonObject();
        msg.addProperty("text", r.p("text").trim());
        msg.addProperty("image_id", r.p("image_id"));
        msg.addProperty("coin_amount", 0);
        switch (r.p("msg_type")) {
            case "1":
                if (msg.get("text").getAsString().isEmpty()) return StandIn.code(2, "内容不能为空");
                if (msg.get("text").getAsString().length() > 1000) return StandIn.code(2, "内容不能超过1000字");
                break;
            case "2":
                JsonArray imgs = Bbs.images(r.p("image_id"));
                if (imgs.size() == 0) return StandIn.code(2, "没有图片");
                msg.add("image", imgs.get(0));
                break;
            case "3":
                int amount = r.i("coin_amount", 0);
                if (amount < 1 || amount > 100) return StandIn.code(2, "打赏数量只能在1到100之间");
                if (!pay(me, to, amount)) return StandIn.code(14, "积分不足");
                msg.addProperty("coin_amount", amount);
                break;
            default:
                return StandIn.code(2, "消息类型不对");
        }
        JsonObject l = new JsonObject();
        l.addProperty("id", bbs.newId());
        l.addProperty("sender_id", Bbs.str(me, "id"));
        l.addProperty("receiver_id", Bbs.str(to, "id"));
        l.addProperty("msg_type", r.p("msg_type"));
        l.addProperty("create_time", time());
        l.add("msg", msg);
        letters.add(l);
        JsonObject o = StandIn.code(0, "发送成功");
        o.add("imp2p", l);
        return o;
    }

    /** Times strictly after the previous letter's, so the cursors never tie. */
    private String time() {
        String t = StandIn.now();
        if (t.compareTo(lastTime) <= 0) t = lastTime.substring(0, 20) + String.format("%03d", Integer.parseInt(lastTime.substring(20)) + 1);
        lastTime = t;
        return t;
    }

    private static boolean pay(JsonObject from, JsonObject to, int amount) {
        int have = from.has("boat_tickets") ? from.get("boat_tickets").getAsInt() : 0;
        if (have < amount) return false;
        from.addProperty("boat_tickets", have - amount);
        to.addProperty("boat_tickets", (to.has("boat_tickets") ? to.get("boat_tickets").getAsInt() : 0) + amount);
        return true;
    }

    private JsonObject shield(JsonObject me, String sender, boolean on) {
        if (!bbs.users.containsKey(sender)) return StandIn.code(6, "用户不存在");
        Set<String> s = shields.computeIfAbsent(Bbs.str(me, "id"), k -> new TreeSet<>());
        if (on) s.add(sender);
        else s.remove(sender);
        return StandIn.code(0, on ? "已屏蔽此人的私信" : "已取消屏蔽");
    }

    private JsonObject reward(StandIn.Req r, JsonObject me) {
        JsonObject p = bbs.posts.get(r.p("post_id"));
        if (p == null) return StandIn.code(5001, "回复不存在");
        int amount = r.i("amount", 0);
        if (amount != 1 && amount != 2 && amount != 5) return StandIn.code(2, "打赏数量不对");
        JsonObject to = bbs.users.get(Bbs.str(p, "publisher_id"));
        if (to == null || to == me) return StandIn.code(3, "不能打赏自己");
        if (!pay(me, to, amount)) return StandIn.code(14, "积分不足");
        JsonObject rw = new JsonObject();
        rw.addProperty("post_id", Bbs.str(p, "id"));
        rw.addProperty("user_id", Bbs.str(me, "id"));
        rw.addProperty("amount", amount);
        rewards.add(rw);
        JsonObject ctx = new JsonObject();
        ctx.addProperty("post_id", Bbs.str(p, "id"));
        ctx.addProperty("topic_id", Bbs.str(p, "topic_id"));
        ctx.addProperty("amount", amount);
        bbs.message(Bbs.str(to, "id"), me, 82, ctx);
        return StandIn.code(0, "打赏成功");
    }

    /** The rewards of a post, newest first, as Poster.PostReward {user, amount}. */
    private List<JsonObject> rewardsOf(String postId, JsonObject viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rw : rewards) {
            if (!postId.equals(Bbs.str(rw, "post_id"))) continue;
            JsonObject o = new JsonObject();
            o.add("user", bbs.user(Bbs.str(rw, "user_id"), viewer));
            o.addProperty("amount", rw.get("amount").getAsInt());
            out.add(0, o);
        }
        return out;
    }

    /** A post's rewards as the post carries them: {total, amount, rewards}. */
    JsonObject rewards(String postId) {
        List<JsonObject> l = rewardsOf(postId, null);
        int amount = 0;
        for (JsonObject o : l) amount += o.get("amount").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("total", l.size());
        o.addProperty("amount", amount);
        o.add("rewards", StandIn.arr(l));
        return o;
    }

    private JsonObject postRewards(StandIn.Req r, JsonObject me) {
        if (!bbs.posts.containsKey(r.p("post_id"))) return StandIn.code(5001, "回复不存在");
        List<JsonObject> l = rewardsOf(r.p("post_id"), me);
        JsonObject o = StandIn.ok();
        o.addProperty("total", l.size());
        o.add("rewards", StandIn.arr(Bbs.skipLimit(l, r)));
        return o;
    }
}
