// Plain stand-in: the backend paths of the start and home screens.
package com.lanviren.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lanviren.stub.State.obj;

final class HomeApi {
    /** Orders still in service (Order entity: 1-6 running, 11 reassigning). */
    static final List<Integer> SERVING = Arrays.asList(1, 2, 3, 4, 5, 6, 11);

    static void register(StubServer s) {
        s.seed(st -> {
            st.version = obj("id", "1", "version", "3.0.1", "mandatory", 0, "url", "http://127.0.0.1/app.apk", "content", "");
            st.cities.get(0).addProperty("lat", 24.3264);
            st.cities.get(0).addProperty("lon", 109.4281);
            st.cities.add(obj("id", 2, "code", "450103", "name", "南宁市", "lat", 22.8170, "lon", 108.3665));
            st.setModules("450103", 1, 3);
            st.ads.add(obj("id", 1, "title", "新用户专享", "content", "首单立减5元", "img", "", "url", ""));
        });
        s.register("base/version/queryNewData1", c -> c.st.version);
        s.register("base/agreement/queryByType", c -> obj("type", c.i("type"), "content", c.st.h5.getOrDefault(c.i("type"), "")));
        s.register("base/openCity/openCity", c -> obj("open", c.st.city(c.s("code")) != null ? 1 : 0));
        s.register("base/openCity/queryBusiness", c -> modules(c.st, c.st.city(c.s("city"))));
        s.register("base/openCity/queryBusinessById", c -> {
            for (JsonObject city : c.st.cities) if (city.get("id").getAsInt() == c.i("id")) return modules(c.st, city);
            return new ArrayList<JsonObject>();
        });
        s.register("base/openCity/queryOpenCity", c -> c.st.cities);
        s.register("base/phone/queryPhones", c -> c.st.phones);
        s.register("base/advertisement/queryByType", c -> c.st.city(c.s("code")) == null ? new ArrayList<JsonObject>() : c.st.ads);
        s.register("api/user/queryUserInfo", c -> c.me().info());
        s.register("api/systemNotice/queryNoReadNoticeNum", c -> {
            int n = 0;
            for (JsonObject m : c.me().messages) if (!m.has("isRead") || m.get("isRead").getAsInt() == 0) n++;
            return obj("num", n);
        });
        s.register("api/order/queryServingOrder", c -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : c.st.ordersOf(c.me())) if (SERVING.contains(o.get("state").getAsInt())) l.add(o);
            return l;
        });
    }

    private static List<JsonObject> modules(State st, JsonObject city) {
        return city == null ? new ArrayList<JsonObject>() : st.modules.getOrDefault(city.get("code").getAsString(), new ArrayList<JsonObject>());
    }
}
