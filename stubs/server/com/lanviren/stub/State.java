// Plain stand-in: the in-memory state of the stand-in backend (users, orders, texts, cities...).
package com.lanviren.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State {
    public static final String CITY_CODE = "450202", CITY_NAME = "柳州市";
    static final Gson GSON = new Gson();
    static final String[] MODULES = {"专车", "出租车", "直通车", "同城物流", "跨城物流", "包车"};

    public static class User {
        public int id;
        public String phone, token, password = "", nickName, avatar = "", birthday = "", sex = "", name = "";
        public String emergencyContact = "", emergencyContactNumber = "", isAuth = "";
        public double balance;
        public int integral, verified;
        public boolean deleted;
        public final List<JsonObject> coupons = new ArrayList<>(), messages = new ArrayList<>(),
                records = new ArrayList<>(), passengers = new ArrayList<>();

        /** The fields of the app's UserInfo entity. */
        public JsonObject info() {
            return obj("id", id, "phone", phone, "nickName", nickName, "avatar", avatar, "birthday", birthday,
                    "sex", sex, "name", name, "balance", balance, "integral", String.valueOf(integral),
                    "isAuth", isAuth, "verified", verified, "emergencyContact", emergencyContact,
                    "emergencyContactNumber", emergencyContactNumber);
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    public final Map<String, String> sms = new HashMap<>();
    /** Newer version offered by queryNewData1 (VersionData fields); null = none. */
    public JsonObject version;
    /** Agreement/H5 texts by type (getH5): content field. */
    public final Map<Integer, String> h5 = new HashMap<>();
    /** Open cities {id, code, name}; modules (Function {id, name}) by city code. */
    public final List<JsonObject> cities = new ArrayList<>();
    public final Map<String, List<JsonObject>> modules = new HashMap<>();
    public final List<JsonObject> phones = new ArrayList<>(), ads = new ArrayList<>();
    private static int ids = 100; // static: ids stay unique across the States of one JVM

    public State() {
        h5.put(1, "隐私政策：本应用只为叫车和支付使用您的手机号与位置。");
        h5.put(2, "用户协议：使用本应用即表示您同意按平台规则下单和付款。");
        cities.add(obj("id", 1, "code", CITY_CODE, "name", CITY_NAME));
        setModules(CITY_CODE, 1, 2, 3, 4, 5, 6);
        phones.add(obj("type", 1, "phone", "110"));
        phones.add(obj("type", 2, "phone", "0772-3100000"));
    }

    /** The city's modules become these Function ids (1 专车, 2 出租车, 3 直通车, 4 同城物流, 5 跨城物流, 6 包车). */
    public synchronized void setModules(String code, int... ids) {
        List<JsonObject> m = new ArrayList<>();
        for (int id : ids) m.add(obj("id", id, "name", MODULES[id - 1]));
        modules.put(code, m);
    }

    /** The city is no longer open (openCity answers open 0, queryBusiness nothing). */
    public synchronized void closeCity(String code) { cities.removeIf(c -> c.get("code").getAsString().equals(code)); }

    public static synchronized int nextId() { return ++ids; }

    /** The user with this phone, created on first use. */
    public synchronized User user(String phone) {
        User u = users.get(phone);
        if (u == null || u.deleted) {
            u = new User();
            u.id = nextId();
            u.phone = phone;
            u.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            u.token = UUID.randomUUID().toString();
            users.put(phone, u);
        }
        return u;
    }

    public synchronized User byToken(String token) {
        for (User u : users.values()) if (!u.deleted && u.token.equals(token)) return u;
        return null;
    }

    public synchronized User byId(int id) {
        for (User u : users.values()) if (!u.deleted && u.id == id) return u;
        return null;
    }

    /** Open city by code or name, or null. */
    public synchronized JsonObject city(String codeOrName) {
        for (JsonObject c : cities)
            if (c.get("code").getAsString().equals(codeOrName) || c.get("name").getAsString().equals(codeOrName)) return c;
        return null;
    }

    public synchronized JsonObject order(int orderId) { return orders.get(orderId); }

    /** Stores an order of user u: sets orderId (new), userId, state (1 when unset), driverId 0 when unset. */
    public synchronized JsonObject addOrder(User u, JsonObject o) {
        int id = nextId();
        o.addProperty("orderId", id);
        o.addProperty("userId", u.id);
        if (!o.has("state")) o.addProperty("state", 1);
        if (!o.has("driverId")) o.addProperty("driverId", 0);
        orders.put(id, o);
        return o;
    }

    public synchronized List<JsonObject> ordersOf(User u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : orders.values()) if (o.get("userId").getAsInt() == u.id) l.add(o);
        return l;
    }

    /** JsonObject from key/value pairs; values may be numbers, strings, booleans, JsonElements or anything Gson turns into JSON. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    public static JsonElement json(Object v) {
        return v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v);
    }

    public static JsonArray arr(Object... items) { return (JsonArray) json(Arrays.asList(items)); }
}
