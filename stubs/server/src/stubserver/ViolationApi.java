/*
 * Part of the backend replacement (see StubServer): the outside traffic-violation lookup the app
 * calls (/wz/citys, /wz/query), which can't be had. It answers in that service's own envelope
 * {resultcode, reason, result}: the provinces with their cities and each city's rules for frame
 * (classa, classno) and engine (engine, engineno) numbers, and the violations held per plate.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ViolationApi {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("/wz/citys", req -> {
            JsonObject result = new JsonObject();
            for (JsonObject p : st.table("juhe_provinces")) {
                if (req.get("province", "").isEmpty() || req.get("province").equals(p.get("province_code").getAsString())) {
                    result.add(p.get("province_code").getAsString(), p);
                }
            }
            return reply("200", "查询成功", result);
        });
        s.on("/wz/query", req -> {
            JsonObject province = null;
            JsonObject city = null;
            for (JsonObject p : st.table("juhe_provinces")) {
                for (JsonElement c : p.getAsJsonArray("citys")) {
                    if (c.getAsJsonObject().get("city_code").getAsString().equals(req.get("city"))) {
                        province = p;
                        city = c.getAsJsonObject();
                    }
                }
            }
            String hphm = req.get("hphm", "").toUpperCase();
            if (city == null) {
                return reply("203", "不支持该城市", null);
            }
            if (!hphm.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5}")) {
                return reply("201", "车牌号格式错误", null);
            }
            if (!fits(city, "classa", "classno", req.get("classno", ""))) {
                return reply("202", "车架号格式错误", null);
            }
            if (!fits(city, "engine", "engineno", req.get("engineno", ""))) {
                return reply("204", "发动机号格式错误", null);
            }
            JsonArray lists = new JsonArray();
            for (JsonObject v : st.find("violations", v -> v.get("hphm").getAsString().equals(hphm))) {
                lists.add(v);
            }
            JsonObject result = new JsonObject();
            result.addProperty("province", province.get("province_code").getAsString());
            result.addProperty("city", city.get("city_code").getAsString());
            result.addProperty("hphm", hphm);
            result.add("lists", lists);
            return reply("200", "查询成功", result);
        });
    }

    /** A number the city asks for (flag 1) must have the asked count of letters and digits (0: any). */
    private static boolean fits(JsonObject city, String flag, String count, String value) {
        int n = city.get(count).getAsInt();
        return city.get(flag).getAsInt() != 1 || value.matches("[A-Za-z0-9]" + (n == 0 ? "+" : "{" + n + "}"));
    }

    private static StubServer.Raw reply(String resultcode, String reason, JsonObject result) {
        JsonObject body = new JsonObject();
        body.addProperty("resultcode", resultcode);
        body.addProperty("reason", reason);
        body.add("result", result);
        return new StubServer.Raw(body);
    }
}
