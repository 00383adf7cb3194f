/* Part of the backend replacement (see StubServer): cities, areas and shop categories. */
package stubserver;

import java.util.Collections;

class CoreApi {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("/City/support_city", req -> st.table("cities"));
        s.on("/City/city_list", req -> Collections.singletonMap("list",
                st.find("areas", a -> a.get("pid").getAsString().equals(req.get("pid")))));
        s.on("/Shop/get_shop_category", req -> st.table("shop_categories"));
    }
}
