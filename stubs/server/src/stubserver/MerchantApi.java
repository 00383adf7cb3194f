/*
 * Part of the backend replacement (see StubServer): merchants, their services and comments, and
 * each member's favourite merchants. Merchants, services (each under a demand subject, and a
 * shop category for the shop screens) and the first comments come from the seed; comments written
 * through /MemberComment/comment join them, and a merchant's star is the average of its comments.
 * A merchant's own account is the member whose mobile is the merchant's tel.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MerchantApi {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("/Home/index_list", req -> {
            double[] at = point(st, req);
            String cat = req.get("cat_id", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : inPlace(st, req)) {
                if (cat.isEmpty() || !st.find("services", sv -> sv.get("merchant_id").equals(m.get("id"))
                        && (cat.equals(classOf(st, sv)) || cat.equals(str(sv, "category_id")))).isEmpty()) {
                    rows.add(view(st, m, at));
                }
            }
            return list(nearest(rows), req, 10);
        });
        // The other version's map: all merchants, or those offering a service class (type 1-4).
        s.on("/Home/map_list", req -> {
            String type = req.get("type", "0");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : st.table("merchants")) {
                if (type.equals("0") || !st.find("services", sv -> sv.get("merchant_id").equals(m.get("id"))
                        && type.equals(classOf(st, sv))).isEmpty()) {
                    JsonObject v = view(st, m, null);
                    v.add("comment_star", v.get("star"));
                    v.addProperty("comment_count", String.valueOf(comments(st, str(m, "id"), null).size()));
                    rows.add(v);
                }
            }
            return Collections.singletonMap("list", rows);
        });
        // The other version's merchant pages also read the services, the comment count, the three
        // ratings (the comments' average, "" without comments) and the comments (comment_list).
        s.on("/Home/getMerchant", req -> {
            JsonObject m = merchant(st, req.need("merchant_id"));
            JsonObject v = view(st, m, point(st, req));
            JsonObject member = st.memberByToken(req.get("member_session_id"));
            v.addProperty("is_collect", member != null && favourite(st, member, m) != null ? "1" : "0");
            v.add("pics", withHd(m.get("pics")));
            List<JsonObject> comments = comments(st, str(m, "id"), null);
            v.addProperty("comment_count", String.valueOf(comments.size()));
            for (String rating : new String[]{"service_attitude", "service_quality", "merchant_setting"}) {
                v.addProperty(rating, comments.isEmpty() ? "" : String.valueOf(star(comments)));
            }
            JsonArray services = new JsonArray();
            for (JsonObject sv : st.find("services", sv -> sv.get("merchant_id").equals(m.get("id")))) {
                services.add(sv);
            }
            v.add("service_list", services);
            JsonArray list = new JsonArray();
            for (JsonObject c : comments) {
                JsonObject row = commentView(st, c);
                List<String> urls = new ArrayList<>();
                for (JsonElement pic : row.getAsJsonArray("pics")) {
                    urls.add(str(pic.getAsJsonObject(), "hd"));
                }
                row.addProperty("pics", String.join(",", urls)); // the old page reads comma-joined addresses
                list.add(row);
            }
            v.add("comment_list", list);
            return v;
        });
        s.on("/Home/getMerchantComment", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : comments(st, merchant(st, req.need("merchant_id")).get("id").getAsString(), null)) {
                rows.add(commentView(st, c));
            }
            return list(rows, req, 3);
        });
        s.on("/Home/get_mer_totalComment", req -> {
            String id = merchant(st, req.need("merchant_id")).get("id").getAsString();
            List<JsonObject> comments = comments(st, id, null);
            Map<String, Object> reply = list(comments, req, 20);
            reply.put("star", star(comments));
            return reply;
        });
        s.on("/Home/merchant_service_list", req -> {
            String id = merchant(st, req.need("merchant_id")).get("id").getAsString();
            String classid = req.get("classid", "");
            JsonArray rows = new JsonArray();
            for (JsonObject sv : st.find("services", sv -> str(sv, "merchant_id").equals(id))) {
                if (classid.isEmpty() || classid.equals(classOf(st, sv))) {
                    JsonObject row = sv.deepCopy();
                    row.addProperty("classid", classOf(st, sv));
                    rows.add(row);
                }
            }
            return Collections.singletonMap("list", rows);
        });
        // The shop screens send the service as service_id, the subject detail as category_id.
        s.on("/Home/get_mer_simpleComment", req -> {
            JsonObject sv = st.first("services", "id", req.get("service_id", req.get("category_id", "")));
            if (sv == null || !req.get("merchant_id", str(sv, "merchant_id")).equals(str(sv, "merchant_id"))) {
                throw new StubServer.Fail(1, "服务不存在");
            }
            List<JsonObject> comments = comments(st, str(sv, "merchant_id"), str(sv, "category_id"));
            JsonObject service = new JsonObject();
            service.addProperty("service_name", str(sv, "name"));
            service.add("timeout", sv.get("timeout"));
            service.addProperty("intro", str(sv, "intro"));
            service.addProperty("star", star(comments));
            service.add("pics", sv.has("pics") ? sv.get("pics") : new JsonArray());
            Map<String, Object> reply = list(comments, req, 20);
            reply.put("service", service);
            return reply;
        });
        // The favourite calls carry the member's token as session_id.
        s.on("/Home/collect", req -> {
            JsonObject member = sessionMember(st, req);
            if (req.get("type", "1").equals("3")) {
                return AnswerApi.collect(st, member, req.need("obj_id"));
            }
            JsonObject m = merchant(st, req.need("obj_id"));
            if (favourite(st, member, m) == null) {
                JsonObject fav = new JsonObject();
                fav.add("member_id", member.get("id"));
                fav.add("obj_id", m.get("id"));
                fav.addProperty("type", req.get("type", "1"));
                fav.addProperty("addtime", now());
                st.insert("favourites", fav);
            }
            return "";
        });
        s.on("/Home/cancelCollect", req -> {
            JsonObject member = sessionMember(st, req);
            st.table("favourites").remove(favourite(st, member, merchant(st, req.need("obj_id"))));
            return "";
        });
        s.on("/Home/collect_list", req -> {
            JsonObject member = sessionMember(st, req);
            String type = req.get("type", "1");
            List<JsonObject> favs = st.find("favourites", f -> f.get("member_id").equals(member.get("id"))
                    && str(f, "type").equals(type));
            Collections.reverse(favs);
            if (type.equals("3")) {
                return list(answers(st, favs), req, 10);
            }
            double[] at = point(st, req);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : favs) {
                JsonObject m = st.first("merchants", "id", str(f, "obj_id"));
                JsonObject v = view(st, m, at);
                v.add("jid", m.get("system_user_id"));
                List<String> names = new ArrayList<>();
                for (JsonObject sv : st.find("services", sv -> sv.get("merchant_id").equals(m.get("id")))) {
                    names.add(str(sv, "name"));
                }
                v.addProperty("service_name", String.join("、", names));
                rows.add(v);
            }
            return list(rows, req, 10);
        });
    }

    /** Favourite answers as the other version lists them: with their question, likes and favourites. */
    private static List<JsonObject> answers(Store st, List<JsonObject> favs) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : favs) {
            JsonObject answer = st.first("answers", "id", str(f, "obj_id"));
            String id = str(answer, "id");
            JsonObject v = new JsonObject();
            v.addProperty("id", id);
            v.add("problem_id", answer.get("issue_id"));
            v.add("title", st.first("questions", "id", str(answer, "issue_id")).get("title"));
            v.add("reply_content", answer.get("reply_content"));
            v.addProperty("laud_count", String.valueOf(st.find("lauds", l -> str(l, "answer_id").equals(id)).size()));
            v.addProperty("collect_count", String.valueOf(st.find("favourites",
                    c -> str(c, "type").equals("3") && str(c, "obj_id").equals(id)).size()));
            rows.add(v);
        }
        return rows;
    }

    static String str(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * One page of rows as {list}: page (the other version's pagenum) from 1, num rows (the app may
     * send "20 " with a space).
     */
    static Map<String, Object> list(List<JsonObject> rows, Req req, int num) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("list", Store.page(rows, req.getInt("page", req.getInt("pagenum", 1)), req.getInt("num", num)));
        return reply;
    }

    static JsonObject merchant(Store st, String id) throws StubServer.Fail {
        return st.need("merchants", id, "商家不存在");
    }

    /** The merchant whose own account made the call (the member whose mobile is its tel). */
    static JsonObject ownMerchant(Store st, Req req) throws StubServer.Fail {
        JsonObject m = st.first("merchants", "tel", str(req.member(), "mobile"));
        if (m == null) {
            throw new StubServer.Fail(1, "非商家账号");
        }
        return m;
    }

    /** The member whose token came as session_id; an unknown one gives code 2. */
    static JsonObject sessionMember(Store st, Req req) throws StubServer.Fail {
        JsonObject member = st.memberByToken(req.get("session_id"));
        if (member == null) {
            throw new StubServer.Fail(2, "登录已失效，请重新登录");
        }
        return member;
    }

    /**
     * The point the call sends (latitude, longitude), kept as the member's last position; without
     * one, the member's last position, or null.
     */
    static double[] point(Store st, Req req) {
        JsonObject member = st.memberByToken(req.get("member_session_id", req.get("session_id", "")));
        JsonObject last = member == null ? null : st.first("member_points", "member_id", str(member, "id"));
        try {
            double[] at = {Double.parseDouble(req.get("latitude").trim()), Double.parseDouble(req.get("longitude").trim())};
            if (member != null) {
                if (last == null) {
                    last = new JsonObject();
                    last.add("member_id", member.get("id"));
                    st.table("member_points").add(last);
                }
                last.addProperty("latitude", at[0]);
                last.addProperty("longitude", at[1]);
            }
            return at;
        } catch (RuntimeException e) {
            return last == null ? null : new double[]{last.get("latitude").getAsDouble(), last.get("longitude").getAsDouble()};
        }
    }

    /** Great-circle distance in km from the point to the row's latitude/longitude, as "1.23"; "" without a point. */
    static String distance(double[] at, JsonObject row) {
        if (at == null) {
            return "";
        }
        double lat1 = Math.toRadians(at[0]), lat2 = Math.toRadians(row.get("latitude").getAsDouble());
        double dLat = lat2 - lat1, dLon = Math.toRadians(row.get("longitude").getAsDouble() - at[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return String.format(Locale.US, "%.2f", 2 * 6371 * Math.asin(Math.sqrt(h)));
    }

    /** A merchant as the app reads it: its row with merchant_id, city and area names, star and distance. */
    static JsonObject view(Store st, JsonObject m, double[] at) {
        JsonObject v = m.deepCopy();
        v.add("merchant_id", m.get("id"));
        v.addProperty("city_name", str(st.first("cities", "id", str(m, "city_id")), "name"));
        v.addProperty("area_name", str(st.first("areas", "id", str(m, "area_id")), "name"));
        v.addProperty("star", star(comments(st, str(m, "id"), null)));
        v.addProperty("distance", distance(at, m));
        return v;
    }

    /** The merchants in the city_id and area_id the call sends ("0" or none: all). */
    static List<JsonObject> inPlace(Store st, Req req) {
        String city = req.get("city_id", "0").trim(), area = req.get("area_id", "0").trim();
        return st.find("merchants", m -> (city.equals("0") || city.equals(str(m, "city_id")))
                && (area.equals("0") || area.equals(str(m, "area_id"))));
    }

    /** Rows with a distance, nearest first. */
    static List<JsonObject> nearest(List<JsonObject> rows) {
        rows.sort(Comparator.comparingDouble(r -> str(r, "distance").isEmpty() ? Double.MAX_VALUE : r.get("distance").getAsDouble()));
        return rows;
    }

    /** The service class (a top subject: 1 beauty, 2 decoration, 3 repair, 4 modification) of a service. */
    static String classOf(Store st, JsonObject service) {
        return str(st.first("subjects", "id", str(service, "category_id")), "pid");
    }

    /** A merchant's comments, newest first; with a category, only those on it. */
    static List<JsonObject> comments(Store st, String merchantId, String category) {
        List<JsonObject> rows = st.find("comments", c -> str(c, "merchant_id").equals(merchantId)
                && (category == null || str(c, "category_id").equals(category)));
        rows.sort(Comparator.comparing((JsonObject c) -> str(c, "addtime")).reversed());
        return rows;
    }

    /** Pictures as the other version reads them: each {hs, hb} also as hd. */
    static JsonArray withHd(JsonElement pics) {
        JsonArray out = new JsonArray();
        for (JsonElement pic : pics == null ? new JsonArray() : pics.getAsJsonArray()) {
            JsonObject p = pic.getAsJsonObject().deepCopy();
            p.add("hd", p.get("hb"));
            out.add(p);
        }
        return out;
    }

    /** A comment as the other version reads it: its writer's header and nick name, star, desc and pictures. */
    static JsonObject commentView(Store st, JsonObject c) {
        JsonObject v = new JsonObject();
        JsonObject writer = st.first("members", "id", str(c, "member_id"));
        v.addProperty("header", writer == null ? "" : str(writer, "header"));
        for (String field : new String[]{"nick_name", "addtime", "star"}) {
            v.addProperty(field, str(c, field));
        }
        v.addProperty("desc", str(c, "content"));
        v.add("pics", withHd(c.get("pics")));
        return v;
    }

    /** The average star of the comments, to one decimal; 0 without comments. */
    static double star(List<JsonObject> comments) {
        double sum = 0;
        for (JsonObject c : comments) {
            sum += c.get("star").getAsDouble();
        }
        return comments.isEmpty() ? 0 : Math.round(sum / comments.size() * 10) / 10.0;
    }

    private static JsonObject favourite(Store st, JsonObject member, JsonObject merchant) {
        List<JsonObject> found = st.find("favourites", f -> f.get("member_id").equals(member.get("id"))
                && f.get("obj_id").equals(merchant.get("id")));
        return found.isEmpty() ? null : found.get(0);
    }
}
