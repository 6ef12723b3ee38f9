/*
 * Stand-in for the 66play video site (www.66play.com), an outside site the app asks about a shared video link:
 * GET /api/sso/sinapi?url=http://www.66play.com/Home/share/video/id/<id> answers the video's card
 * {display_name, summary, url, create_at, image:{url}} (no envelope), from the videos seeded in stubs/data/seed.json
 * ("play66"); an unknown video answers {}. GET /files/<name> serves the cover images.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Play66 implements StandIn.Host {

    private final JsonObject videos = new JsonObject();

    Play66(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("videos")) videos.add(Bbs.str(e.getAsJsonObject(), "id"), e);
    }

    @Override
    public StandIn.Resp handle(StandIn.Req r) throws Exception {
        if (r.path.startsWith("/files/")) return FileHost.file(r);
        if (!r.path.equals("/api/sso/sinapi")) return null;
        String url = r.p("url");
        String id = url.substring(url.lastIndexOf('/') + 1);
        JsonObject card = new JsonObject();
        if (url.startsWith("http://www.66play.com/Home/share/video/id/") && videos.has(id)) {
            JsonObject v = videos.getAsJsonObject(id);
            card.addProperty("display_name", Bbs.str(v, "display_name"));
            card.addProperty("summary", Bbs.str(v, "summary"));
            card.addProperty("url", url);
            card.addProperty("create_at", Bbs.str(v, "create_at"));
            JsonObject image = new JsonObject();
            image.addProperty("url", "http://www.66play.com/files/video" + id + ".jpg");
            card.add("image", image);
        }
        return StandIn.json(card);
    }
}
