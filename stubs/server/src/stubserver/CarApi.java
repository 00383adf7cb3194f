/*
 * Part of the backend replacement (see StubServer): car brands, series and models (one table,
 * each row's pid naming its parent, 0 for a brand) and the members' cars. A member's first car
 * is the default; exactly one of a member's cars is the default while it has any.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CarApi {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("/CartBrand/brand_list", req -> {
            String pid = req.get("pid", "0");
            List<JsonObject> rows = st.find("brands", b -> b.get("pid").getAsString().equals(pid));
            if (pid.equals("0")) {
                rows.sort(Comparator.comparing(b -> b.get("fletter").getAsString()));
            }
            return Collections.singletonMap("list", rows);
        });
        s.on("/Cart/myCar", req -> {
            String memberId = req.member().get("id").getAsString();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject car : cars(st, memberId)) {
                list.add(view(st, car));
            }
            return Collections.singletonMap("list", list);
        });
        s.on("/Cart/getCar", req -> view(st, ownCar(st, req)));
        s.on("/Cart/getDefaultCar", req -> {
            JsonObject car = defaultCar(st, req.member().get("id").getAsString());
            return car == null ? "" : car;
        });
        s.on("/Cart/addCar", req -> {
            String memberId = req.member().get("id").getAsString();
            JsonObject car = new JsonObject();
            car.addProperty("member_id", memberId);
            setModel(st, req, car);
            car.addProperty("car_number", req.get("car_numbers", req.get("car_number", "")));
            for (String field : new String[]{"frame_number", "engine_number", "carttime"}) {
                car.addProperty(field, req.get(field, ""));
            }
            car.addProperty("default_cart", cars(st, memberId).isEmpty() ? "1" : "0");
            st.insert("cars", car);
            return view(st, car);
        });
        s.on("/Cart/modCar", req -> {
            JsonObject car = ownCar(st, req);
            setModel(st, req, car);
            car.addProperty("car_number", req.get("car_number", ""));
            car.addProperty("frame_number", req.get("frame_number", ""));
            for (String field : new String[]{"engine_number", "carttime"}) {
                if (req.get(field) != null) { // the program's screen sends neither
                    car.addProperty(field, req.get(field));
                }
            }
            return "";
        });
        s.on("/Cart/setDefaultCar", req -> {
            JsonObject chosen = ownCar(st, req);
            for (JsonObject car : cars(st, chosen.get("member_id").getAsString())) {
                car.addProperty("default_cart", car == chosen ? "1" : "0");
            }
            return "";
        });
        s.on("/Cart/delCar", req -> {
            JsonObject car = ownCar(st, req);
            st.table("cars").remove(car);
            List<JsonObject> left = cars(st, car.get("member_id").getAsString());
            if (car.get("default_cart").getAsString().equals("1") && !left.isEmpty()) {
                left.get(0).addProperty("default_cart", "1");
            }
            return "";
        });
    }

    /** The member's default car as the app reads it, or null when the member has no car. */
    static JsonObject defaultCar(Store st, String memberId) {
        for (JsonObject car : cars(st, memberId)) {
            if (car.get("default_cart").getAsString().equals("1")) {
                return view(st, car);
            }
        }
        return null;
    }

    private static List<JsonObject> cars(Store st, String memberId) {
        return st.find("cars", c -> c.get("member_id").getAsString().equals(memberId));
    }

    private static JsonObject ownCar(Store st, Req req) throws StubServer.Fail {
        String memberId = req.member().get("id").getAsString();
        JsonObject car = st.first("cars", "id", req.need("car_id"));
        if (car == null || !car.get("member_id").getAsString().equals(memberId)) {
            throw new StubServer.Fail(1, "车辆不存在");
        }
        return car;
    }

    /** Sets brand_id, carsview_id and model_id from the request: a model of a series of a brand. */
    private static void setModel(Store st, Req req, JsonObject car) throws StubServer.Fail {
        JsonObject brand = st.first("brands", "id", req.need("brand_id"));
        JsonObject series = st.first("brands", "id", req.need("carsview_id"));
        JsonObject model = st.first("brands", "id", req.need("model_id"));
        if (brand == null || series == null || model == null || !brand.get("pid").getAsString().equals("0")
                || !series.get("pid").getAsString().equals(brand.get("id").getAsString())
                || !model.get("pid").getAsString().equals(series.get("id").getAsString())) {
            throw new StubServer.Fail(1, "车型不存在");
        }
        car.addProperty("brand_id", brand.get("id").getAsString());
        car.addProperty("carsview_id", series.get("id").getAsString());
        car.addProperty("model_id", model.get("id").getAsString());
    }

    /** A car row with the names and icon of its brand, series and model, as the app reads it. */
    static JsonObject view(Store st, JsonObject car) {
        JsonObject v = car.deepCopy();
        JsonObject brand = st.first("brands", "id", car.get("brand_id").getAsString());
        String series = st.first("brands", "id", car.get("carsview_id").getAsString()).get("name").getAsString();
        String model = st.first("brands", "id", car.get("model_id").getAsString()).get("name").getAsString();
        v.addProperty("car_id", car.get("id").getAsString());
        v.addProperty("icon", brand.get("icon").getAsString());
        v.addProperty("brand_name", brand.get("name").getAsString());
        v.addProperty("view_name", series);
        v.addProperty("model_name", model);
        v.addProperty("car_brand", brand.get("name").getAsString());
        v.addProperty("car_model", series + " " + model);
        v.addProperty("cart_model", series + " " + model);
        return v;
    }
}
