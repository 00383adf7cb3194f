/*
 * Part of the backend replacement (see StubServer): the member's orders, their comments and the
 * honesty record computed from them. Order status as the screens read it: "0" booked, "4"
 * awaiting payment, "1" paid (or, booked by the other version, confirmed done by the member), "2"
 * cancelled or failed (failed "1": the member did not come).
 * type "0" is a shop order from the cart, "1" an order from a demand's chosen quote. The merchant
 * side (its own account, see MerchantApi) confirms the price of a booked order or closes it as
 * a no-show.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.MerchantApi.str;

class OrderApi {
    static void register(StubServer s) {
        Store st = s.store;
        // The other version's tabs: type 1 the completed orders, 2 the failed ones, as status "2"
        // when the member did not come and "3" when cancelled.
        s.on("/MemberOrder/order_list", req -> {
            String type = req.get("type", "1");
            boolean other = req.otherVersion();
            Predicate<JsonObject> kind = type.equals("0") ? o -> str(o, "status").matches("[04]")
                    : type.equals("2") ? o -> other ? str(o, "status").equals("2") : str(o, "failed").equals("1")
                    : o -> !other || str(o, "status").equals("1");
            List<JsonObject> rows = views(st, req, kind);
            for (JsonObject v : rows) {
                if (other && str(v, "status").equals("2")) {
                    v.addProperty("status", str(v, "failed").equals("1") ? "2" : "3");
                }
            }
            return MerchantApi.list(rows, req, 10);
        });
        // With the other version's fields: cart_model, each item's is_server, pictures with hd, the
        // member's comment (member_comment_info) and the merchant's ("" without one, never null).
        s.on("/MemberOrder/get_order", req -> {
            JsonObject v = view(ownOrder(st, req), MerchantApi.point(st, req));
            v.add("cart_model", v.get("cart"));
            for (JsonElement item : v.getAsJsonArray("list")) {
                item.getAsJsonObject().addProperty("is_server", str(item.getAsJsonObject(), "price").equals("-1") ? 0 : 1);
            }
            v.add("pics", MerchantApi.withHd(v.get("pics")));
            List<JsonObject> comments = st.find("comments", c -> str(c, "order_no").equals(str(v, "order_no")));
            v.addProperty("member_comment_info", "");
            if (!comments.isEmpty()) {
                JsonObject info = MerchantApi.commentView(st, comments.get(0));
                for (String rating : new String[]{"service_attitude", "service_quality", "merchant_setting"}) {
                    info.addProperty(rating, String.valueOf(MerchantApi.star(comments)));
                }
                v.add("member_comment_info", info);
            }
            v.addProperty("merchant_comment_info", "");
            return v;
        });
        // The other version's booking at a merchant: its services for the member's car at a time.
        s.on("/MemberOrder/submit_order", req -> {
            JsonObject member = req.member();
            JsonObject merchant = MerchantApi.merchant(st, req.need("merchant_id"));
            JsonObject car = st.first("cars", "id", req.need("cart_id"));
            if (car == null || !str(car, "member_id").equals(str(member, "id"))) {
                throw new StubServer.Fail(1, "车辆不存在");
            }
            JsonArray items = new JsonArray();
            double total = 0;
            for (String id : req.need("service_ids").split(",")) {
                JsonObject sv = st.first("services", "id", id.trim());
                if (sv == null || !sv.get("merchant_id").equals(merchant.get("id"))) {
                    throw new StubServer.Fail(1, "服务不存在或不属于该商家");
                }
                items.add(ShopApi.item(sv));
                total += sv.get("price").getAsDouble();
            }
            JsonObject order = newOrder(st, member, merchant, "0", "0", items, total);
            order.addProperty("reach_time", req.need("reach_time"));
            order.addProperty("member_remark", req.get("remark", ""));
            car = CarApi.view(st, car);
            order.addProperty("cart", (str(car, "car_brand") + " " + str(car, "car_model")).trim());
            return "";
        });
        // The member confirms that a booked service is done: the order is complete, to be commented.
        s.on("/MemberOrder/confirm_order", req -> {
            inStatus(ownOrder(st, req), "0").addProperty("status", "1");
            return "";
        });
        s.on("/MemberOrder/cancelOrder", req -> {
            JsonObject order = inStatus(ownOrder(st, req), "0");
            order.addProperty("status", "2");
            order.addProperty("cancel_reason", req.get("cancel_reason", ""));
            return "";
        });
        s.on("/MemberOrder/delOrder", req -> {
            JsonObject order = ownOrder(st, req);
            if (!str(order, "status").matches("[12]")) {
                throw new StubServer.Fail(1, "只能删除已完成或已取消的订单");
            }
            order.addProperty("deleted", "1");
            return "";
        });
        // One comment per rated subject of a paid order; the merchant's comment lists show them.
        s.on("/MemberComment/comment", req -> {
            JsonObject order = inStatus(ownOrder(st, req), "1");
            String[] categories = req.get("category_ids", "").split(",");
            String[] stars = req.get("star_ids", "").split(",");
            if (str(order, "member_comment").equals("1")) {
                throw new StubServer.Fail(1, "订单已评价");
            }
            if (categories[0].isEmpty() || categories.length != stars.length) {
                throw new StubServer.Fail(1, "请为每个项目评分");
            }
            List<JsonObject> comments = new ArrayList<>();
            for (int i = 0; i < categories.length; i++) {
                JsonObject item = item(order, categories[i].trim());
                JsonObject c = new JsonObject();
                c.add("merchant_id", order.get("merchant_id"));
                c.add("category_id", item.get("id"));
                c.add("name", item.get("name"));
                c.add("order_no", order.get("order_no"));
                c.add("member_id", order.get("member_id"));
                c.add("nick_name", req.member().get("name"));
                c.addProperty("content", req.get("content", ""));
                try {
                    c.addProperty("star", String.valueOf(Math.min(5, Math.max(0, Double.parseDouble(stars[i].trim())))));
                } catch (NumberFormatException e) {
                    throw new StubServer.Fail(1, "评分无效");
                }
                c.addProperty("addtime", MerchantApi.now());
                c.add("pics", new JsonArray());
                comments.add(c);
            }
            for (JsonObject c : comments) {
                st.insert("comments", c);
            }
            order.addProperty("member_comment", "1");
            return "";
        });
        // success: paid orders; failed: orders closed because the member did not come.
        s.on("/Member/honestyRecord", req -> {
            String memberId = str(req.member(), "id");
            int success = st.find("orders", o -> str(o, "member_id").equals(memberId) && str(o, "status").equals("1")).size();
            int failed = st.find("orders", o -> str(o, "member_id").equals(memberId) && str(o, "failed").equals("1")).size();
            Map<String, Object> reply = MerchantApi.list(views(st, req, o -> str(o, "status").equals("1")
                    || str(o, "failed").equals("1")), req, 10);
            reply.put("success", String.valueOf(success));
            reply.put("failed", String.valueOf(failed));
            reply.put("honesty", String.valueOf(success + failed == 0 ? 100 : Math.round(success * 100.0 / (success + failed))));
            return reply;
        });
        s.on("/MerOrder/confirm_order", req -> {
            JsonObject order = inStatus(merchantOrder(st, req), "0");
            double price;
            try {
                price = Double.parseDouble(req.need("real_price").trim());
            } catch (NumberFormatException e) {
                price = -1;
            }
            if (price <= 0) {
                throw new StubServer.Fail(1, "实际价格无效");
            }
            order.addProperty("real_price", ShopApi.money(price));
            order.addProperty("status", "4");
            return "";
        });
        s.on("/MerOrder/confirm_user_failed", req -> {
            JsonObject order = inStatus(merchantOrder(st, req), "0");
            order.addProperty("status", "2");
            order.addProperty("failed", "1");
            return "";
        });
    }

    /** A new order of the member at the merchant, with its items ({id: subject, name, time, price}). */
    static JsonObject newOrder(Store st, JsonObject member, JsonObject merchant, String type, String status,
                               JsonArray items, double total) {
        JsonObject m = MerchantApi.view(st, merchant, null);
        JsonObject o = new JsonObject();
        o.add("member_id", member.get("id"));
        o.addProperty("type", type);
        o.addProperty("status", status);
        for (String field : new String[]{"merchant_id", "merchant_name", "header", "tel", "system_user_id", "address",
                "city_name", "area_name", "longitude", "latitude"}) {
            o.add(field, m.get(field));
        }
        List<String> names = new ArrayList<>();
        int minutes = 0;
        for (JsonElement e : ShopApi.offered(items)) {
            names.add(str(e.getAsJsonObject(), "name"));
            minutes += e.getAsJsonObject().get("time").getAsInt();
        }
        o.add("list", items);
        o.addProperty("service_name", String.join("、", names));
        o.addProperty("total_price", ShopApi.money(total));
        o.addProperty("total_time", String.valueOf(minutes));
        o.addProperty("real_price", ShopApi.money(total));
        o.add("gift", new JsonArray());
        o.addProperty("gift_count", 0);
        o.addProperty("coupon_id", "0");
        o.addProperty("reduce_price", 0);
        for (String field : new String[]{"pay_type", "member_remark", "merchant_remark", "demand_id", "reach_time", "cart"}) {
            o.addProperty(field, "");
        }
        o.add("pics", new JsonArray());
        o.addProperty("voice_second", "0");
        o.addProperty("member_comment", "0");
        o.addProperty("failed", "0");
        o.addProperty("deleted", "0");
        o.addProperty("addtime", MerchantApi.now());
        st.insert("orders", o);
        o.addProperty("order_no", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + str(o, "id"));
        return o;
    }

    /** The calling member's order named by order_no (not deleted). */
    static JsonObject ownOrder(Store st, Req req) throws StubServer.Fail {
        String memberId = str(req.member(), "id");
        JsonObject order = st.first("orders", "order_no", req.need("order_no"));
        if (order == null || !str(order, "member_id").equals(memberId) || str(order, "deleted").equals("1")) {
            throw new StubServer.Fail(1, "订单不存在");
        }
        return order;
    }

    private static JsonObject merchantOrder(Store st, Req req) throws StubServer.Fail {
        JsonObject merchant = MerchantApi.ownMerchant(st, req);
        JsonObject order = st.first("orders", "order_no", req.need("order_no"));
        if (order == null || !order.get("merchant_id").equals(merchant.get("id"))) {
            throw new StubServer.Fail(1, "订单不存在");
        }
        return order;
    }

    private static JsonObject inStatus(JsonObject order, String status) throws StubServer.Fail {
        if (!str(order, "status").equals(status)) {
            throw new StubServer.Fail(1, "订单状态不允许此操作");
        }
        return order;
    }

    private static JsonObject item(JsonObject order, String id) throws StubServer.Fail {
        for (JsonElement e : ShopApi.offered(order.getAsJsonArray("list"))) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Fail(1, "订单中没有此项目");
    }

    /** The calling member's orders that are not deleted and pass the filter, newest first. */
    private static List<JsonObject> views(Store st, Req req, Predicate<JsonObject> filter) throws StubServer.Fail {
        String memberId = str(req.member(), "id");
        double[] at = MerchantApi.point(st, req);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : st.find("orders", o -> str(o, "member_id").equals(memberId) && !str(o, "deleted").equals("1") && filter.test(o))) {
            rows.add(view(o, at));
        }
        Collections.reverse(rows);
        return rows;
    }

    /** An order as the app reads it: with the distance to the merchant and the price after the coupon (yuan). */
    private static JsonObject view(JsonObject order, double[] at) {
        JsonObject v = order.deepCopy();
        v.addProperty("distance", MerchantApi.distance(at, order));
        v.addProperty("last_price", ShopApi.money(Math.max(0, order.get("real_price").getAsDouble() - order.get("reduce_price").getAsDouble() / 100)));
        return v;
    }
}
