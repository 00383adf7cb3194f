/*
 * Part of the backend replacement (see StubServer): the home page's banners (those of the asked
 * city and those of every city, city_id "0") and the newest app version for a device and app type.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Collections;

class ConfigApi {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("/Config/banner", req -> Collections.singletonMap("list", st.find("banners", b ->
                b.get("city_id").getAsString().equals("0") || b.get("city_id").getAsString().equals(req.get("location")))));
        s.on("/Config/version_update", req -> {
            JsonObject newest = null;
            for (JsonObject v : st.find("versions", v -> v.get("device").getAsString().equals(req.get("device", "android"))
                    && v.get("type").getAsString().equals(req.get("type", "1")))) {
                if (newest == null || v.get("ver").getAsInt() > newest.get("ver").getAsInt()) {
                    newest = v;
                }
            }
            if (newest == null) {
                throw new StubServer.Fail(1, "没有版本信息");
            }
            return newest;
        });
    }
}
