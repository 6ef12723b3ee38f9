/*
 * Stand-in for the CMS (api.downloader.example): index.php?m=&c=&a= routing, envelope {errno, errinfo, data}. It
 * exchanges the account service's auth codes for access tokens, lists the game packages and their details, the app
 * version, news (with search) and notices from stubs/data/seed.json, takes CMS feedback, and serves the article
 * pages and the files (APKs, images) under /files/.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Cms implements StandIn.Host {

    private final JsonObject seed = StandIn.seed.getAsJsonObject("cms");
    private final List<JsonObject> feedback = new ArrayList<>();

    @Override
    public StandIn.Resp handle(StandIn.Req r) throws java.io.IOException {
        if (r.path.startsWith("/files/")) return FileHost.file(r);
        String route = r.p("m") + "/" + r.p("c") + "/" + r.p("a");
        switch (route) {
            case "user/index/login": {
                String token = AccountService.exchange(r.p("auth_code"));
                if (token == null) return StandIn.imbar(403, "授权码无效", null);
                JsonObject d = new JsonObject();
                d.addProperty("access_token", token);
                d.addProperty("id", AccountService.account.get("id"));
                return StandIn.imbar(200, "", d);
            }
            case "package/index/init":
                return StandIn.imbar(200, "", seed.getAsJsonArray("packages"));
            case "package/index/show":
                for (JsonElement e : seed.getAsJsonArray("packages")) {
                    if (e.getAsJsonObject().get("download_id").getAsString().equals(r.p("download_id"))) {
                        JsonArray a = new JsonArray();
                        a.add(e);
                        return StandIn.imbar(200, "", a);
                    }
                }
                return StandIn.imbar(404, "游戏不存在", null);
            case "package/index/version": {
                JsonObject v = seed.getAsJsonObject("version").deepCopy();
                v.addProperty("md5", FileHost.md5(v.get("file").getAsString()));
                v.addProperty("uri", "http://api.downloader.example/files/" + v.get("file").getAsString());
                return StandIn.imbar(200, "", v);
            }
            case "article/index/init":
                return StandIn.imbar(200, "", page(seed.getAsJsonArray("news"), null, r));
            case "article/index/search":
                if (r.p("search").trim().isEmpty()) return StandIn.imbar(400, "请输入搜索内容", null);
                return StandIn.imbar(200, "", page(seed.getAsJsonArray("news"), r.p("search").trim(), r));
            case "notice/index/init":
                return StandIn.imbar(200, "", page(seed.getAsJsonArray("notices"), null, r));
            case "attachment/feedback/upload": {
                if (r.files.isEmpty()) return StandIn.imbar(400, "没有文件", null);
                JsonObject d = new JsonObject();
                d.addProperty("file", FileHost.store(r.fileData.get(0), r.files.get(0)[1]).get("url").getAsString());
                return StandIn.imbar(200, "", d);
            }
            case "feedback/index/add": {
                if (r.p("description").trim().isEmpty()) return StandIn.imbar(400, "反馈内容不能为空", null);
                JsonObject f = new JsonObject();
                f.addProperty("id", r.p("id"));
                f.addProperty("description", r.p("description"));
                feedback.add(f);
                return StandIn.imbar(200, "", null);
            }
            case "content/index/show":
                return page(r.p("id"));
            default:
                return null;
        }
    }

    /** One page (1-based page, limit) of a list, optionally only the items whose title holds the words. */
    private static JsonArray page(JsonArray all, String words, StandIn.Req r) {
        int pageNo = Math.max(1, r.i("page", 1)), limit = Math.max(1, r.i("limit", 10));
        JsonArray hits = new JsonArray();
        for (JsonElement e : all) {
            if (words == null || e.getAsJsonObject().get("title").getAsString().contains(words)) hits.add(e);
        }
        JsonArray out = new JsonArray();
        for (int i = (pageNo - 1) * limit; i < Math.min(hits.size(), pageNo * limit); i++) out.add(hits.get(i));
        return out;
    }

    /** An article page (about, terms, news, notices) as plain HTML. */
    private StandIn.Resp page(String id) {
        for (JsonElement e : seed.getAsJsonArray("pages")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsString().equals(id)) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + p.get("title").getAsString() + "</title></head><body><h3>"
                        + p.get("title").getAsString() + "</h3><p>" + p.get("text").getAsString() + "</p></body></html>";
                return new StandIn.Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return null;
    }
}
