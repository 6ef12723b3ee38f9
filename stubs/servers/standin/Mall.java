/*
 * Stand-in for the mall part of the community API (api.bbs.downloader.example/mall, /apppage/mall, /coin): goods,
 * categories, comments and reports, favourites, the cart, pre-order pricing (stock, sale period, delivery, coupons),
 * orders and their states, returns, addresses, coupons and the cloud purchase, over the in-memory store seeded from
 * stubs/data/seed.json. Payment is billing: nothing here marks an order paid, so orders stay unpaid (status 0).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Mall {

    private final Bbs bbs;
    private final JsonObject seed;
    final Map<String, JsonObject> goods = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> addresses = new LinkedHashMap<>();
    private final Map<String, JsonObject> coupons = new LinkedHashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final Map<String, List<JsonObject>> carts = new HashMap<>();
    private final Map<String, Set<String>> favored = new HashMap<>();
    private final Map<String, JsonObject> clouds = new LinkedHashMap<>();
    private final List<JsonObject> userClouds = new ArrayList<>();
    private final Map<String, Integer> keywordCounts = new LinkedHashMap<>();   // goods searches per keyword

    Mall(Bbs bbs, JsonObject seed) {
        this.bbs = bbs;
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("goods")) goods.put(Bbs.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("orders")) orders.put(Bbs.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("addresses")) addresses.put(Bbs.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("coupons")) coupons.put(Bbs.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("comments")) comments.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("clouds")) clouds.put(Bbs.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("carts").entrySet()) carts.put(e.getKey(), toList(e.getValue().getAsJsonArray()));
        for (JsonElement e : seed.getAsJsonArray("user_clouds")) userClouds.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("good_keywords")) keywordCounts.put(Bbs.str(e.getAsJsonObject(), "keyword"), e.getAsJsonObject().get("count").getAsInt());
    }

    // ---- views

    JsonObject good(JsonObject g, JsonObject me) {
        JsonObject o = g.deepCopy();
        String id = Bbs.str(g, "id");
        int favors = 0, commentCount = 0, topicCount = 0;
        float scoreSum = 0;
        for (Set<String> s : favored.values()) if (s.contains(id)) favors++;
        for (JsonObject c : comments) {
            if (id.equals(Bbs.str(c, "good_id")) && !c.has("replied_comment_id")) {   // replies are no ratings
                commentCount++;
                scoreSum += c.get("score").getAsFloat();
            }
        }
        for (JsonObject t : bbs.topics.values()) if (id.equals(Bbs.str(t, "good_id"))) topicCount++;
        JsonObject st = new JsonObject();
        st.addProperty("favor_count", favors);
        st.addProperty("comment_count", commentCount);
        st.addProperty("score_count", commentCount);
        st.addProperty("avg_score", commentCount == 0 ? 5f : scoreSum / commentCount);
        st.addProperty("topic_count", topicCount);
        o.add("stat", st);
        for (JsonElement e : o.getAsJsonArray("styles")) {   // a style without pictures of its own shows the good's
            JsonObject style = e.getAsJsonObject();
            if (!style.has("images") && o.has("images")) style.add("images", o.get("images"));
        }
        if (me != null) o.addProperty("is_favored", Bbs.set(favored, Bbs.str(me, "id")).contains(id));
        return o;
    }

    JsonObject comment(String id) {
        for (JsonObject c : comments) if (Bbs.str(c, "id").equals(id)) return c;
        return null;
    }

    private static JsonObject style(JsonObject g, int index) {
        for (JsonElement e : g.getAsJsonArray("styles")) {
            if (e.getAsJsonObject().get("style_index").getAsInt() == index) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject list(String key, List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        JsonObject o = StandIn.ok();
        o.add(key, a);
        return o;
    }

    private List<JsonObject> goodsOf(JsonObject me, List<JsonObject> in) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : in) out.add(good(g, me));
        return out;
    }

    private List<JsonObject> onSale() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : goods.values()) if ("1".equals(Bbs.str(g, "status"))) l.add(g);
        return l;
    }

    private static float money(float f) {
        return Math.round(f * 100) / 100f;
    }

    static String utc(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** The sale activity runs from an hour ago for a day (the seed's offsets, in hours). */
    private JsonObject activity() {
        JsonObject a = seed.getAsJsonObject("activity").deepCopy();
        long now = System.currentTimeMillis();
        a.addProperty("start_time", utc(now + a.remove("start_hours").getAsLong() * 3600_000L));
        a.addProperty("end_time", utc(now + a.remove("end_hours").getAsLong() * 3600_000L));
        return a;
    }

    private boolean inActivity(String goodId) {
        JsonObject a = seed.getAsJsonObject("activity");
        for (JsonElement e : a.getAsJsonArray("good_ids")) {
            if (e.getAsString().equals(goodId)) return a.get("start_hours").getAsLong() <= 0 && a.get("end_hours").getAsLong() > 0;
        }
        return true;
    }

    void routes(Map<String, Bbs.Route> routes, Map<String, Bbs.Route> open) {
        routes.put("/apppage/mall", (r, me) -> {
            JsonObject o = StandIn.ok();
            JsonArray ads = new JsonArray();
            for (JsonObject g : onSale()) {
                if (!g.has("poster")) continue;
                JsonObject rec = new JsonObject();
                rec.addProperty("object_type", "good");
                rec.add("object", good(g, me));
                rec.addProperty("show_words", Bbs.str(g, "show_words"));
                ads.add(rec);
            }
            o.add("ad_recommends", ads);
            JsonObject act = activity();
            JsonArray actGoods = new JsonArray();
            for (JsonElement id : act.getAsJsonArray("good_ids")) if (goods.containsKey(id.getAsString())) actGoods.add(good(goods.get(id.getAsString()), me));
            act.remove("good_ids");
            act.add("goods", actGoods);
            o.add("activity", act);
            JsonArray topicRecs = new JsonArray();
            for (JsonObject t : Bbs.newestFirst(bbs.topics.values(), "create_time")) {
                if (Bbs.str(t, "good_id").isEmpty() || !goods.containsKey(Bbs.str(t, "good_id")) || topicRecs.size() == 2) continue;
                JsonObject rec = new JsonObject();
                rec.addProperty("object_type", "topic");
                JsonObject topic = bbs.topic(t, me);
                topic.add("good", good(goods.get(Bbs.str(t, "good_id")), me));
                rec.add("object", topic);
                topicRecs.add(rec);
            }
            o.add("good_topic_recommends", topicRecs);
            JsonArray navs = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("navigations")) {
                JsonObject nav = e.getAsJsonObject();
                JsonObject d = new JsonObject();
                d.addProperty("navigation_id", Bbs.str(nav, "id"));
                JsonArray recs = new JsonArray();
                for (JsonObject g : onSale()) {
                    if (!Bbs.str(nav, "id").equals(Bbs.str(g, "navigation_id")) || recs.size() == 3) continue;
                    JsonObject n = new JsonObject();
                    n.addProperty("name", Bbs.str(g, "name"));
                    n.addProperty("show_words", Bbs.str(g, "show_words"));
                    n.add("object", good(g, me));
                    recs.add(n);
                }
                d.add("good_recommends", recs);
                navs.add(d);
            }
            o.add("navigation_details", navs);
            return o;
        });
        routes.put("/mall/guess_like_goods", (r, me) -> list("goods", goodsOf(me, Bbs.skipLimit(onSale(), r))));
        routes.put("/mall/goods", (r, me) -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject g : onSale()) {
                if (!r.p("navigation_id").equals(Bbs.str(g, "navigation_id"))) continue;
                if (!r.p("category_id").isEmpty() && !r.p("category_id").equals(Bbs.str(g, "category_id"))) continue;
                l.add(g);
            }
            String sort = r.p("sort");
            if (sort.startsWith("month_sales")) l.sort(Comparator.comparing((JsonObject g) -> g.get("month_sales").getAsInt()));
            if (sort.startsWith("price")) l.sort(Comparator.comparing((JsonObject g) -> g.get("price").getAsFloat()));
            if (sort.endsWith("_desc")) java.util.Collections.reverse(l);
            JsonObject o = list("goods", goodsOf(me, Bbs.skipLimit(l, r)));
            if ("true".equals(r.p("contain_categories"))) {
                JsonArray cats = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("categories")) {
                    if (r.p("navigation_id").equals(Bbs.str(e.getAsJsonObject(), "navigation_id"))) cats.add(e);
                }
                o.add("categories", cats);
            }
            for (JsonElement e : seed.getAsJsonArray("navigations")) {
                JsonObject nav = e.getAsJsonObject();
                if (!r.p("navigation_id").equals(Bbs.str(nav, "id"))) continue;
                JsonObject n = new JsonObject();
                n.addProperty("name", Bbs.str(nav, "name"));
                n.addProperty("show_words", Bbs.str(nav, "show_words"));
                for (JsonObject g : onSale()) {   // the navigation's banner: its first good, whatever the filter
                    if (Bbs.str(nav, "id").equals(Bbs.str(g, "navigation_id"))) {
                        n.add("banner_good", good(g, me));
                        break;
                    }
                }
                o.add("navigation", n);
            }
            return o;
        });
        routes.put("/mall/good_info", (r, me) -> {
            JsonObject g = goods.get(r.p("id"));
            if (g == null || !"1".equals(Bbs.str(g, "status"))) return StandIn.code(13204, "该物品已下架");
            JsonObject o = StandIn.ok();
            JsonObject v = good(g, me);
            boolean bought = false;
            for (JsonObject order : orders.values()) {
                if (!Bbs.str(order, "user_id").equals(Bbs.str(me, "id")) || order.get("status").getAsInt() < 40) continue;
                for (JsonElement d : order.getAsJsonArray("details")) if (Bbs.str(d.getAsJsonObject(), "good_id").equals(r.p("id"))) bought = true;
            }
            v.addProperty("is_bought", bought);
            o.add("good", v);
            return o;
        });
        routes.put("/mall/good_topics", (r, me) -> {
            // is_cloud=true: the id may name a cloud purchase (the cloud screens know only the cloud), whose topics are its good's
            JsonObject cloud = "true".equals(r.p("is_cloud")) ? clouds.get(r.p("good_id")) : null;
            String good = cloud != null ? Bbs.str(cloud, "good_id") : r.p("good_id");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : Bbs.newestFirst(bbs.topics.values(), "create_time")) if (good.equals(Bbs.str(t, "good_id"))) l.add(t);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : Bbs.skipLimit(l, r)) out.add(bbs.topic(t, me));
            JsonObject o = list("topics", out);
            o.addProperty("total", l.size());
            return o;
        });
        routes.put("/mall/good_comments", (r, me) -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : Bbs.newestFirst(comments, "create_time")) if (r.p("good_id").equals(Bbs.str(c, "good_id"))) l.add(c);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : Bbs.skipLimit(l, r)) {
                JsonObject v = c.deepCopy();
                v.add("publisher", bbs.user(Bbs.str(c, "publisher_id"), me));
                out.add(v);
            }
            JsonObject o = list("comments", out);
            o.addProperty("total", l.size());
            return o;
        });
        routes.put("/mall/comment_good", (r, me) -> {
            JsonObject g = goods.get(r.p("good_id"));
            JsonObject replied = g == null ? comment(r.p("good_id")) : null;   // a reply names the comment it answers
            if (replied != null) g = goods.get(Bbs.str(replied, "good_id"));
            if (g == null) return StandIn.code(13204, "商品不存在");
            String content = r.p("content").trim();
            if (content.isEmpty() || content.length() > 1000) return StandIn.code(1, "评价内容为1-1000字");
            float score = r.params.containsKey("score") ? Float.parseFloat(r.p("score")) : 5;
            if (score < 0 || score > 5) return StandIn.code(1, "评分为0-5分");
            JsonObject c = new JsonObject();
            c.addProperty("id", bbs.newId());
            c.addProperty("good_id", Bbs.str(g, "id"));
            c.addProperty("publisher_id", Bbs.str(me, "id"));
            c.addProperty("content", content);
            c.addProperty("score", score);
            c.addProperty("create_time", StandIn.now());
            comments.add(c);
            if (replied != null) {
                c.addProperty("replied_comment_id", Bbs.str(replied, "id"));
                return StandIn.code(0, "回复成功");
            }
            for (JsonObject order : orders.values()) {
                if (!Bbs.str(order, "user_id").equals(Bbs.str(me, "id"))) continue;
                for (JsonElement d : order.getAsJsonArray("details")) {
                    JsonObject det = d.getAsJsonObject();
                    if (Bbs.str(det, "good_id").equals(Bbs.str(g, "id"))) det.addProperty("is_score", true);
                }
            }
            return StandIn.code(0, "评价成功");
        });
        routes.put("/mall/favor_good", (r, me) -> {
            if (!goods.containsKey(r.p("good_id"))) return StandIn.code(13204, "商品不存在");
            Bbs.set(favored, Bbs.str(me, "id")).add(r.p("good_id"));
            return StandIn.code(0, "收藏成功");
        });
        routes.put("/mall/unfavor_goods", (r, me) -> {
            Bbs.set(favored, Bbs.str(me, "id")).removeAll(Bbs.ids(r.p("good_ids")));
            return StandIn.code(0, "已取消收藏");
        });
        routes.put("/mall/favored_goods", (r, me) -> {
            List<JsonObject> l = new ArrayList<>();
            for (String id : Bbs.set(favored, Bbs.str(me, "id"))) {
                if (!goods.containsKey(id)) continue;
                JsonObject f = new JsonObject();
                f.add("good", good(goods.get(id), me));
                l.add(f);
            }
            return list("favors", Bbs.skipLimit(l, r));
        });

        // --- cart
        routes.put("/mall/shoppingcart_info", (r, me) -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject line : cart(me)) {
                JsonObject g = goods.get(Bbs.str(line, "good_id"));
                if (g == null) continue;
                JsonObject v = line.deepCopy();
                JsonObject st = style(g, line.get("style_index").getAsInt());
                v.addProperty("style_price", st == null ? 0 : st.get("price").getAsFloat());
                v.add("good", good(g, me));
                out.add(v);
            }
            return list("shoppingcart", out);
        });
        routes.put("/mall/shoppingcart_add_good", (r, me) -> setCart(r, me, true));
        routes.put("/mall/shoppingcart_edit", (r, me) -> setCart(r, me, false));
        routes.put("/mall/shoppingcart_delete", (r, me) -> {
            JsonArray keys = JsonParser.parseString(r.p("good_id_indexes").isEmpty() ? "[]" : r.p("good_id_indexes")).getAsJsonArray();
            for (JsonElement k : keys) {
                String[] gi = k.getAsString().split(",");
                cart(me).removeIf(l -> Bbs.str(l, "good_id").equals(gi[0]) && Bbs.str(l, "style_index").equals(gi[1].trim()));
            }
            return StandIn.ok();
        });

        // --- orders
        routes.put("/mall/pre_innner_order", (r, me) -> {
            JsonObject order = price(r, me);
            if (order.has("code") && !"0".equals(Bbs.str(order, "code"))) return order;
            JsonObject o = StandIn.ok();
            JsonObject editing = mine(orders.get(r.p("order_id")), me);   // an order being edited keeps its address
            o.add("default_address", editing != null ? editing.get("address") : defaultAddress(me));
            o.add("deliver_types", seed.getAsJsonArray("deliver_types"));
            o.addProperty("deliver_free_total_price", seed.get("deliver_free_total_price").getAsInt());
            o.add("order", order);
            return o;
        });
        routes.put("/mall/inner_order_create", (r, me) -> {
            JsonObject order = price(r, me);
            if (order.has("code") && !"0".equals(Bbs.str(order, "code"))) {
                return StandIn.code(13211, Bbs.str(order, "message"));
            }
            JsonObject address = addresses.get(r.p("address_id"));
            if (address == null || !Bbs.str(address, "user_id").equals(Bbs.str(me, "id"))) return StandIn.code(13211, "请选择收货地址");
            for (JsonElement d : order.getAsJsonArray("details")) {
                JsonObject det = d.getAsJsonObject();
                JsonObject st = style(goods.get(Bbs.str(det, "good_id")), det.get("style_index").getAsInt());
                st.addProperty("num", st.get("num").getAsInt() - det.get("num").getAsInt());
            }
            for (String c : Bbs.ids(r.p("coupon_ids"))) coupons.get(c).addProperty("is_used", true);
            String id = bbs.newId();
            order.addProperty("id", id);
            order.addProperty("extern_order_id", "LY" + id);
            order.addProperty("user_id", Bbs.str(me, "id"));
            order.addProperty("platform", "2");
            order.addProperty("status", 0);
            order.addProperty("status_message", "待付款");
            order.addProperty("create_time", StandIn.now());
            order.addProperty("expire_time", utc(System.currentTimeMillis() + 24 * 3600_000L));
            order.addProperty("message", r.p("message"));
            order.addProperty("coupon_ids", r.p("coupon_ids"));
            order.add("address", address.deepCopy());
            orders.put(id, order);
            if ("true".equals(r.p("is_from_shoppingcart"))) {
                for (JsonElement d : order.getAsJsonArray("details")) {
                    JsonObject det = d.getAsJsonObject();
                    cart(me).removeIf(l -> Bbs.str(l, "good_id").equals(Bbs.str(det, "good_id")) && l.get("style_index").getAsInt() == det.get("style_index").getAsInt());
                }
            }
            JsonObject o = StandIn.ok();
            o.add("order", view(order));
            return o;
        });
        routes.put("/mall/inner_order_edit", (r, me) -> {
            String oid = r.p("order_id").isEmpty() ? r.p("id") : r.p("order_id");
            JsonObject old = mine(orders.get(oid), me);
            if (old == null) return StandIn.code(13211, "订单不存在");
            if (old.get("status").getAsInt() != 0) return StandIn.code(13211, "订单已不能修改");
            JsonObject priced = price(r, me);   // the new delivery and the coupons added now, on the order's goods
            if (priced.has("code") && !"0".equals(Bbs.str(priced, "code"))) return StandIn.code(13211, Bbs.str(priced, "message"));
            JsonObject address = addresses.get(r.p("address_id"));
            if (address != null && Bbs.str(address, "user_id").equals(Bbs.str(me, "id"))) old.add("address", address.deepCopy());
            for (String c : Bbs.ids(r.p("coupon_ids"))) coupons.get(c).addProperty("is_used", true);
            String used = Bbs.str(old, "coupon_ids");
            if (!r.p("coupon_ids").isEmpty()) old.addProperty("coupon_ids", used.isEmpty() ? r.p("coupon_ids") : used + "," + r.p("coupon_ids"));
            JsonObject settle = old.getAsJsonObject("settlement_detail"), now = priced.getAsJsonObject("settlement_detail");
            float total = settle.get("total_price").getAsFloat(), deliver = now.get("deliver_price").getAsFloat();
            float discount = Math.min(settle.get("coupons_discount").getAsFloat() + now.get("coupons_discount").getAsFloat(), now.get("max_discount").getAsFloat());
            settle.addProperty("deliver_price", deliver);
            settle.addProperty("coupons_discount", money(discount));
            settle.addProperty("discount", money(discount));
            settle.addProperty("pay_amount", money(total + deliver - discount));
            old.addProperty("deliver_type", Bbs.str(priced, "deliver_type"));
            old.addProperty("message", r.p("message"));
            return StandIn.code(0, "订单已更新");
        });
        routes.put("/mall/order_list", (r, me) -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : Bbs.newestFirst(orders.values(), "create_time")) {
                if (Bbs.str(o, "user_id").equals(Bbs.str(me, "id")) && !o.get("is_deleted").getAsBoolean()) l.add(view(o));
            }
            return list("orders", Bbs.skipLimit(l, r));
        });
        routes.put("/mall/inner_order_cancel", (r, me) -> state(r, me, new int[]{0}, 60, "已取消", true));
        routes.put("/mall/inner_order_finish", (r, me) -> state(r, me, new int[]{30}, 40, "已收货", false));
        routes.put("/mall/inner_order_delete", (r, me) -> {
            JsonObject o = mine(orders.get(r.p("id")), me);
            if (o == null) return StandIn.code(6, "订单不存在");
            int s = o.get("status").getAsInt();
            if (s != 50 && s != 60 && s != 80) return StandIn.code(1, "订单未完成，不能删除");
            o.addProperty("is_deleted", true);
            return StandIn.code(0, "成功");
        });
        routes.put("/mall/order_refund_amount", (r, me) -> {
            JsonObject o = mine(orders.get(r.p("id")), me);
            if (o == null) return StandIn.code(6, "订单不存在");
            JsonObject out = StandIn.ok();
            out.addProperty("refund_amount", refund(o, r.p("good_id_indexes")));
            return out;
        });
        routes.put("/mall/inner_order_ask_reject_good", (r, me) -> {
            JsonObject o = mine(orders.get(r.p("id")), me);
            if (o == null) return StandIn.code(6, "订单不存在");
            if (o.get("status").getAsInt() != 40) return StandIn.code(1, "当前订单不能退货");
            if (r.p("reason").trim().isEmpty()) return StandIn.code(1, "请填写退货原因");
            if (refund(o, r.p("good_id_indexes")) <= 0) return StandIn.code(1, "请选择退货商品");
            o.addProperty("status", 45);
            o.addProperty("status_message", "退货中");
            o.addProperty("reject_reason", r.p("reason"));
            o.addProperty("reject_image_ids", r.p("image_ids"));
            return StandIn.code(0, "已提交退货申请");
        });
        routes.put("/mall/order_create", (r, me) -> {
            if (r.p("extern_order_id").trim().isEmpty()) return StandIn.code(1, "请输入订单号");
            for (JsonObject o : orders.values()) {
                if (Bbs.str(o, "extern_order_id").equals(r.p("extern_order_id").trim())) {
                    if (!Bbs.str(o, "user_id").isEmpty() && !Bbs.str(o, "user_id").equals(Bbs.str(me, "id"))) return StandIn.code(1, "订单已属于其他用户");
                    o.addProperty("user_id", Bbs.str(me, "id"));
                    return StandIn.code(0, "订单添加成功");
                }
            }
            return StandIn.code(6, "订单不存在");
        });
        routes.put("/mall/order_cancel", (r, me) -> {
            for (JsonObject o : orders.values()) {
                if (Bbs.str(o, "extern_order_id").equals(r.p("extern_order_id")) && Bbs.str(o, "user_id").equals(Bbs.str(me, "id"))) {
                    StandIn.Req inner = new StandIn.Req();
                    inner.params.put("id", Bbs.str(o, "id"));
                    JsonObject done = state(inner, me, new int[]{0}, 60, "已取消", true);
                    if (done.get("code").getAsInt() == 0) {   // a cloud order gives its copies back
                        userClouds.removeIf(uc -> {
                            if (!Bbs.str(uc, "extern_order_id").equals(r.p("extern_order_id"))) return false;
                            JsonObject c = clouds.get(Bbs.str(uc, "cloud_id"));
                            c.addProperty("remain_copies", c.get("remain_copies").getAsInt() + uc.get("buy_copies").getAsInt());
                            return true;
                        });
                    }
                    return done;
                }
            }
            return StandIn.code(6, "订单不存在");
        });

        // --- addresses
        routes.put("/mall/address_list", (r, me) -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject a : addresses.values()) if (Bbs.str(a, "user_id").equals(Bbs.str(me, "id"))) l.add(a);
            return list("addresses", l);
        });
        routes.put("/mall/address_create", (r, me) -> {
            JsonObject a = new JsonObject();
            a.addProperty("id", bbs.newId());
            a.addProperty("user_id", Bbs.str(me, "id"));
            a.addProperty("create_time", StandIn.now());
            String err = fillAddress(a, r, true);
            if (err != null) return StandIn.code(1, err);
            addresses.put(Bbs.str(a, "id"), a);
            makeDefault(a, me, r.p("is_default"));
            return StandIn.code(0, "地址已添加");
        });
        routes.put("/mall/address_edit", (r, me) -> {
            JsonObject a = addresses.get(r.p("id"));
            if (a == null || !Bbs.str(a, "user_id").equals(Bbs.str(me, "id"))) return StandIn.code(6, "地址不存在");
            JsonObject copy = a.deepCopy();
            String err = fillAddress(copy, r, false);
            if (err != null) return StandIn.code(1, err);
            addresses.put(Bbs.str(a, "id"), copy);
            makeDefault(copy, me, r.p("is_default"));
            return StandIn.code(0, "地址已修改");
        });
        routes.put("/mall/address_delete", (r, me) -> {
            JsonObject a = addresses.get(r.p("id"));
            if (a == null || !Bbs.str(a, "user_id").equals(Bbs.str(me, "id"))) return StandIn.code(6, "地址不存在");
            addresses.remove(r.p("id"));
            return StandIn.code(0, "地址已删除");
        });
        routes.put("/mall/default_address", (r, me) -> {
            JsonObject o = StandIn.ok();
            o.add("default_address", defaultAddress(me));
            return o;
        });

        // --- coupons
        routes.put("/mall/coupon_list", (r, me) -> {
            List<JsonObject> l = new ArrayList<>();
            String now = utc(System.currentTimeMillis());
            for (JsonObject c : coupons.values()) {
                if (!Bbs.str(c, "user_id").equals(Bbs.str(me, "id"))) continue;
                boolean used = c.has("is_used") && c.get("is_used").getAsBoolean(), expired = Bbs.str(c, "valid_end_time").compareTo(now) < 0;
                if (r.params.containsKey("is_used") && used != "true".equals(r.p("is_used"))) continue;
                if (r.params.containsKey("is_expired") && expired != "true".equals(r.p("is_expired"))) continue;
                if ("true".equals(r.p("is_usable")) && (used || expired)) continue;
                l.add(c);
            }
            return list("coupons", Bbs.skipLimit(l, r));
        });
        routes.put("/mall/coupon_cash", (r, me) -> list("cash", toList(seed.getAsJsonArray("coupon_cash"))));
        routes.put("/coin/exchange_coupon", (r, me) -> {
            JsonObject offer = null;
            for (JsonElement e : seed.getAsJsonArray("coupon_cash")) {
                JsonObject d = e.getAsJsonObject().getAsJsonObject("data");
                if (Bbs.str(d, "cash").equals(r.p("cash")) && Bbs.str(d, "coupon").equals(r.p("coupon")) && Bbs.str(d, "date").equals(r.p("date"))) offer = d;
            }
            if (offer == null) return StandIn.code(1, "没有这个兑换项");
            int cost = offer.get("coupon").getAsInt(), tickets = me.get("boat_tickets").getAsInt();
            if (tickets < cost) return StandIn.code(1, "积分不足");
            me.addProperty("boat_tickets", tickets - cost);
            JsonObject c = new JsonObject();
            c.addProperty("id", bbs.newId());
            c.addProperty("user_id", Bbs.str(me, "id"));
            c.addProperty("name", offer.get("cash").getAsInt() + "元代金券");
            c.addProperty("type", "1");
            long now = System.currentTimeMillis();
            c.addProperty("valid_begin_time", utc(now));
            c.addProperty("valid_end_time", utc(now + offer.get("date").getAsLong() * 24 * 3600_000L));
            JsonObject data = new JsonObject();
            data.addProperty("value", offer.get("cash").getAsFloat());
            data.addProperty("min_amount", 0);
            c.add("data", data);
            coupons.put(Bbs.str(c, "id"), c);
            return StandIn.code(0, "兑换成功");
        });

        // --- hot goods keywords: the most searched first
        routes.put("/datamining/stat", (r, me) -> {
            if (!"good_keyword".equals(r.p("object_type"))) return StandIn.code(1, "不支持的统计");
            List<Map.Entry<String, Integer>> l = new ArrayList<>(keywordCounts.entrySet());
            l.sort((a, b) -> b.getValue() - a.getValue());
            List<JsonObject> items = new ArrayList<>();
            for (Map.Entry<String, Integer> e : l.subList(0, Math.min(l.size(), Math.max(0, r.i("limit", 20))))) {
                JsonObject i = new JsonObject();
                i.addProperty("object_id", e.getKey());
                i.addProperty("count", e.getValue());
                items.add(i);
            }
            return list("items", items);
        });

        // --- cloud purchase
        routes.put("/mall/my_clouds", (r, me) -> {
            // one row per cloud the user bought into, newest purchase first; status 2 = not yet announced, 5 = announced
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            for (int i = userClouds.size() - 1; i >= 0; i--) {
                JsonObject uc = userClouds.get(i);
                if (!Bbs.str(uc, "user_id").equals(Bbs.str(me, "id"))) continue;
                JsonObject cloud = clouds.get(Bbs.str(uc, "cloud_id"));
                boolean announced = cloud.get("status").getAsInt() == 3;
                if (r.p("status").equals("2") && announced || r.p("status").equals("5") && !announced) continue;
                JsonObject v = rows.get(Bbs.str(cloud, "id"));
                if (v == null) {
                    v = uc.deepCopy();
                    v.addProperty("total_copies", 0);
                    v.add("cloud", cloud(cloud, me));
                    v.add("user", bbs.user(Bbs.str(me, "id"), me));
                    rows.put(Bbs.str(cloud, "id"), v);
                }
                v.addProperty("total_copies", v.get("total_copies").getAsInt() + uc.get("buy_copies").getAsInt());
            }
            return list("user_clouds", Bbs.skipLimit(new ArrayList<>(rows.values()), r));
        });
        routes.put("/mall/user_cloud_create", (r, me) -> {
            JsonObject cloud = clouds.get(r.p("good_id"));
            if (cloud == null) return StandIn.code(6, "云购不存在");
            int copies = r.i("buy_copies", 0), remain = cloud.get("remain_copies").getAsInt();
            if (copies < 1) return StandIn.code(1, "请选择份数");
            if (copies > remain) return StandIn.code(1, "剩余份数不足");
            if (copies > cloud.get("user_limit_copies").getAsInt()) return StandIn.code(1, "超过每人限购份数");
            cloud.addProperty("remain_copies", remain - copies);
            JsonObject order = new JsonObject();
            String id = bbs.newId();
            order.addProperty("id", id);
            order.addProperty("extern_order_id", "YG" + id);
            order.addProperty("user_id", Bbs.str(me, "id"));
            order.addProperty("status", 0);
            order.addProperty("status_message", "待付款");
            order.addProperty("create_time", StandIn.now());
            order.addProperty("is_deleted", false);
            order.add("details", new JsonArray());
            JsonObject settle = new JsonObject();
            settle.addProperty("total_price", (float) copies);
            settle.addProperty("pay_amount", (float) copies);
            order.add("settlement_detail", settle);
            orders.put(id, order);
            JsonObject uc = new JsonObject();
            uc.addProperty("user_id", Bbs.str(me, "id"));
            uc.addProperty("cloud_id", Bbs.str(cloud, "id"));
            uc.addProperty("buy_copies", copies);
            uc.addProperty("total_copies", copies);
            uc.addProperty("buy_time", StandIn.now());
            uc.addProperty("extern_order_id", "YG" + id);
            JsonArray codes = new JsonArray();
            int sold = cloud.get("max_copies").getAsInt() - remain;
            for (int i = 1; i <= copies; i++) codes.add(String.valueOf(10000001 + sold + i - 1));
            uc.add("codes", codes);
            userClouds.add(uc);
            JsonObject o = StandIn.ok();
            o.add("user_cloud", uc);
            o.add("order", view(order));
            return o;
        });
        routes.put("/mall/my_cloud_info", (r, me) -> {
            JsonObject cloud = clouds.get(r.p("good_id"));
            if (cloud == null) return StandIn.code(6, "云购不存在");
            JsonObject v = cloud(cloud, me);
            JsonArray mine = new JsonArray();
            for (JsonObject uc : userClouds) if (Bbs.str(uc, "cloud_id").equals(Bbs.str(cloud, "id")) && Bbs.str(uc, "user_id").equals(Bbs.str(me, "id"))) mine.add(uc);
            v.add("user_clouds", mine);
            JsonObject o = StandIn.ok();
            o.add("cloud", v);
            return o;
        });
        routes.put("/mall/choose_clouds", (r, me) -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : clouds.values()) if (Bbs.str(c, "id").equals(r.p("good_id")) || Bbs.str(c, "good_id").equals(r.p("good_id"))) l.add(cloud(c, me));
            return list("clouds", Bbs.skipLimit(l, r));
        });
        routes.put("/mall/user_clouds", (r, me) -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject uc : userClouds) {
                if (!Bbs.str(uc, "cloud_id").equals(r.p("good_id"))) continue;
                JsonObject v = uc.deepCopy();
                v.add("user", bbs.user(Bbs.str(uc, "user_id"), me));
                l.add(v);
            }
            return list("user_clouds", Bbs.skipLimit(l, r));
        });
        routes.put("/mall/cloud_reward_receive", (r, me) -> {
            JsonObject cloud = clouds.get(r.p("good_id"));
            if (cloud == null) return StandIn.code(6, "云购不存在");
            JsonObject reward = cloud.getAsJsonObject("cloud_reward");
            if (reward == null || !Bbs.str(reward, "user_id").equals(Bbs.str(me, "id"))) return StandIn.code(1, "你没有中奖");
            if (!addresses.containsKey(r.p("address_id"))) return StandIn.code(1, "请选择收货地址");
            if (reward.get("status").getAsInt() != 1) return StandIn.code(1, "奖品已领取");
            reward.addProperty("status", 2);   // the app's reward states: 1 to claim, 2 claimed, others shipped
            return StandIn.code(0, "领取成功，我们会尽快发货");
        });
    }

    /** The calculation page of a cloud (web host /compute_details): its purchases and, once announced, the winning code. */
    StandIn.Resp computeDetails(StandIn.Req r) {
        JsonObject cloud = clouds.get(r.p("good_id"));
        if (cloud == null) return null;
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>计算详情</title></head><body")
                .append("true".equals(r.p("dark")) ? " style=\"background:#222;color:#ccc\"" : "").append("><h3>")
                .append(Bbs.str(cloud, "name")).append(" 第").append(r.p("cloud_num")).append("云</h3><table>");
        for (JsonObject uc : userClouds) {
            if (!Bbs.str(uc, "cloud_id").equals(Bbs.str(cloud, "id"))) continue;
            JsonObject u = bbs.users.get(Bbs.str(uc, "user_id"));
            html.append("<tr><td>").append(Bbs.str(uc, "buy_time")).append("</td><td>").append(u == null ? "" : Bbs.str(u, "nick"))
                    .append("</td><td>").append(uc.get("buy_copies").getAsInt()).append("份</td></tr>");
        }
        html.append("</table><p>").append(cloud.has("cloud_reward") ? "幸运云购码：" + Bbs.str(cloud.getAsJsonObject("cloud_reward"), "code") : "尚未揭晓")
                .append("</p></body></html>");
        return new StandIn.Resp(200, "text/html; charset=utf-8", html.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A cloud as the app reads it: the copies left to book, and the winner as a user. */
    private JsonObject cloud(JsonObject c, JsonObject me) {
        JsonObject v = c.deepCopy();
        v.addProperty("book_remain_copies", c.get("remain_copies").getAsInt());
        if (v.has("cloud_reward")) v.getAsJsonObject("cloud_reward").add("user", bbs.user(Bbs.str(v.getAsJsonObject("cloud_reward"), "user_id"), me));
        return v;
    }

    private static List<JsonObject> toList(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private List<JsonObject> cart(JsonObject me) {
        return carts.computeIfAbsent(Bbs.str(me, "id"), k -> new ArrayList<>());
    }

    /** Adds to a cart line (add) or sets its count (edit), refusing more than the style holds. */
    private JsonObject setCart(StandIn.Req r, JsonObject me, boolean add) {
        JsonObject g = goods.get(r.p("good_id"));
        if (g == null || !"1".equals(Bbs.str(g, "status"))) return StandIn.code(13204, "该物品已下架");
        JsonObject st = style(g, r.i("style_index", -1));
        if (st == null) return StandIn.code(1, "请选择款式");
        int num = r.i("num", 0);
        JsonObject line = null;
        for (JsonObject l : cart(me)) if (Bbs.str(l, "good_id").equals(Bbs.str(g, "id")) && l.get("style_index").getAsInt() == st.get("style_index").getAsInt()) line = l;
        int total = add && line != null ? line.get("num").getAsInt() + num : num;
        if (num < 1) return StandIn.code(1, "数量至少为1");
        if (total > st.get("num").getAsInt()) return StandIn.code(13203, "库存不足");
        if (line == null) {
            line = new JsonObject();
            line.addProperty("good_id", Bbs.str(g, "id"));
            line.addProperty("style_index", st.get("style_index").getAsInt());
            cart(me).add(line);
        }
        line.addProperty("num", total);
        return StandIn.code(0, add ? "已加入购物车" : "已修改");
    }

    /** Prices a cart (the query of pre-order and create): an order, or {code, message} when it can't be bought. */
    private JsonObject price(StandIn.Req r, JsonObject me) {
        JsonArray lines;
        try {
            lines = JsonParser.parseString(r.p("shoppingcart")).getAsJsonArray();
        } catch (Exception e) {
            return code("13204", "没有要购买的商品");
        }
        if (lines.size() == 0) return code("13204", "没有要购买的商品");
        JsonArray details = new JsonArray();
        float total = 0, maxDiscount = 0;
        boolean allVirtual = true;
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            JsonObject g = goods.get(Bbs.str(l, "good_id"));
            if (g == null || !"1".equals(Bbs.str(g, "status"))) return code("13204", "商品已下架");
            JsonObject st = style(g, l.get("style_index").getAsInt());
            int num = l.get("num").getAsInt();
            if (st == null || num < 1) return code("13204", "请选择款式和数量");
            if (st.get("num").getAsInt() < num) return code("13203", Bbs.str(g, "name") + " 库存不足");
            if (st.has("is_secbuy") && st.get("is_secbuy").getAsBoolean() && !inActivity(Bbs.str(g, "id"))) return code("13002", "非活动期间不能购买该商品");
            JsonObject d = new JsonObject();
            d.addProperty("good_id", Bbs.str(g, "id"));
            d.addProperty("extern_good_id", Bbs.str(g, "id"));
            d.addProperty("style_index", st.get("style_index").getAsInt());
            d.addProperty("num", num);
            d.addProperty("price", st.get("price").getAsFloat());
            d.addProperty("is_score", false);
            d.add("good", good(g, me));
            details.add(d);
            total += st.get("price").getAsFloat() * num;
            maxDiscount += (st.has("max_discount") ? st.get("max_discount").getAsFloat() : 0) * num;
            if (g.get("goods_category").getAsInt() != 1) allVirtual = false;
        }
        float deliverPrice = 0;
        int deliverType = r.i("deliver_type", 1);
        if (!allVirtual) {
            JsonObject type = null;
            for (JsonElement e : seed.getAsJsonArray("deliver_types")) if (e.getAsJsonObject().get("type").getAsInt() == deliverType) type = e.getAsJsonObject();
            if (type == null) return code("13218", "请选择配送方式");
            deliverPrice = total >= seed.get("deliver_free_total_price").getAsInt() ? 0 : type.get("price").getAsFloat();
        }
        float discount = 0;
        for (String cid : Bbs.ids(r.p("coupon_ids"))) {
            JsonObject c = coupons.get(cid);
            if (c == null || !Bbs.str(c, "user_id").equals(Bbs.str(me, "id"))) return code("13210", "优惠券不存在");
            if (c.has("is_used") && c.get("is_used").getAsBoolean()) return code("13210", "优惠券已使用");
            if (Bbs.str(c, "valid_end_time").compareTo(utc(System.currentTimeMillis())) < 0) return code("13210", "优惠券已过期");
            JsonObject data = c.getAsJsonObject("data");
            if (data.has("min_amount") && total < data.get("min_amount").getAsFloat()) return code("13210", "未达到优惠券的使用金额");
            discount += data.get("value").getAsFloat();
        }
        discount = Math.min(discount, maxDiscount);
        JsonObject settle = new JsonObject();
        settle.addProperty("total_price", money(total));
        settle.addProperty("deliver_price", money(deliverPrice));
        settle.addProperty("coupons_discount", money(discount));
        settle.addProperty("discount", money(discount));
        settle.addProperty("max_discount", money(maxDiscount));
        settle.addProperty("pay_amount", money(total + deliverPrice - discount));
        JsonObject order = new JsonObject();
        order.add("details", details);
        order.addProperty("deliver_type", String.valueOf(deliverType));
        order.add("settlement_detail", settle);
        order.addProperty("is_deleted", false);
        return order;
    }

    private static JsonObject code(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private JsonObject view(JsonObject order) {
        JsonObject v = order.deepCopy();
        for (JsonElement d : v.getAsJsonArray("details")) {
            JsonObject det = d.getAsJsonObject();
            JsonObject g = goods.get(Bbs.str(det, "good_id"));
            if (g != null) {
                JsonObject gv = good(g, null);
                gv.addProperty("is_score", det.has("is_score") && det.get("is_score").getAsBoolean());
                det.add("good", gv);
            }
        }
        return v;
    }

    private static JsonObject mine(JsonObject order, JsonObject me) {
        return order != null && Bbs.str(order, "user_id").equals(Bbs.str(me, "id")) && !order.get("is_deleted").getAsBoolean() ? order : null;
    }

    /** Moves an order from one of the allowed states to the next; a cancel puts the stock and coupons back. */
    private JsonObject state(StandIn.Req r, JsonObject me, int[] from, int to, String label, boolean restock) {
        JsonObject o = mine(orders.get(r.p("id")), me);
        if (o == null) return StandIn.code(6, "订单不存在");
        boolean allowed = false;
        for (int s : from) if (o.get("status").getAsInt() == s) allowed = true;
        if (!allowed) return StandIn.code(1, "失败：当前订单状态不允许");
        if (restock) {
            for (JsonElement d : o.getAsJsonArray("details")) {
                JsonObject det = d.getAsJsonObject();
                JsonObject st = style(goods.get(Bbs.str(det, "good_id")), det.get("style_index").getAsInt());
                if (st != null) st.addProperty("num", st.get("num").getAsInt() + det.get("num").getAsInt());
            }
            for (String c : Bbs.ids(Bbs.str(o, "coupon_ids"))) if (coupons.containsKey(c)) coupons.get(c).addProperty("is_used", false);
        }
        o.addProperty("status", to);
        o.addProperty("status_message", label);
        return StandIn.code(0, "成功");
    }

    private static float refund(JsonObject order, String indexes) {
        float sum = 0;
        JsonArray keys;
        try {
            keys = JsonParser.parseString(indexes).getAsJsonArray();
        } catch (Exception e) {
            return 0;
        }
        for (JsonElement k : keys) {
            String[] gi = k.getAsString().split(",");
            for (JsonElement d : order.getAsJsonArray("details")) {
                JsonObject det = d.getAsJsonObject();
                if (Bbs.str(det, "good_id").equals(gi[0]) && Bbs.str(det, "style_index").equals(gi[1].trim())) {
                    sum += det.get("price").getAsFloat() * det.get("num").getAsFloat();
                }
            }
        }
        return money(sum);
    }

    private JsonObject defaultAddress(JsonObject me) {
        JsonObject first = null;
        for (JsonObject a : addresses.values()) {
            if (!Bbs.str(a, "user_id").equals(Bbs.str(me, "id"))) continue;
            if ("true".equals(Bbs.str(a, "is_default"))) return a;
            if (first == null) first = a;
        }
        return first;
    }

    private void makeDefault(JsonObject a, JsonObject me, String isDefault) {
        if (!"true".equals(isDefault)) return;
        for (JsonObject x : addresses.values()) if (Bbs.str(x, "user_id").equals(Bbs.str(me, "id"))) x.addProperty("is_default", "false");
        a.addProperty("is_default", "true");
    }

    /** Checks and copies the address fields; the city code must be a district of the app's region table. */
    private String fillAddress(JsonObject a, StandIn.Req r, boolean create) {
        String consignee = r.p("consignee").trim(), mobile = r.p("mobile").trim(), detail = r.p("detailed_address").trim();
        if (consignee.isEmpty()) return "请填写收货人";
        if (!mobile.matches("1\\d{10}")) return "手机号码格式不对";
        if (detail.isEmpty()) return "请填写详细地址";
        if (create || r.params.containsKey("city_code")) {
            JsonArray codes = Regions.path(r.p("city_code"));
            if (codes == null) return "请选择所在地区";
            a.add("city_codes", codes);
        }
        a.addProperty("consignee", consignee);
        a.addProperty("mobile", mobile);
        a.addProperty("detailed_address", detail);
        if (!a.has("is_default")) a.addProperty("is_default", "false");
        return null;
    }

    /** A goods experience report (a topic tied to a good, from an order that holds it). */
    JsonObject report(StandIn.Req r, JsonObject me) {
        JsonObject order = mine(orders.get(r.p("order_id")), me);
        if (order == null) return StandIn.code(6, "订单不存在");
        boolean holds = false;
        for (JsonElement d : order.getAsJsonArray("details")) if (Bbs.str(d.getAsJsonObject(), "good_id").equals(r.p("good_id"))) holds = true;
        if (!holds) return StandIn.code(1, "订单中没有这个商品");
        String title = r.p("title").trim(), content = r.p("content").trim();
        if (title.isEmpty() || title.length() > 50) return StandIn.code(2, "标题长度不对");
        if (content.isEmpty() || content.length() > 1000) return StandIn.code(2, "内容长度不对");
        JsonObject t = bbs.newTopic(me, seed.get("report_group_id").getAsString(), title, content, r.p("image_ids"));
        t.addProperty("good_id", r.p("good_id"));
        JsonObject o = StandIn.code(0, "发布成功");
        o.add("topic", bbs.topic(t, me));
        return o;
    }

    JsonObject search(StandIn.Req r, String kw) {
        keywordCounts.merge(kw, 1, Integer::sum);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject g : onSale()) if (Bbs.str(g, "name").contains(kw) || Bbs.str(g, "show_words").contains(kw)) hits.add(g);
        String sort = r.p("sort");
        if (sort.startsWith("month_sales")) hits.sort(Comparator.comparing((JsonObject g) -> -g.get("month_sales").getAsInt()));
        if (sort.equals("price_asc")) hits.sort(Comparator.comparing((JsonObject g) -> g.get("price").getAsFloat()));
        if (sort.equals("price_desc")) hits.sort(Comparator.comparing((JsonObject g) -> -g.get("price").getAsFloat()));
        JsonArray a = new JsonArray();
        for (JsonObject g : Bbs.skipLimit(hits, r)) {
            JsonObject h = new JsonObject();
            h.addProperty("type", "good");
            h.add("object", good(g, null));
            a.add(h);
        }
        JsonObject o = StandIn.ok();
        o.addProperty("total", hits.size());
        o.add("hits", a);
        return o;
    }
}
