/*
 * Stand-in for the upload host (upload.bbs.downloader.example) and the file host behind every file URL in the
 * stand-in data: POST /storage/upload keeps each uploaded part in memory and answers {code, message, files:[{id,
 * url}]}; GET /files/<name> serves an uploaded file, or makes one: an image (a solid PNG) or an APK-sized package,
 * with Content-Length and Range so downloads can resume (packages at a phone network's pace).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

final class FileHost implements StandIn.Host {

    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Packages come at 128 KB a second, as over a phone's network, so a download can be watched and paused. */
    static final int APK_RATE = 128 * 1024;
    private static final AtomicInteger ids = new AtomicInteger(1000);
    private final Bbs bbs;

    FileHost(Bbs bbs) {
        this.bbs = bbs;
    }

    @Override
    public StandIn.Resp handle(StandIn.Req r) throws IOException {
        if (r.path.startsWith("/files/")) return file(r);
        if (!r.path.equals("/storage/upload")) return null;
        if (bbs.me(r) == null) return StandIn.json(StandIn.code(4, "请先登录"));
        if (r.files.isEmpty()) return StandIn.json(StandIn.code(1, "没有收到文件"));
        JsonArray out = new JsonArray();
        for (int i = 0; i < r.files.size(); i++) out.add(store(r.fileData.get(i), r.files.get(i)[1]));
        JsonObject o = StandIn.code(0, "上传成功");
        o.add("files", out);
        return StandIn.json(o);
    }

    /** Keeps an uploaded file; gives the image object the community API hands on ({id, url, pixel_size}). */
    static JsonObject store(byte[] data, String filename) {
        String id = String.valueOf(ids.incrementAndGet());
        String ext = filename != null && filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : ".jpg";
        files.put(id + ext, data);
        JsonObject img = new JsonObject();
        img.addProperty("id", id);
        img.addProperty("url", "http://upload.bbs.downloader.example/files/" + id + ext);
        JsonArray size = new JsonArray();
        size.add("100");
        size.add("100");
        img.add("pixel_size", size);
        return img;
    }

    static StandIn.Resp file(StandIn.Req r) throws IOException {
        String name = r.path.substring("/files/".length());
        byte[] data = content(name);
        if (data == null) return null;
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        String range = r.range;
        StandIn.Resp resp;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            long start = Long.parseLong(se[0]);
            long end = se.length > 1 && !se[1].isEmpty() ? Long.parseLong(se[1]) : data.length - 1;
            if (start >= data.length) {
                resp = new StandIn.Resp(416, type, new byte[0]);
                resp.headers.put("Content-Range", "bytes */" + data.length);
                return resp;
            }
            end = Math.min(end, data.length - 1);
            resp = new StandIn.Resp(206, type, Arrays.copyOfRange(data, (int) start, (int) end + 1));
            resp.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        } else {
            resp = new StandIn.Resp(200, type, data);
        }
        resp.headers.put("Accept-Ranges", "bytes");
        if (name.endsWith(".apk")) resp.rate = APK_RATE;
        return resp;
    }

    /** An uploaded file, or one made from its name: a package of 256 KB, or a solid image in a colour of its name. */
    static byte[] content(String name) throws IOException {
        byte[] data = files.get(name);
        if (data != null) return data;
        if (name.endsWith(".apk")) {
            data = new byte[256 * 1024];
            byte[] seedBytes = name.getBytes("UTF-8");
            for (int i = 0; i < data.length; i++) data[i] = (byte) (seedBytes[i % seedBytes.length] + i / 1024);
        } else if (name.endsWith(".png") || name.endsWith(".jpg")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", out);
            data = out.toByteArray();
        } else {
            return null;
        }
        files.put(name, data);
        return data;
    }

    static String md5(String name) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(content(name));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
