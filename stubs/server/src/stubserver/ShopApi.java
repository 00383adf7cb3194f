/*
 * Part of the backend replacement (see StubServer): the shop lists, orders made from cart items,
 * payment and coupons. Prices are yuan, except get_pay_order's real_price and reduce_price and
 * the coupons' amounts, which are fen. The seed's coupon rules are handed out to each member
 * once. The unified order only records a WeChat prepay attempt (NOTPAY): no order is ever paid
 * through WeChat here; cash, card and member card (order_pay) pay an order awaiting payment.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;

import static stubserver.MerchantApi.str;

class ShopApi {
    /** The seed's shop category of car washing. */
    private static final String WASH = "1";

    static void register(StubServer s) {
        Store st = s.store;
        s.on("/Shop/car_wash_list", req -> shopList(st, req, sv -> WASH.equals(str(sv, "shop_cat"))));
        s.on("/Shop/car_server_list", req -> {
            String cat = req.get("category_id", "0");
            return shopList(st, req, sv -> cat.equals("0") || cat.equals(str(sv, "shop_cat")));
        });
        s.on("/Shop/shop_order", req -> {
            JsonObject member = req.member();
            JsonObject merchant = null;
            JsonArray items = new JsonArray();
            double total = 0;
            for (String id : req.need("server_id").split(",")) {
                JsonObject sv = st.first("services", "id", id.trim());
                if (sv == null || merchant != null && !merchant.get("id").equals(sv.get("merchant_id"))) {
                    throw new StubServer.Fail(1, "服务不存在或不属于同一商家");
                }
                merchant = MerchantApi.merchant(st, str(sv, "merchant_id"));
                items.add(item(sv));
                total += sv.get("price").getAsDouble();
            }
            JsonObject order = OrderApi.newOrder(st, member, merchant, "0", "4", items, total);
            return Collections.singletonMap("order_no", str(order, "order_no"));
        });
        s.on("/MemberOrder/get_pay_order", req -> {
            JsonObject order = OrderApi.ownOrder(st, req);
            JsonObject pay = new JsonObject();
            for (String field : new String[]{"order_no", "merchant_name", "service_name", "coupon_id", "reduce_price"}) {
                pay.add(field, order.get(field));
            }
            pay.add("list", offered(order.getAsJsonArray("list")));
            pay.addProperty("real_price", fen(order.get("real_price").getAsDouble()));
            return pay;
        });
        s.on("/MemberOrder/order_pay", req -> {
            JsonObject order = awaitingPayment(st, req);
            String type = req.need("pay_type");
            if (!Arrays.asList("2", "3", "4").contains(type)) {
                throw new StubServer.Fail(1, "不支持的支付方式");
            }
            release(st, order);
            order.addProperty("pay_type", type);
            order.addProperty("pay_time", MerchantApi.now());
            order.addProperty("status", "1");
            order.addProperty("member_comment", "0");
            return "";
        });
        s.on("/MemberCoupon/my_coupon", req -> {
            List<JsonObject> coupons = coupons(st, req.member());
            Collections.reverse(coupons);
            return MerchantApi.list(coupons, req, 10);
        });
        s.on("/MemberCoupon/my_available_coupon", req -> available(st, req.member(), OrderApi.ownOrder(st, req)));
        s.on("/MemberCoupon/use_coupon", req -> {
            JsonObject order = awaitingPayment(st, req);
            String id = req.get("coupon_id", "");
            JsonObject coupon = null;
            for (JsonObject c : available(st, req.member(), order)) {
                if (str(c, "id").equals(id)) {
                    coupon = c;
                }
            }
            if (!id.isEmpty() && coupon == null) {
                throw new StubServer.Fail(1, "优惠券不可用");
            }
            release(st, order);
            if (coupon != null) {
                coupon.add("order_no", order.get("order_no"));
                order.add("coupon_id", coupon.get("id"));
                order.add("reduce_price", coupon.get("reduce_price"));
            }
            return "";
        });
        s.on("/MemberCoupon/cancel_coupon", req -> {
            release(st, OrderApi.ownOrder(st, req));
            return "";
        });
        s.on("/WeixinPay/unifiedOrder", req -> {
            JsonObject reply = new JsonObject();
            JsonObject order;
            try {
                order = awaitingPayment(st, req);
            } catch (StubServer.Fail f) {
                if (f.code == 2) {
                    throw f;
                }
                reply.addProperty("code", 1);
                reply.addProperty("msg", f.getMessage());
                reply.addProperty("return_code", "FAIL");
                reply.addProperty("return_msg", f.getMessage());
                return new StubServer.Raw(reply);
            }
            JsonObject prepay = new JsonObject();
            prepay.add("order_no", order.get("order_no"));
            prepay.addProperty("out_trade_no", str(order, "order_no") + "_" + (st.find("wx_prepays", p -> p.get("order_no").equals(order.get("order_no"))).size() + 1));
            prepay.addProperty("prepay_id", "stub_" + UUID.randomUUID().toString().replace("-", ""));
            prepay.addProperty("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            prepay.addProperty("total_fee", Math.max(1, fen(order.get("real_price").getAsDouble()) - order.get("reduce_price").getAsLong()));
            prepay.addProperty("trade_state", "NOTPAY");
            st.table("wx_prepays").add(prepay);
            reply.addProperty("code", 0);
            reply.addProperty("msg", "");
            reply.addProperty("return_code", "SUCCESS");
            reply.addProperty("return_msg", "OK");
            reply.addProperty("appid", "YOUR_WECHAT_APP_ID");
            reply.addProperty("mch_id", "YOUR_MCH_ID");
            reply.add("nonce_str", prepay.get("nonce_str"));
            reply.add("prepay_id", prepay.get("prepay_id"));
            reply.addProperty("trade_type", "APP");
            return new StubServer.Raw(reply);
        });
    }

    /** Merchants of the city and area with their services that pass the filter, nearest first. */
    private static Object shopList(Store st, Req req, Predicate<JsonObject> filter) {
        double[] at = MerchantApi.point(st, req);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : MerchantApi.inPlace(st, req)) {
            JsonArray child = new JsonArray();
            for (JsonObject sv : st.find("services", sv -> sv.get("merchant_id").equals(m.get("id")) && filter.test(sv))) {
                JsonObject item = new JsonObject();
                item.add("server_id", sv.get("id"));
                item.add("name", sv.get("name"));
                item.add("intro", sv.get("intro"));
                item.add("price", sv.get("price"));
                child.add(item);
            }
            if (child.size() > 0) {
                JsonObject v = MerchantApi.view(st, m, at);
                v.add("child", child);
                rows.add(v);
            }
        }
        return MerchantApi.list(MerchantApi.nearest(rows), req, 10);
    }

    /** A service as an order's item: its subject as id, the service as server_id, name, minutes and price. */
    static JsonObject item(JsonObject sv) {
        JsonObject item = new JsonObject();
        item.add("id", sv.get("category_id"));
        item.add("server_id", sv.get("id"));
        item.add("name", sv.get("name"));
        item.addProperty("time", str(sv, "timeout"));
        item.addProperty("price", yuan(sv.get("price").getAsDouble()));
        return item;
    }

    /** A yuan amount as a number written without trailing zeros (210, 35.5). */
    static BigDecimal money(double price) {
        BigDecimal m = new BigDecimal(String.valueOf(price)).stripTrailingZeros();
        return m.scale() < 0 ? m.setScale(0) : m;
    }

    /** The items of an order or quote that the merchant offers (price not "-1"). */
    static JsonArray offered(JsonArray list) {
        JsonArray items = new JsonArray();
        for (JsonElement item : list) {
            if (!str(item.getAsJsonObject(), "price").equals("-1")) {
                items.add(item);
            }
        }
        return items;
    }

    static String yuan(double price) {
        return money(price).toPlainString();
    }

    static long fen(double yuan) {
        return Math.round(yuan * 100);
    }

    private static JsonObject awaitingPayment(Store st, Req req) throws StubServer.Fail {
        JsonObject order = OrderApi.ownOrder(st, req);
        if (!str(order, "status").equals("4")) {
            throw new StubServer.Fail(1, "订单不是待付款状态");
        }
        return order;
    }

    /** Unbinds the coupon bound to the order, if any. */
    private static void release(Store st, JsonObject order) {
        for (JsonObject c : st.find("coupons", c -> c.get("order_no").equals(order.get("order_no")))) {
            c.addProperty("order_no", "");
        }
        order.addProperty("coupon_id", "0");
        order.addProperty("reduce_price", 0);
    }

    /** The member's coupons: one of each seeded rule, handed out on first ask; past expire_time unused ones turn "2". */
    private static List<JsonObject> coupons(Store st, JsonObject member) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (JsonObject rule : st.table("coupon_rules")) {
            if (st.find("coupons", c -> c.get("member_id").equals(member.get("id")) && c.get("rule_id").equals(rule.get("id"))).isEmpty()) {
                JsonObject c = rule.deepCopy();
                c.remove("id");
                c.add("rule_id", rule.get("id"));
                c.add("member_id", member.get("id"));
                c.addProperty("status", "0");
                c.addProperty("order_no", "");
                st.insert("coupons", c);
            }
        }
        List<JsonObject> mine = st.find("coupons", c -> c.get("member_id").equals(member.get("id")));
        for (JsonObject c : mine) {
            if (str(c, "status").equals("0") && str(c, "expire_time").compareTo(today) < 0) {
                c.addProperty("status", "2");
            }
        }
        return mine;
    }

    /**
     * The member's coupons the order can take, best first: unused, begun, not bound to another
     * order, reach_price within the order's price, and for the order's merchant and one of its
     * service classes where the coupon names one.
     */
    private static List<JsonObject> available(Store st, JsonObject member, JsonObject order) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        long price = fen(order.get("real_price").getAsDouble());
        List<String> classes = new ArrayList<>();
        for (JsonElement item : offered(order.getAsJsonArray("list"))) {
            classes.add(str(st.first("subjects", "id", str(item.getAsJsonObject(), "id")), "pid"));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : coupons(st, member)) {
            if (str(c, "status").equals("0") && str(c, "begin_time").compareTo(today) <= 0
                    && (str(c, "order_no").isEmpty() || c.get("order_no").equals(order.get("order_no")))
                    && c.get("reach_price").getAsLong() <= price
                    && (str(c, "assign_merchant_id").isEmpty() || c.get("assign_merchant_id").equals(order.get("merchant_id")))
                    && (str(c, "assign_category_id").isEmpty() || classes.contains(str(c, "assign_category_id")))) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject c) -> c.get("reduce_price").getAsLong()).reversed());
        return found;
    }
}
