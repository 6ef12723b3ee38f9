/*
 * The region codes the mall stand-in accepts: the app's own table (src/main/assets/province_data.json), so that an
 * address's city_codes [province, city, district] match what the app's picker shows.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class Regions {

    private static JsonArray table;

    /** [province, city, district] for a district code, or null when the table has no such district. */
    static synchronized JsonArray path(String district) {
        if (table == null) {
            File root = StandIn.dataFile("seed.json").getAbsoluteFile().getParentFile().getParentFile().getParentFile();
            try {
                byte[] data = Files.readAllBytes(new File(root, "src/main/assets/province_data.json").toPath());
                table = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonArray();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        for (JsonElement p : table) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cityList")) {
                for (JsonElement d : c.getAsJsonObject().getAsJsonArray("districtList")) {
                    if (Bbs.str(d.getAsJsonObject(), "code").equals(district)) {
                        JsonArray a = new JsonArray();
                        a.add(Bbs.str(p.getAsJsonObject(), "code"));
                        a.add(Bbs.str(c.getAsJsonObject(), "code"));
                        a.add(district);
                        return a;
                    }
                }
            }
        }
        return null;
    }
}
