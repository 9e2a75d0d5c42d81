// Plain stand-in: the backend paths of ordering a ride (private car, taxi, scanned driver) and of
// following it (push state, trip info, cancel fee, complaints, driver details and ratings), and the
// stand-in drivers who accept, drive and finish those orders when a test or run plays the driver.
package com.lanviren.stub;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import static com.lanviren.stub.OrderApi.dbl;
import static com.lanviren.stub.OrderApi.num;
import static com.lanviren.stub.State.obj;

public final class RideApi {
    /** Car models {id, name, start fee, rate per km, km the start fee covers}; model 0 is the taxi meter. */
    static final Object[][] MODELS = {{0, "出租车", 8.0, 2.0, 3.0}, {1, "经济型", 10.0, 2.5, 3.0}, {2, "舒适型", 15.0, 3.5, 3.0}};
    /** Stand-in drivers: id, name, phone, plate, brand, colour, business type (1 专车, 2 出租车, 3 直通车 shifts), lat, lon. */
    static final Object[][] DRIVERS = {
            {901, "张师傅", "13900000901", "桂B12345", "大众帕萨特", "黑色", 1, 24.3300, 109.4300},
            {902, "李师傅", "13900000902", "桂B23456", "丰田凯美瑞", "白色", 1, 24.3200, 109.4200},
            {903, "王师傅", "13900000903", "桂BT3456", "大众捷达", "绿色", 2, 24.3250, 109.4250},
            {904, "赵师傅", "13900000904", "桂BT4567", "现代伊兰特", "蓝色", 2, 24.3280, 109.4350},
            {905, "刘师傅", "13900000905", "桂BT5678", "日产轩逸", "银色", 2, 24.3350, 109.4200},
            {911, "陈师傅", "13900000911", "桂B66601", "别克GL8", "白色", 3, 24.3400, 109.4400},
            {912, "周师傅", "13900000912", "桂B66602", "别克GL8", "黑色", 3, 24.3100, 109.4100},
            {913, "吴师傅", "13900000913", "桂A66603", "别克GL8", "银色", 3, 22.8300, 108.3800}};
    /** Complaints received, per State (so each test's fresh State starts with none). */
    private static final Map<State, List<JsonObject>> COMPLAINTS = new WeakHashMap<>();

    static void register(StubServer s) {
        s.seed(st -> st.h5.put(7, "取消规则：司机接单后取消订单将收取5元服务费，司机接单前取消免费。"));
        s.register("base/driver/queryIdleDriver", c -> {
            int n = 0;
            for (Object[] d : DRIVERS) if ((int) d[6] == c.i("type") && busy(c.st, (int) d[0]) == null) n++;
            return obj("num", n);
        });
        s.register("base/serverCarModel/queryServerCarModel", c -> {
            double km = km(c.s("startLonLat"), c.s("endLonLat"));
            List<JsonObject> l = new ArrayList<>();
            for (int m = 1; m < MODELS.length; m++)
                l.add(obj("id", MODELS[m][0], "name", MODELS[m][1], "img", "", "amount", price(m, km), "price", String.format(Locale.US, "%.2f", price(m, km))));
            return l;
        });
        s.register("api/taxi/taxiOrder", c -> order(c, 2));
        s.register("api/orderPrivateCar/saveOrderPrivateCar", c -> order(c, 1));
        s.register("api/taxi/pushOrderTaxi", c -> {
            mine(c, "id").remove("pushEnd");
            return new JsonObject();
        });
        s.register("api/netty/queryEndPush", c -> {
            JsonObject o = mine(c, "orderId");
            return o.has("pushEnd") && num(o, "state") == 1 ? obj("orderId", num(o, "orderId"), "orderType", num(o, "orderType"), "state", 2) : null;
        });
        s.register("api/netty/queryOrderServer", c -> tripping(mine(c, "orderId")));
        s.register("api/taxi/queryCancleAmount", c -> obj("amount", OrderApi.cancelFee(mine(c, "id"))));
        s.register("api/taxi/complaintService", c -> {
            if (c.s("reason").isEmpty()) throw new StubServer.Fail(1, "请选择投诉原因");
            if (driver(c.i("driverId")) == null) throw new StubServer.Fail(1, "司机不存在");
            complaints(c.st).add(obj("userId", c.me().id, "driverId", c.i("driverId"), "reason", c.s("reason"), "description", c.s("description")));
            return new JsonObject();
        });
        s.register("api/driver/queryDriverInfo", c -> {
            Object[] d = driver(c.i("id"));
            if (d == null) throw new StubServer.Fail(1, "司机不存在");
            return obj("id", d[0], "name", d[1], "phone", d[2], "licensePlate", d[3], "brand", d[4], "carColor", d[5],
                    "avatar", "", "score", 4.8, "orderNum", 100 + (int) d[0] % 100);
        });
        s.register("api/driver/queryOrderEvaluate", c -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : c.st.orders.values())
                if (num(o, "driverId") == c.i("id") && num(o, "orderScore") > 0) {
                    State.User u = c.st.byId(num(o, "userId"));
                    l.add(0, obj("nickName", u == null ? "" : u.nickName, "avatar", "", "score", num(o, "orderScore"),
                            "content", o.get("evaluate"), "time", o.get("orderTime")));
                }
            return c.page(l);
        });
    }

    /** The complaints the stand-in received (for tests). */
    public static synchronized List<JsonObject> complaints(State st) {
        return COMPLAINTS.computeIfAbsent(st, k -> new ArrayList<>());
    }

    /**
     * Plays the driver as StubServer.orderState changes a ride (orderType 1/2) or a paid cross-city trip (3): from
     * state 2 on it has a driver (the scanned or the shift's one, else an idle one of its type) at the driver's
     * stand; state 4 marks the arrival time; in service (5/6) the driver is at the start; from 7 on at the end.
     */
    public static void driverPlays(JsonObject o, int newState) {
        if (num(o, "orderType") > 3) return;
        if (newState >= 2 && newState <= 9 && !o.has("driverLat") && (!o.has("driverName") || driver(num(o, "driverId")) != null)) {
            Object[] d = driver(num(o, "driverId"));
            for (Object[] x : DRIVERS) if (d == null && (int) x[6] == num(o, "orderType")) d = x;
            assign(o, d);
        }
        if (newState == 4) o.addProperty("arriveTime", now());
        if (newState == 5 || newState == 6) moveDriver(o, dbl(o, "startLat"), dbl(o, "startLon"));
        if (newState >= 7 && dbl(o, "endLat") != 0) moveDriver(o, dbl(o, "endLat"), dbl(o, "endLon"));
    }

    /** Plays a reassignment: another driver of the order's type takes it (state 2) and REASSIGN is pushed. */
    public static boolean reassign(StubServer s, int orderId) {
        JsonObject o;
        synchronized (s.state) {
            o = s.state.order(orderId);
            for (Object[] d : DRIVERS)
                if ((int) d[6] == num(o, "orderType") && (int) d[0] != num(o, "driverId") && busy(s.state, (int) d[0]) == null) {
                    assign(o, d);
                    break;
                }
            o.addProperty("state", 2);
            o.remove("arriveTime");
        }
        return s.push(num(o, "userId"), "REASSIGN", obj("orderId", orderId, "orderType", num(o, "orderType")));
    }

    private static void assign(JsonObject o, Object[] d) {
        String[] k = {"driverId", "driverName", "driverPhone", "licensePlate", "brand", "carColor"};
        for (int i = 0; i < k.length; i++) o.add(k[i], State.json(d[i]));
        o.addProperty("driverAvatar", "");
        o.addProperty("score", 4.8);
        o.addProperty("orderNum", 100 + (int) d[0] % 100);
        moveDriver(o, (double) d[7], (double) d[8]);
    }

    /** Moves the order's driver and pushes DRIVER_POSITION (the trip info) to its user. */
    public static boolean move(StubServer s, int orderId, double lat, double lon) {
        JsonObject t;
        synchronized (s.state) {
            JsonObject o = s.state.order(orderId);
            moveDriver(o, lat, lon);
            t = tripping(o);
        }
        return s.push(num(t, "userId"), "DRIVER_POSITION", t);
    }

    /** Plays the dispatcher giving up: the push ended with no driver; queryEndPush answers it and END_PUSH is pushed. */
    public static boolean endPush(StubServer s, int orderId) {
        JsonObject o;
        synchronized (s.state) {
            o = s.state.order(orderId);
            o.addProperty("pushEnd", true);
        }
        return s.push(num(o, "userId"), "END_PUSH", obj("orderId", orderId, "orderType", num(o, "orderType")));
    }

    private static JsonObject order(StubServer.Call c, int type) {
        State.User u = c.me();
        int model = type == 2 ? 0 : c.i("serverCarModelId");
        if (type == 1 && c.d("endLat") == 0) throw new StubServer.Fail(1, "请选择目的地");
        if (type == 1 && (model < 1 || model >= MODELS.length)) throw new StubServer.Fail(1, "请选择车型");
        if (c.has("driverId") && driver(c.i("driverId")) == null) throw new StubServer.Fail(1, "司机不存在");
        if (c.has("driverId") && busy(c.st, c.i("driverId")) != null) throw new StubServer.Fail(1, "司机正在服务中");
        double km = c.d("endLat") == 0 ? 0 : km(c.s("startLon") + "," + c.s("startLat"), c.s("endLon") + "," + c.s("endLat"));
        String now = now();
        JsonObject o = c.st.addOrder(u, obj("orderType", type, "driverId", c.i("driverId"),
                "startAddress", c.s("startAddress"), "startLat", c.d("startLat"), "startLon", c.d("startLon"),
                "endAddress", c.s("endAddress"), "endLat", c.d("endLat"), "endLon", c.d("endLon"),
                "serverCarModel", MODELS[model][1], "orderMoney", price(model, km), "startMoney", MODELS[model][2], "startMileage", MODELS[model][4],
                "mileage", km, "mileageMoney", price(model, km) - (double) MODELS[model][2],
                "travelTime", c.has("travelTime") ? c.s("travelTime") : now, "insertTime", now, "orderTime", now));
        return obj("id", num(o, "orderId"), "orderType", type);
    }

    /** The one price rule: start fee + rate per km x the straight-line km past those the start fee covers, to the fen. */
    static double price(int model, double km) {
        return Math.round(((double) MODELS[model][2] + (double) MODELS[model][3] * Math.max(0, km - (double) MODELS[model][4])) * 100) / 100.0;
    }

    /** The trip info (TrippingInfo) of an order; driving at 30 km/h, so 2 minutes a km. */
    private static JsonObject tripping(JsonObject o) {
        boolean d = o.has("driverLat");
        String at = d ? o.get("driverLon").getAsDouble() + "," + o.get("driverLat").getAsDouble() : "";
        double toStart = d ? km(at, dbl(o, "startLon") + "," + dbl(o, "startLat")) : 0;
        double toEnd = d && dbl(o, "endLat") != 0 ? km(at, dbl(o, "endLon") + "," + dbl(o, "endLat")) : 0;
        return obj("orderId", num(o, "orderId"), "orderType", num(o, "orderType"), "state", num(o, "state"), "userId", num(o, "userId"),
                "lat", d ? String.valueOf(dbl(o, "driverLat")) : "", "lon", d ? String.valueOf(dbl(o, "driverLon")) : "",
                "reservationMileage", f(toStart), "reservationTime", String.valueOf(Math.round(toStart * 2)),
                "servedMileage", f(num(o, "state") >= 5 ? toStart : 0), "servedTime", String.valueOf(Math.round(num(o, "state") >= 5 ? toStart * 2 : 0)),
                "laveMileage", f(toEnd), "laveTime", String.valueOf(Math.round(toEnd * 2)), "reassignNotice", "");
    }

    private static void moveDriver(JsonObject o, double lat, double lon) {
        o.addProperty("driverLat", lat);
        o.addProperty("driverLon", lon);
    }

    /** The running order (state 1-6) that has this driver, or null. */
    private static JsonObject busy(State st, int driverId) {
        for (JsonObject o : st.orders.values())
            if (num(o, "driverId") == driverId && num(o, "state") >= 1 && num(o, "state") <= 6) return o;
        return null;
    }

    static Object[] driver(int id) {
        for (Object[] d : DRIVERS) if ((int) d[0] == id) return d;
        return null;
    }

    private static JsonObject mine(StubServer.Call c, String k) {
        JsonObject o = c.st.order(c.i(k));
        if (o == null || num(o, "userId") != c.me().id) throw new StubServer.Fail(1, "订单不存在");
        return o;
    }

    /** Straight-line km between two "lon,lat" points (0 when either is missing). */
    static double km(String a, String b) {
        String[] p = a.split(","), q = b.split(",");
        if (p.length < 2 || q.length < 2) return 0;
        double la1 = Math.toRadians(Double.parseDouble(p[1])), la2 = Math.toRadians(Double.parseDouble(q[1]));
        double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(q[0]) - Double.parseDouble(p[0]));
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static String f(double km) { return String.format(Locale.US, "%.1f", km); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()); }
}
