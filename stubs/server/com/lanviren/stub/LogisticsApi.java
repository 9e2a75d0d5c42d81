// Plain stand-in: the backend paths of same-city (type 4) and cross-city (type 5) logistics.
package com.lanviren.stub;

import com.google.gson.JsonObject;

import static com.lanviren.stub.CrossCityApi.now;
import static com.lanviren.stub.OrderApi.num;
import static com.lanviren.stub.State.obj;

final class LogisticsApi {
    static void register(StubServer s) {
        s.seed(st -> st.h5.put(15, "小件物流服务协议：违禁品不予承运，贵重物品请如实声明。"));
        s.register("base/orderLogistics/judgingTheCity", c -> {
            endCity(c);
            return new JsonObject();
        });
        s.register("base/orderLogistics/queryPayMoney", c -> {
            double m = price(c, c.i("number"), c.i("type"));
            return obj("ordinary", m, "precious", 2 * m);
        });
        s.register("api/orderLogistics/smallLogistics", c -> {
            if (!c.s("recipientPhone").matches("1\\d{10}") || c.s("recipient").isEmpty()) throw new StubServer.Fail(1, "收货人信息有误");
            if (c.s("travelTime").length() < 16) throw new StubServer.Fail(1, "请选择取货时间");
            double m = price(c, c.i("cargoNumber"), c.i("type")) * (c.i("cargoType") == 1 ? 1 : 2) + c.i("tipMoney");
            JsonObject o = c.st.addOrder(c.me(), obj("orderType", c.i("type"), "state", 7, "orderMoney", m, "tipMoney", c.i("tipMoney"),
                    "recipient", c.s("recipient"), "recipientPhone", c.s("recipientPhone"), "cargoType", c.i("cargoType"),
                    "num", c.i("cargoNumber"), "travelTime", c.s("travelTime").substring(0, 16), "insertTime", now(), "orderTime", now()));
            CrossCityApi.place(c, o);
            return obj("id", o.get("orderId"));
        });
        s.register("api/orderLogistics/queryLogisticsNumber", c -> {
            int n = 0;
            for (JsonObject o : c.st.ordersOf(c.me())) if ((num(o, "orderType") == 4 || num(o, "orderType") == 5) && num(o, "state") < 9) n++;
            return obj("number", n);
        });
    }

    /** The open city named in endAddress (code 1 when none). */
    static JsonObject endCity(StubServer.Call c) {
        for (JsonObject city : c.st.cities) if (c.s("endAddress").contains(city.get("name").getAsString())) return city;
        throw new StubServer.Fail(1, "收货地址不在服务城市内");
    }

    /**
     * Price rule: 10 (same city, type 4) or 30 (cross city, type 5) plus 2 per piece; precious goods
     * twice that. Type 4 needs the end in the open city nearest the start (startLonLat, or
     * startLon/startLat), type 5 another city.
     */
    static double price(StubServer.Call c, int pieces, int type) {
        JsonObject end = endCity(c), start = null;
        String[] p = (c.has("startLonLat") ? c.s("startLonLat") : c.s("startLon") + "," + c.s("startLat")).split(",");
        double best = Double.MAX_VALUE;
        for (JsonObject city : c.st.cities) {
            if (!city.has("lat")) continue;
            double d = Math.hypot(city.get("lat").getAsDouble() - Double.parseDouble(p[1]), city.get("lon").getAsDouble() - Double.parseDouble(p[0]));
            if (d < best) { best = d; start = city; }
        }
        if ((type == 4) != (end == start)) throw new StubServer.Fail(1, type == 4 ? "同城物流只能寄往本市" : "同城物品请选择同城物流");
        if (pieces < 1) throw new StubServer.Fail(1, "请选择物品数量");
        return (type == 4 ? 10 : 30) + 2 * pieces;
    }
}
