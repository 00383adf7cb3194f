/* Part of the backend replacement (see StubServer): cities, areas, shop categories and service classes. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;

class CoreApi {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("/City/support_city", req -> st.table("cities"));
        s.on("/City/city_list", req -> Collections.singletonMap("list",
                st.find("areas", a -> a.get("pid").getAsString().equals(req.get("pid")))));
        s.on("/Shop/get_shop_category", req -> st.table("shop_categories"));
        // The other version's service classes, each with its items after a row for the whole class.
        s.on("/Category/category_list", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject top : st.find("subjects", c -> c.get("pid").getAsString().equals("0"))) {
                JsonArray items = new JsonArray();
                JsonObject all = new JsonObject();
                all.add("id", top.get("id"));
                all.addProperty("name", "全部");
                items.add(all);
                for (JsonObject item : st.find("subjects", c -> c.get("pid").equals(top.get("id")))) {
                    items.add(item);
                }
                JsonObject row = top.deepCopy();
                row.add("subItemList", items);
                list.add(row);
            }
            return Collections.singletonMap("list", list);
        });
    }
}
