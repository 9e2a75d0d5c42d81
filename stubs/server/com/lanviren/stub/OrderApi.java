// Plain stand-in: the backend paths of order detail, payment, rating, red envelope and the order lists.
package com.lanviren.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.lanviren.stub.State.obj;

public final class OrderApi {
    /** Red envelope offered once for every rated order. */
    static final double RED_MONEY = 2.0;

    static void register(StubServer s) {
        s.register("api/order/queryOrderInfo", c -> mine(c, "orderId"));
        s.register("api/order/queryMyOrderList", c -> {
            int t = c.i("type");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : c.st.ordersOf(c.me())) {
                int ot = num(o, "orderType");
                if (t == 5 ? ot == 6 : ot == t || t == 1 && ot == 2 || t == 4 && ot == 5) l.add(o);
            }
            Collections.reverse(l);
            return c.page(l);
        });
        s.register("api/taxi/queryBalance", c -> obj("balance", c.me().balance, "coupon", coupons(c.me(), mine(c, "orderId")).size()));
        s.register("api/taxi/queryCoupon", c -> c.page(coupons(c.me(), mine(c, "orderId"))));
        s.register("api/taxi/payTaxiOrder", c -> {
            JsonObject o = mine(c, "orderId");
            if (num(o, "state") != 7) throw new StubServer.Fail(1, "订单无需支付");
            JsonObject coupon = null;
            if (c.has("couponId")) for (JsonObject k : coupons(c.me(), o)) if (num(k, "id") == c.i("couponId")) coupon = k;
            if (c.has("couponId") && coupon == null) throw new StubServer.Fail(1, "优惠券不可用");
            return pay(c, o, "order:" + num(o, "orderId") + ":" + c.i("couponId"));
        });
        s.register("api/orderLogistics/payOrderLogisticsSpread", c -> {
            JsonObject o = mine(c, "orderId");
            if (num(o, "state") != 8 || !logistics(o)) throw new StubServer.Fail(1, "订单无需支付差价");
            return pay(c, o, "spread:" + num(o, "orderId"));
        });
        s.register("api/taxi/cancleOrderTaxi", c -> {
            JsonObject o = mine(c, "id");
            if (num(o, "state") != 12) throw new StubServer.Fail(1, "订单无需支付取消费");
            return pay(c, o, "cancel:" + num(o, "orderId"));
        });
        s.register("api/taxi/addCancle", c -> {
            JsonObject o = mine(c, "id");
            int st = num(o, "state");
            if (st >= 5 && st != 7 || num(o, "orderType") == 6 && st != 1) throw new StubServer.Fail(1, "订单当前不能取消");
            double fee = cancelFee(o);
            o.addProperty("cancelPayMoney", fee);
            o.addProperty("reason", c.s("reason"));
            if (fee > 0) {
                o.addProperty("cancelId", State.nextId());
                o.addProperty("state", 12);
            } else o.addProperty("state", num(o, "orderType") == 6 ? 3 : 10);
            return obj("id", num(o, "cancelId"));
        });
        s.register("api/taxi/orderEvaluate", c -> {
            JsonObject o = mine(c, "orderId");
            if (num(o, "state") != 8) throw new StubServer.Fail(1, "订单不能评价");
            if (c.i("fraction") < 1 || c.i("fraction") > 5) throw new StubServer.Fail(1, "请选择评分");
            o.addProperty("orderScore", c.i("fraction"));
            o.addProperty("evaluate", c.s("content"));
            o.addProperty("state", 9);
            return new JsonObject();
        });
        s.register("api/taxi/queryRedMoney", c -> obj("amount", red(mine(c, "orderId"))));
        s.register("api/taxi/shareRedEnvelope", c -> {
            JsonObject o = mine(c, "orderId");
            double m = red(o);
            if (m == 0) throw new StubServer.Fail(1, "红包已领取");
            o.addProperty("redShared", true);
            c.me().balance += m;
            AccountApi.record(c.me(), AccountApi.WALLET, "分享红包", m);
            return obj("amount", m);
        });
    }

    /** Cancel fee: 5.00 once a driver has accepted and not yet started the trip, else nothing. */
    public static double cancelFee(JsonObject o) {
        int st = num(o, "state");
        return num(o, "driverId") != 0 && st >= 2 && st <= 4 ? 5.0 : 0.0;
    }

    /** Plays the payment service's notice for an orderString from a WeChat/Alipay answer. */
    public static void paid(StubServer s, String orderString) {
        String[] p = orderString.split(":");
        synchronized (s.state) {
            JsonObject o = s.state.order(Integer.parseInt(p[1]));
            settle(s.state, o, p[0], p.length > 2 ? coupon(s.state.byId(num(o, "userId")), Integer.parseInt(p[2])) : null);
        }
    }

    /** Balance (payType 3) settles now or is refused; WeChat (1) and Alipay (2) get an OrderPayBean and wait for paid(). */
    private static Object pay(StubServer.Call c, JsonObject o, String orderString) {
        String kind = orderString.split(":")[0];
        JsonObject coupon = "order".equals(kind) ? coupon(c.me(), c.i("couponId")) : null;
        if (c.i("payType") == 3) {
            double amount = amount(o, kind, coupon);
            if (c.me().balance < amount) throw new StubServer.Fail(1, "余额不足");
            c.me().balance -= amount;
            AccountApi.record(c.me(), AccountApi.WALLET, "支付订单", -amount);
            settle(c.st, o, kind, coupon);
            return new JsonObject();
        }
        if (c.i("payType") != 1 && c.i("payType") != 2) throw new StubServer.Fail(1, "支付方式有误");
        // Unlike a real WeChat Pay answer, whose fields the merchant's server fills and signs,
        // this one gives a fixed appid and leaves partnerid, noncestr and sign empty, so the
        // WeChat SDK cannot start a real payment with it. For payType 1 and 2 the order moves on
        // only when paid(...) is later called with this orderString.
        return obj("orderString", orderString, "appid", "YOUR_WECHAT_APP_ID", "partnerid", "", "prepayid", orderString,
                "package", "Sign=WXPay", "noncestr", "", "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "");
    }

    private static double amount(JsonObject o, String kind, JsonObject coupon) {
        if ("spread".equals(kind)) return dbl(o, "differenceMoney");
        if ("cancel".equals(kind)) return dbl(o, "cancelPayMoney");
        return Math.max(0, dbl(o, "orderMoney") - (coupon == null ? 0 : dbl(coupon, "money")));
    }

    /** Marks the order paid and moves it on: trips to be rated, cross-city to pickup, logistics to a driver. */
    private static void settle(State st, JsonObject o, String kind, JsonObject coupon) {
        int type = num(o, "orderType");
        if ("spread".equals(kind)) o.addProperty("state", 6);
        else if ("cancel".equals(kind)) o.addProperty("state", 10);
        else {
            o.addProperty("payMoney", amount(o, kind, coupon));
            o.addProperty("couponMoney", coupon == null ? 0 : dbl(coupon, "money"));
            if (coupon != null) coupon.addProperty("state", 1);
            o.addProperty("state", logistics(o) ? 1 : type == 3 ? (num(o, "driverId") == 0 ? 1 : 2) : 8);
            RideApi.driverPlays(o, num(o, "state"));
        }
    }

    private static double red(JsonObject o) {
        return num(o, "state") == 9 && !(o.has("redShared") && o.get("redShared").getAsBoolean()) ? RED_MONEY : 0;
    }

    /** The caller's order whose id is in field k (code 1 when missing or someone else's). */
    private static JsonObject mine(StubServer.Call c, String k) {
        JsonObject o = c.st.order(c.i(k));
        if (o == null || num(o, "userId") != c.me().id) throw new StubServer.Fail(1, "订单不存在");
        return o;
    }

    /** The user's unused coupons that fit the order (type and threshold). */
    private static List<JsonObject> coupons(State.User u, JsonObject o) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject k : u.coupons)
            if (num(k, "state") == 0 && (num(k, "userType") == 0 || num(k, "userType") == Math.min(4, num(o, "orderType")))
                    && dbl(k, "fullMoney") <= dbl(o, "orderMoney")) l.add(k);
        return l;
    }

    private static JsonObject coupon(State.User u, int id) {
        for (JsonObject k : u.coupons) if (num(k, "id") == id && num(k, "state") == 0) return k;
        return null;
    }

    private static boolean logistics(JsonObject o) { return num(o, "orderType") == 4 || num(o, "orderType") == 5; }

    static int num(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0; }

    static double dbl(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0; }
}
