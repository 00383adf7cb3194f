/*
 * Part of the backend replacement (see StubServer): the member's demands (subjects wanted for a
 * car at a time and place, with text, photos and voice) and the merchants' quotes for them.
 * demand_status as the screens read it: "0" open, "1" a quote chosen (an order is made), "2"
 * cancelled. A member has at most one open demand. Quotes come from the merchant side: a
 * merchant's own account (see MerchantApi) posts /MerDemand/merchant_offer_price, and the
 * demand's member gets a push with the quote count.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.MerchantApi.str;

class DemandApi {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("/MemberDemand/merServiceSelectList", req -> {
            if (!req.otherVersion()) {
                return Collections.singletonMap("list", st.table("subjects"));
            }
            JsonArray classes = new JsonArray(); // the other version reads [{name, child: [{id, name}]}]
            for (JsonObject top : st.find("subjects", c -> str(c, "pid").equals("0"))) {
                JsonArray child = new JsonArray();
                for (JsonObject item : st.find("subjects", c -> c.get("pid").equals(top.get("id")))) {
                    child.add(item);
                }
                JsonObject row = top.deepCopy();
                row.add("child", child);
                classes.add(row);
            }
            return classes;
        });
        s.on("/MemberDemand/add_demand", req -> {
            JsonObject member = req.member();
            if (open(st, member) != null) {
                throw new StubServer.Fail(1, "您还有未完成的需求");
            }
            JsonObject d = new JsonObject();
            d.add("member_id", member.get("id"));
            List<String> ids = new ArrayList<>();
            for (String id : req.need("category_ids").split(",")) {
                JsonObject subject = st.first("subjects", "id", id.trim());
                if (subject == null || str(subject, "pid").equals("0")) {
                    throw new StubServer.Fail(1, "服务项目不存在");
                }
                ids.add(id.trim());
            }
            d.addProperty("category_ids", String.join(",", ids));
            JsonObject car = st.first("cars", "id", req.need("cart_id"));
            if (car == null || !str(car, "member_id").equals(str(member, "id"))) {
                throw new StubServer.Fail(1, "车辆不存在");
            }
            d.add("cart_id", car.get("id"));
            car = CarApi.view(st, car);
            for (String field : new String[]{"car_brand", "car_model", "view_name", "brand_name"}) {
                d.addProperty(field, str(car, field));
            }
            d.addProperty("brand_icon", str(car, "icon"));
            d.addProperty("reach_time", req.need("reach_time"));
            d.addProperty("description", req.get("desc", ""));
            try {
                d.addProperty("longitude", Double.parseDouble(req.need("longitude").trim()));
                d.addProperty("latitude", Double.parseDouble(req.need("latitude").trim()));
            } catch (NumberFormatException e) {
                throw new StubServer.Fail(1, "位置无效");
            }
            MerchantApi.point(st, req);
            byte[] voice = null;
            if (!req.get("voice", "").isEmpty()) {
                try {
                    voice = Base64.getMimeDecoder().decode(req.get("voice"));
                } catch (IllegalArgumentException e) {
                    throw new StubServer.Fail(1, "语音无效");
                }
            }
            d.addProperty("voice_second", voice == null ? "0" : String.valueOf(req.getInt("voice_second", 0)));
            JsonArray pics = new JsonArray();
            for (int i = 0; i < 8; i++) {
                Req.Upload file = req.files.get(i + "file");
                if (file != null) {
                    try {
                        String url = st.saveUpload(file);
                        JsonObject pic = new JsonObject();
                        pic.addProperty("hs", url);
                        pic.addProperty("hd", url);
                        pic.addProperty("hb", url);
                        pics.add(pic);
                    } catch (IOException e) {
                        throw new StubServer.Fail(1, "图片保存失败");
                    }
                }
            }
            d.add("pics", pics);
            d.addProperty("addtime", MerchantApi.now());
            d.addProperty("demand_status", "0");
            st.insert("demands", d);
            if (voice != null) {
                JsonObject v = new JsonObject();
                v.add("demand_id", d.get("id"));
                v.addProperty("voice", Base64.getEncoder().encodeToString(voice));
                st.table("voices").add(v);
            }
            return "";
        });
        s.on("/MemberDemand/demand_list", req -> {
            MerchantApi.point(st, req);
            String memberId = str(req.member(), "id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : st.find("demands", d -> str(d, "member_id").equals(memberId))) {
                rows.add(summary(st, d));
            }
            Collections.reverse(rows);
            return MerchantApi.list(rows, req, 10);
        });
        s.on("/MemberDemand/demand_unique", req -> {
            JsonObject d = open(st, req.member());
            Map<String, Object> reply = new HashMap<>();
            reply.put("isset", d == null ? "0" : "1");
            if (d != null) {
                reply.put("list", Collections.singletonList(summary(st, d)));
            }
            return reply;
        });
        s.on("/MemberDemand/get_demand_info", req -> {
            JsonObject d = own(st, req, "id");
            JsonObject v = new JsonObject();
            for (String field : new String[]{"id", "cart_id", "view_name", "car_brand", "car_model", "brand_name", "brand_icon",
                    "demand_status", "description", "pics", "voice_second", "reach_time"}) {
                v.add(field, d.get(field));
            }
            JsonArray list = new JsonArray();
            for (String id : str(d, "category_ids").split(",")) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.add("name", st.first("subjects", "id", id).get("name"));
                list.add(item);
            }
            v.add("list", list);
            return v;
        });
        // Without merchant_id (the other version's demand without quotes): the demand alone.
        s.on("/MemberDemand/get_demand", req -> {
            JsonObject d = own(st, req, "id");
            JsonObject v = new JsonObject();
            for (String field : new String[]{"id", "demand_status", "description", "voice_second", "pics", "reach_time"}) {
                v.add(field, d.get(field));
            }
            v.addProperty("car_model", (str(d, "car_brand") + " " + str(d, "car_model")).trim());
            if (req.get("merchant_id") == null) {
                v.add("title", summary(st, d).get("title"));
                return v;
            }
            JsonObject q = quote(st, d, req.need("merchant_id"));
            for (String field : new String[]{"list", "gift", "remark", "total_price", "total_time"}) {
                v.add(field, q.get(field));
            }
            JsonObject m = MerchantApi.view(st, MerchantApi.merchant(st, str(q, "merchant_id")), point(d));
            JsonObject info = new JsonObject();
            for (String field : new String[]{"id", "merchant_name", "header", "city_name", "area_name", "address", "distance",
                    "tel", "system_user_id", "longitude", "latitude"}) {
                info.add(field, m.get(field));
            }
            v.add("merchant_info", info);
            return v;
        });
        s.on("/MemberDemand/cancel_demand", req -> {
            inStatus(own(st, req, "demand_id"), "0").addProperty("demand_status", "2");
            return "";
        });
        // Choosing a quote makes a booked order at that merchant.
        s.on("/MemberDemand/confirm_demand", req -> {
            JsonObject d = inStatus(own(st, req, "id"), "0");
            JsonObject q = quote(st, d, req.need("merchant_id"));
            JsonObject order = OrderApi.newOrder(st, req.member(), MerchantApi.merchant(st, str(q, "merchant_id")), "1", "0",
                    q.getAsJsonArray("list").deepCopy(), q.get("total_price").getAsDouble());
            order.add("gift", q.get("gift").deepCopy());
            order.addProperty("gift_count", q.getAsJsonArray("gift").size());
            order.add("merchant_remark", q.get("remark"));
            order.add("member_remark", d.get("description"));
            order.add("demand_id", d.get("id"));
            for (String field : new String[]{"voice_second", "reach_time"}) {
                order.add(field, d.get(field));
            }
            order.add("pics", d.get("pics").deepCopy());
            order.addProperty("cart", (str(d, "car_brand") + " " + str(d, "car_model")).trim());
            d.add("merchant_id", q.get("merchant_id"));
            d.addProperty("demand_status", "1");
            return "";
        });
        // The demand's voice as Base64 text; its member and the merchants that quoted may hear it.
        s.on("/MemberDemand/getVoiceSource", req -> {
            JsonObject d = st.first("demands", "id", req.need("id"));
            JsonObject member = req.member();
            JsonObject merchant = st.first("merchants", "tel", str(member, "mobile"));
            if (d == null || !str(d, "member_id").equals(str(member, "id"))
                    && (merchant == null || quotes(st, d, str(merchant, "id")).isEmpty())) {
                throw new StubServer.Fail(1, "需求不存在");
            }
            JsonObject v = st.first("voices", "demand_id", str(d, "id"));
            if (v == null) {
                throw new StubServer.Fail(1, "没有语音");
            }
            return str(v, "voice");
        });
        // A merchant's quote for an open demand: per subject a price and minutes (-1: not offered),
        // its services given free (bidding_ids) and a remark. A new quote replaces its last one.
        s.on("/MerDemand/merchant_offer_price", req -> {
            JsonObject merchant = MerchantApi.ownMerchant(st, req);
            JsonObject d = st.need("demands", req.need("id"), "需求不存在");
            inStatus(d, "0");
            String[] ids = req.need("category_ids").split(",");
            String[] prices = req.need("prices").split(",");
            String[] times = req.need("times").split(",");
            if (ids.length != prices.length || ids.length != times.length) {
                throw new StubServer.Fail(1, "报价项目与价格、工时不对应");
            }
            Map<String, String[]> offered = new HashMap<>();
            for (int i = 0; i < ids.length; i++) {
                offered.put(ids[i].trim(), new String[]{prices[i].trim(), times[i].trim()});
            }
            JsonArray list = new JsonArray();
            double total = 0;
            int minutes = 0;
            for (String id : str(d, "category_ids").split(",")) {
                String[] offer = offered.remove(id);
                if (offer == null || offer[0].equals("-1") || offer[1].equals("-1")) {
                    offer = new String[]{"-1", "-1"};
                } else {
                    try {
                        double price = Double.parseDouble(offer[0]);
                        int time = Integer.parseInt(offer[1]);
                        if (price < 0 || time < 0) {
                            throw new NumberFormatException();
                        }
                        total += price;
                        minutes += time;
                        offer = new String[]{ShopApi.yuan(price), String.valueOf(time)};
                    } catch (NumberFormatException e) {
                        throw new StubServer.Fail(1, "价格或工时无效");
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.add("name", st.first("subjects", "id", id).get("name"));
                item.addProperty("time", offer[1]);
                item.addProperty("price", offer[0]);
                list.add(item);
            }
            if (!offered.isEmpty() || ShopApi.offered(list).size() == 0) {
                throw new StubServer.Fail(1, "报价项目与需求不符");
            }
            JsonArray gift = new JsonArray();
            for (String id : req.get("bidding_ids", "").split(",")) {
                if (!id.trim().isEmpty()) {
                    JsonObject sv = st.first("services", "id", id.trim());
                    if (sv == null || !sv.get("merchant_id").equals(merchant.get("id"))) {
                        throw new StubServer.Fail(1, "赠送项目不存在");
                    }
                    JsonObject g = new JsonObject();
                    g.add("id", sv.get("id"));
                    g.add("name", sv.get("name"));
                    gift.add(g);
                }
            }
            st.table("quotes").removeAll(quotes(st, d, str(merchant, "id")));
            JsonObject q = new JsonObject();
            q.add("demand_id", d.get("id"));
            q.add("merchant_id", merchant.get("id"));
            q.add("list", list);
            q.add("gift", gift);
            q.addProperty("remark", req.get("merchant_remark", ""));
            q.addProperty("total_price", ShopApi.money(total));
            q.addProperty("total_time", String.valueOf(minutes));
            q.addProperty("addtime", MerchantApi.now());
            st.insert("quotes", q);
            // The demand's member is told by a push (JPush custom message type 2) with the quote count.
            JsonObject extra = new JsonObject();
            extra.addProperty("type", 2);
            extra.addProperty("bidCount", quotes(st, d, null).size());
            JsonObject push = new JsonObject();
            push.add("alias", st.first("members", "id", str(d, "member_id")).get("jid"));
            push.add("extra", extra);
            st.insert("pushes", push);
            return "";
        });
    }

    private static JsonObject open(Store st, JsonObject member) {
        List<JsonObject> found = st.find("demands", d -> str(d, "member_id").equals(str(member, "id"))
                && str(d, "demand_status").equals("0"));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The calling member's demand whose id comes in the named field. */
    private static JsonObject own(Store st, Req req, String field) throws StubServer.Fail {
        JsonObject d = st.first("demands", "id", req.need(field));
        if (d == null || !str(d, "member_id").equals(str(req.member(), "id"))) {
            throw new StubServer.Fail(1, "需求不存在");
        }
        return d;
    }

    private static JsonObject inStatus(JsonObject demand, String status) throws StubServer.Fail {
        if (!str(demand, "demand_status").equals(status)) {
            throw new StubServer.Fail(1, "需求状态不允许此操作");
        }
        return demand;
    }

    private static List<JsonObject> quotes(Store st, JsonObject demand, String merchantId) {
        return st.find("quotes", q -> q.get("demand_id").equals(demand.get("id"))
                && (merchantId == null || str(q, "merchant_id").equals(merchantId)));
    }

    private static JsonObject quote(Store st, JsonObject demand, String merchantId) throws StubServer.Fail {
        List<JsonObject> found = quotes(st, demand, merchantId);
        if (found.isEmpty()) {
            throw new StubServer.Fail(1, "该商家没有报价");
        }
        return found.get(0);
    }

    private static double[] point(JsonObject demand) {
        return new double[]{demand.get("latitude").getAsDouble(), demand.get("longitude").getAsDouble()};
    }

    /** A demand as the lists read it: subject names as title, and its quotes' merchants as child. */
    private static JsonObject summary(Store st, JsonObject d) {
        JsonObject v = new JsonObject();
        for (String field : new String[]{"id", "car_brand", "car_model", "addtime", "reach_time", "demand_status"}) {
            v.add(field, d.get(field));
        }
        List<String> names = new ArrayList<>();
        for (String id : str(d, "category_ids").split(",")) {
            names.add(str(st.first("subjects", "id", id), "name"));
        }
        v.addProperty("title", String.join("、", names));
        JsonArray child = new JsonArray();
        for (JsonObject q : quotes(st, d, null)) {
            JsonObject m = MerchantApi.view(st, st.first("merchants", "id", str(q, "merchant_id")), point(d));
            JsonObject c = new JsonObject();
            for (String field : new String[]{"merchant_id", "merchant_name", "header", "address", "city_name", "area_name",
                    "distance", "longitude", "latitude"}) {
                c.add(field, m.get(field));
            }
            c.addProperty("total_price", ShopApi.yuan(q.get("total_price").getAsDouble()));
            c.add("total_time", q.get("total_time"));
            child.add(c);
        }
        v.addProperty("child_count", String.valueOf(child.size()));
        v.addProperty("is_bidding", child.size() > 0 ? "1" : "0");
        v.add("child", child);
        return v;
    }
}
