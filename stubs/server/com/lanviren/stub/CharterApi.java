// Plain stand-in: the backend paths of charter booking (car models and the order).
package com.lanviren.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.lanviren.stub.CrossCityApi.now;
import static com.lanviren.stub.State.obj;

final class CharterApi {
    /** Charter models: id, name, price per day. */
    static final Object[][] MODELS = {{1, "经济型", 300.0}, {2, "舒适型", 500.0}, {3, "商务车", 800.0}};

    static void register(StubServer s) {
        s.register("base/serverCarModel/queryServerCarModels", c -> {
            List<JsonObject> l = new ArrayList<>();
            for (Object[] m : MODELS) l.add(obj("id", m[0], "name", m[1], "img", "", "amount", m[2], "price", String.format(Locale.US, "%.0f元/天", (double) m[2])));
            return l;
        });
        s.register("api/orderCharteredCar/orderCharteredCar", c -> {
            Object[] m = CrossCityApi.find(MODELS, x -> (int) x[0] == c.i("serverCarModelId"));
            if (m == null || c.i("carTime") < 1 || c.i("peopleNumber") < 1 || c.s("travelTime").length() < 16 || c.s("contactPerson").isEmpty()
                    || !c.s("contactPhone").matches("1\\d{10}") || c.s("modelUse").isEmpty() || !c.has("placeLonLat"))
                throw new StubServer.Fail(1, "包车信息不完整");
            JsonObject o = c.st.addOrder(c.me(), obj("orderType", 6, "serverCarModel", m[1], "carTime", c.i("carTime"),
                    "orderMoney", (double) m[2] * c.i("carTime"), "travelTime", c.s("travelTime").substring(0, 16), "time", c.s("travelTime").substring(0, 16),
                    "placeLonLat", c.s("placeLonLat"), "contactPerson", c.s("contactPerson"), "contactPhone", c.s("contactPhone"),
                    "peopleNumber", c.i("peopleNumber"), "remark", c.s("modelUse"), "insertTime", now(), "orderTime", now()));
            return obj("id", o.get("orderId"));
        });
    }
}
