/*
 * Part of the backend replacement (see StubServer): the car dietitian. A car is serviced every
 * 5000 km or 6 months, whichever comes first; each maintenance item (seed table maintain_items)
 * is due every so many km, a multiple of 5000. From a car's first-use date and mileage the
 * schedule marks the next service due (focus "1"); members keep records of their services.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static stubserver.MerchantApi.str;

class MaintainApi {
    static final int KM = 5000, MONTHS = 6;

    static void register(StubServer s) {
        Store st = s.store;
        s.on("/MemberDemand/maintainList", req -> st.table("maintain_items"));
        s.on("/MemberDemand/maintainSubmit", req -> {
            ownCar(st, req);
            Calendar start = Calendar.getInstance(), now = Calendar.getInstance();
            start.setTime(date(req.need("start")));
            int months = (now.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - start.get(Calendar.MONTH);
            int focus = Math.max(months / MONTHS, km(req) / KM) + 1;
            JsonArray list = new JsonArray();
            for (int n = 1; n <= focus + 2; n++) {
                JsonObject cycle = new JsonObject();
                cycle.addProperty("month", String.valueOf(n * MONTHS));
                cycle.addProperty("km", String.valueOf(n * KM));
                cycle.addProperty("focus", n == focus ? "1" : "0");
                JsonArray desc = new JsonArray();
                for (JsonObject item : st.table("maintain_items")) {
                    if (n * KM % item.get("km").getAsInt() == 0) {
                        desc.add(item);
                    }
                }
                cycle.add("desc", desc);
                list.add(cycle);
            }
            return Collections.singletonMap("list", list);
        });
        s.on("/MemberDemand/addMyCarMaintain", req -> {
            JsonObject record = new JsonObject();
            record.add("cart_id", ownCar(st, req).get("id"));
            record.addProperty("addtime", req.need("time"));
            record.addProperty("km", String.valueOf(km(req)));
            JsonArray child = new JsonArray();
            for (String id : req.need("category_ids").split(",")) {
                JsonObject item = st.need("maintain_items", id.trim(), "保养项目不存在");
                child.add(item);
            }
            record.add("child", child);
            st.insert("maintain_records", record);
            return "";
        });
        s.on("/MemberDemand/getCarMaintain", req -> {
            String car = str(ownCar(st, req), "id");
            List<JsonObject> records = new ArrayList<>(st.find("maintain_records", r -> str(r, "cart_id").equals(car)));
            Collections.reverse(records);
            return records;
        });
    }

    private static JsonObject ownCar(Store st, Req req) throws StubServer.Fail {
        JsonObject car = st.first("cars", "id", req.need("cart_id"));
        if (car == null || !str(car, "member_id").equals(str(req.member(), "id"))) {
            throw new StubServer.Fail(1, "车辆不存在");
        }
        return car;
    }

    private static int km(Req req) throws StubServer.Fail {
        try {
            return Integer.parseInt(req.need("km").trim());
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(1, "里程无效");
        }
    }

    /** A date as the app writes it: 2015-03-01, 2015年3月1日 or Mar 1, 2015. */
    private static java.util.Date date(String text) throws StubServer.Fail {
        for (String pattern : new String[]{"yyyy-MM-dd", "yyyy年M月d日", "MMM d, yyyy"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
            } catch (ParseException e) {
                // the next form
            }
        }
        throw new StubServer.Fail(1, "日期无效");
    }
}
