// Plain stand-in: the backend paths of the wallet, passenger and drawer screens (points, coupons,
// safety, messages, feedback, service).
package com.lanviren.stub;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.lanviren.stub.State.obj;

public final class AccountApi {
    /** Record kinds kept in User.records: 1 wallet change, 3 withdrawal (WalletAdapter's types). */
    static final int WALLET = 1, WITHDRAW = 3;

    static void register(StubServer s) {
        // Wallet records (Apis.useRecord) and withdrawal records (Apis.queryWithdrawal), newest first.
        s.register("api/order/queryMyTravelRecord", c -> c.page(records(c.me(), WALLET)));
        s.register("api/withdrawal/queryWithdrawal", c -> c.page(records(c.me(), WITHDRAW)));
        s.register("api/withdrawal/withdrawal", c -> {
            State.User u = c.me();
            double money = c.d("money");
            if (money <= 0 || money > u.balance) throw new StubServer.Fail(1, "余额不足");
            if (c.s("name").isEmpty() || c.s("code").isEmpty()) throw new StubServer.Fail(1, "请填写银行卡信息");
            u.balance -= money;
            record(u, WITHDRAW, "提现", money);
            record(u, WALLET, "提现", -money);
            return new JsonObject();
        });
        // A recharge is an Alipay/WeChat order: the balance changes only when paid(...) is called.
        s.register("api/user/depositBalance", c -> obj("orderString", "deposit:" + c.me().id + ":" + c.d("money"),
                "prepayid", "deposit" + c.st.nextId(), "package", "Sign=WXPay"));
        s.register("api/frequentPassengers/queryFrequentPassengersList", c -> c.me().passengers);
        s.register("api/frequentPassengers/saveFrequentPassengers", c -> {
            List<JsonObject> l = c.me().passengers;
            JsonObject p = c.has("id") ? find(l, c.i("id")) : obj("id", c.st.nextId());
            if (!c.has("id")) l.add(p);
            for (String k : new String[]{"name", "phone", "idcode"}) p.addProperty(k, c.s(k));
            p.addProperty("sex", c.i("sex"));
            return new JsonObject();
        });
        s.register("api/frequentPassengers/delFrequentPassengers", c -> {
            c.me().passengers.remove(find(c.me().passengers, c.i("id")));
            return new JsonObject();
        });
        s.register("api/coupon/queryMyCoupons", c -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : c.me().coupons) if (o.get("state").getAsInt() == c.i("state")) l.add(o);
            return c.page(l);
        });
        s.register("api/user/setUrgentUser", c -> {
            if (c.s("name").isEmpty() || !c.s("phone").matches("1\\d{10}")) throw new StubServer.Fail(1, "请填写正确的联系人");
            c.me().emergencyContact = c.s("name");
            c.me().emergencyContactNumber = c.s("phone");
            return new JsonObject();
        });
        // System messages (type 1); a page that is read is marked read ("isRead" 1).
        s.register("api/systemNotice/queryNotices", c -> {
            List<JsonObject> l = c.page(c.me().messages);
            for (JsonObject m : l) m.addProperty("isRead", 1);
            return l;
        });
        s.register("api/feedback/feedback", c -> text(c, "feedback"));
        s.register("api/problem/leaveMessage", c -> text(c, "leaveMessage"));
    }

    /** Plays the payment service's notice: credits a recharge order made by depositBalance. */
    public static void paid(StubServer s, String orderString) {
        String[] p = orderString.split(":");
        synchronized (s.state) {
            State.User u = s.state.byId(Integer.parseInt(p[1]));
            u.balance += Double.parseDouble(p[2]);
            record(u, WALLET, "充值", Double.parseDouble(p[2]));
        }
    }

    /** Feedback and service messages kept as the user's records of that kind. */
    private static Object text(StubServer.Call c, String kind) {
        if (c.s("content").trim().isEmpty()) throw new StubServer.Fail(1, "请输入内容");
        c.me().records.add(obj("kind", kind, "content", c.s("content")));
        return new JsonObject();
    }

    static void record(State.User u, int type, String name, double money) {
        String t = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        u.records.add(0, obj("kind", type, "name", name, "money", money, "time", t, "insertTime", t, "integral", ""));
    }

    private static List<JsonObject> records(State.User u, int type) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : u.records) if (String.valueOf(type).equals(o.has("kind") ? o.get("kind").getAsString() : "")) l.add(o);
        return l;
    }

    private static JsonObject find(List<JsonObject> l, int id) {
        for (JsonObject o : l) if (o.get("id").getAsInt() == id) return o;
        throw new StubServer.Fail(1, "乘车人不存在");
    }
}
