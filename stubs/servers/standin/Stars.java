/*
 * Stand-in for the stars part of the community API (/star: a star's profile, works, photos and topics, favouring)
 * and for the face host (face.tribe.example: /face/recognize_star). Seeded from stubs/data/seed.json ("bbs"/"stars",
 * "works", "photos"). It can't recognise faces: it ranks the stars by how near the average colour of the uploaded
 * picture lies to the average colour of each star's avatar, so a photo of a star's avatar finds that star first.
 * A recognition is kept under its id, which /face/score_star_recognize (community host) scores.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

final class Stars implements StandIn.Host {

    private final Bbs bbs;
    private final Map<String, JsonObject> stars = new LinkedHashMap<>();
    private final List<JsonObject> works = new ArrayList<>(), photos = new ArrayList<>();
    private final Map<String, Set<String>> favored = new HashMap<>();
    /** recognitions: id -> {image_id, star_ids, score} */
    private final Map<String, JsonObject> recognitions = new HashMap<>();

    Stars(Bbs bbs, JsonObject seed) {
        this.bbs = bbs;
        for (JsonElement e : seed.getAsJsonArray("stars")) stars.put(Bbs.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("works")) works.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("photos")) photos.add(e.getAsJsonObject());
        bbs.route("/star/info", (r, me) -> {
            JsonObject s = star(r.p("id"), me);
            if (s == null) return StandIn.code(6, "明星不存在");
            JsonObject o = StandIn.ok();
            o.add("star", s);
            return o;
        });
        bbs.route("/star/works", (r, me) -> list("works", works, r));
        bbs.route("/star/photos", (r, me) -> list("photos", photos, r));
        bbs.route("/star/topics", (r, me) -> {
            JsonObject s = stars.get(r.p("star_id"));
            if (s == null) return StandIn.code(6, "明星不存在");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : Bbs.newestFirst(bbs.topics.values(), "create_time")) {
                if (Bbs.str(s, "group_id").equals(Bbs.str(t, "group_id")) && !t.has("hidden")) l.add(bbs.topic(t, me));
            }
            JsonObject o = StandIn.ok();
            o.add("topics", StandIn.arr(Bbs.skipLimit(l, r)));
            return o;
        });
        bbs.route("/star/favor", (r, me) -> {
            if (!stars.containsKey(r.p("star_id"))) return StandIn.code(6, "明星不存在");
            favorsOf(me).add(r.p("star_id"));
            return StandIn.code(0, "收藏成功");
        });
        bbs.route("/star/unfavor", (r, me) -> {
            favorsOf(me).removeAll(Bbs.ids(r.p("star_ids")));
            return StandIn.code(0, "已取消收藏");
        });
        bbs.route("/face/score_star_recognize", (r, me) -> {
            JsonObject rec = recognitions.get(r.p("id"));
            if (rec == null) return StandIn.code(6, "识别记录不存在");
            rec.addProperty("score", r.p("score"));
            return StandIn.code(0, "感谢你的反馈");
        });
    }

    private Set<String> favorsOf(JsonObject me) {
        return favored.computeIfAbsent(Bbs.str(me, "id"), k -> new TreeSet<>());
    }

    private JsonObject star(String id, JsonObject viewer) {
        JsonObject s = stars.get(id);
        if (s == null) return null;
        JsonObject o = s.deepCopy();
        o.addProperty("is_favored", viewer != null && favorsOf(viewer).contains(id));
        return o;
    }

    /** A star's works or photos in their own order; last_sort is the number the app holds already. */
    private JsonObject list(String key, List<JsonObject> all, StandIn.Req r) {
        if (!stars.containsKey(r.p("star_id"))) return StandIn.code(6, "明星不存在");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : all) if (r.p("star_id").equals(Bbs.str(o, "star_id"))) l.add(o);
        int from = Math.min(Math.max(0, r.i("last_sort", 0)), l.size());
        JsonObject o = StandIn.ok();
        o.add(key, StandIn.arr(l.subList(from, Math.min(l.size(), from + Math.max(1, r.i("limit", 10))))));
        return o;
    }

    /** face.tribe.example */
    @Override
    public StandIn.Resp handle(StandIn.Req r) throws Exception {
        if (!r.path.equals("/face/recognize_star")) return null;
        byte[] data = FileHost.uploaded(r.p("image_id"));
        if (data == null) return StandIn.json(StandIn.code(6, "图片不存在"));
        int[] rgb = average(data);
        List<JsonObject> faces = new ArrayList<>();
        if (rgb != null) {
            List<JsonObject> byDistance = new ArrayList<>(stars.values());
            Map<JsonObject, Double> d = new HashMap<>();
            for (JsonObject s : byDistance) {
                String url = Bbs.str(s.getAsJsonObject("avatar"), "url");
                int[] c = average(FileHost.content(url.substring(url.indexOf("/files/") + 7)));
                d.put(s, c == null ? 1e9 : Math.sqrt(Math.pow(c[0] - rgb[0], 2) + Math.pow(c[1] - rgb[1], 2) + Math.pow(c[2] - rgb[2], 2)));
            }
            byDistance.sort((a, b) -> Double.compare(d.get(a), d.get(b)));
            for (JsonObject s : byDistance) {
                JsonObject f = new JsonObject();
                f.add("star", star(Bbs.str(s, "id"), null));
                f.addProperty("similarity", (int) Math.max(0, Math.round(100 - d.get(s) / 4.42)));
                faces.add(f);
            }
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("image_id", r.p("image_id"));
        JsonArray ids = new JsonArray();
        for (JsonObject f : faces) ids.add(Bbs.str(f.getAsJsonObject("star"), "id"));
        rec.add("star_ids", ids);
        String id;
        synchronized (this) {
            id = bbs.newId();
            recognitions.put(id, rec);
        }
        JsonObject o = StandIn.ok();
        o.addProperty("id", id);
        o.add("faces", StandIn.arr(faces));
        return StandIn.json(o);
    }

    /** The average colour of a picture, or null when it is no picture. */
    private static int[] average(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null) return null;
            long r = 0, g = 0, b = 0, n = 0;
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    int p = img.getRGB(x, y);
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
            }
            return n == 0 ? null : new int[]{(int) (r / n), (int) (g / n), (int) (b / n)};
        } catch (Exception e) {
            return null;
        }
    }
}
