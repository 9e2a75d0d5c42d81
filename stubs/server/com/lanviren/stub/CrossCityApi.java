// Plain stand-in: the backend paths of cross-city booking (stations, lines, shifts, seats, price,
// order) and of its shuttle (ferry) booking.
package com.lanviren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.lanviren.stub.OrderApi.num;
import static com.lanviren.stub.State.obj;

final class CrossCityApi {
    /** Stations: id, name, city code, city name, lat, lon. */
    static final Object[][] SITES = {{1, "柳州站", "450202", "柳州市", 24.3264, 109.4281},
            {2, "南宁东站", "450103", "南宁市", 22.8170, 108.3665}};
    /** Lines: id, start station, end station, price per seat. */
    static final Object[][] LINES = {{1, 1, 2, 80.0}, {2, 2, 1, 80.0}};
    /** Shifts (the same every day): id, line, time, driver id (one of RideApi.DRIVERS), car id, seats, seats sold elsewhere. */
    static final Object[][] SHIFTS = {{11, 1, "08:00", 911, 31, 4, ""}, {12, 1, "14:00", 912, 32, 4, "1,2,3,4"}, {21, 2, "09:00", 913, 33, 4, ""}};

    static void register(StubServer s) {
        s.register("base/site/querySite", c -> {
            Map<String, JsonObject> cities = new LinkedHashMap<>();
            for (Object[] x : SITES) {
                if (c.has("startSiteId") && find(LINES, l -> (int) l[1] == c.i("startSiteId") && l[2].equals(x[0])) == null) continue;
                cities.computeIfAbsent((String) x[2], k -> obj("code", k, "name", x[3], "sites", new JsonArray()))
                        .getAsJsonArray("sites").add(obj("id", x[0], "name", x[1], "lat", x[4], "lon", x[5]));
            }
            return new ArrayList<>(cities.values());
        });
        s.register("base/line/queryLines", c -> {
            Object[] l = find(LINES, x -> (int) x[1] == c.i("startId") && (int) x[2] == c.i("endId"));
            return l == null ? new ArrayList<>() : Arrays.asList(obj("id", l[0], "name", site((int) l[1])[1] + "-" + site((int) l[2])[1]));
        });
        s.register("base/lineSite/queryDriver", c -> {
            List<JsonObject> l = new ArrayList<>();
            for (Object[] x : SHIFTS) {
                if ((int) x[1] != c.i("lineId")) continue;
                Object[] d = RideApi.driver((int) x[3]);
                l.add(obj("id", x[0], "time", x[2], "driverId", x[3], "driverName", d[1],
                        "licensePlate", d[3], "carId", x[4], "serverCarModelId", 1));
            }
            return l;
        });
        s.register("base/lineSite/querySeat", c -> {
            Object[] x = shift(c.i("id"));
            return obj("totalSeat", x[5], "occupied", String.join(",", taken(c.st, x)));
        });
        s.register("base/orderCrossCity/queryOrderMoney", c -> obj("amount", price(c)));
        s.register("api/orderCrossCity/orderCrossCity", c -> {
            Object[] x = shift(c.i("lineShiftDriverId")), d = RideApi.driver((int) x[3]);
            List<String> seats = Arrays.asList(c.s("seatNumber").split(","));
            if (c.s("seatNumber").isEmpty() || seats.size() != c.i("peopleNumber")
                    || State.GSON.fromJson(c.s("frequentPassengersId"), int[].class).length != seats.size())
                throw new StubServer.Fail(1, "座位数与乘车人数不符");
            List<String> taken = taken(c.st, x);
            for (String n : seats) if (taken.contains(n) || Integer.parseInt(n) > (int) x[5]) throw new StubServer.Fail(1, "座位已被预订");
            String t = c.s("travelTime");
            JsonObject o = c.st.addOrder(c.me(), obj("orderType", 3, "state", 7, "orderMoney", price(c), "lineId", x[1],
                    "lineShiftDriverId", x[0], "driverId", x[3], "driverName", d[1], "licensePlate", d[3], "lineShiftTime", x[2],
                    "travelTime", t.substring(5, 7) + "月" + t.substring(8, 10) + "日", "travelTime1", t,
                    "peopleNumber", seats.size(), "num", seats.size(), "time", t, "seatNumber", c.s("seatNumber"), "remark", c.s("remark"),
                    "frequentPassengersId", c.s("frequentPassengersId"), "insertTime", now(), "orderTime", now()));
            place(c, o);
            return obj("id", o.get("orderId"));
        });
        s.register("api/orderCrossCity/saveOrderFerry", c -> {
            JsonObject x = c.st.order(c.i("crossCityOrderId"));
            if (x == null || num(x, "userId") != c.me().id || num(x, "orderType") != 3) throw new StubServer.Fail(1, "订单不存在");
            JsonObject o = c.st.addOrder(c.me(), obj("orderType", 1, "crossCityOrderId", c.i("crossCityOrderId"), "place", c.i("place"),
                    "travelTime", c.s("travelTime"), "insertTime", now(), "orderTime", now()));
            place(c, o);
            return obj("id", o.get("orderId"));
        });
    }

    interface Test { boolean ok(Object[] row); }

    static Object[] find(Object[][] rows, Test t) {
        for (Object[] r : rows) if (t.ok(r)) return r;
        return null;
    }

    static Object[] site(int id) { return find(SITES, x -> (int) x[0] == id); }

    static Object[] shift(int id) {
        Object[] x = find(SHIFTS, r -> (int) r[0] == id);
        if (x == null) throw new StubServer.Fail(1, "班次不存在");
        return x;
    }

    /** Seats of the shift sold elsewhere or on orders not cancelled. */
    static List<String> taken(State st, Object[] shift) {
        List<String> l = new ArrayList<>();
        if (!((String) shift[6]).isEmpty()) l.addAll(Arrays.asList(((String) shift[6]).split(",")));
        for (JsonObject o : st.orders.values())
            if (num(o, "lineShiftDriverId") == (int) shift[0] && num(o, "state") != 10) l.addAll(Arrays.asList(o.get("seatNumber").getAsString().split(",")));
        return l;
    }

    /** Price: the line's price per seat times the people. */
    static double price(StubServer.Call c) {
        Object[] l = find(LINES, x -> (int) x[0] == c.i("lineId"));
        if (l == null || c.i("peopleNumber") < 1) throw new StubServer.Fail(1, "线路或人数有误");
        return (double) l[3] * c.i("peopleNumber");
    }

    /** Copies the start and end (addresses and points) of the call into order o. */
    static void place(StubServer.Call c, JsonObject o) {
        for (String k : new String[]{"startAddress", "endAddress"}) o.addProperty(k, c.s(k));
        for (String k : new String[]{"startLat", "startLon", "endLat", "endLon"}) o.addProperty(k, c.d(k));
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()); }
}
