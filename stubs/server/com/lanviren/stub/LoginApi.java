// Plain stand-in: the backend paths of sign-in and the account screens (SMS codes, phone, profile, password).
package com.lanviren.stub;

import static com.lanviren.stub.State.obj;

final class LoginApi {
    static void register(StubServer s) {
        s.register("base/queryCaptcha", c -> { c.server.newSmsCode(c.s("phone")); return obj(); });
        s.register("base/user/captchaLogin", c -> {
            checkCode(c, c.s("phone"));
            State.User u = c.st.user(c.s("phone"));
            return obj("token", u.token, "userId", u.id, "noPhone", 0);
        });
        s.register("base/user/userLogin", c -> {
            State.User u = c.st.users.get(c.s("phone"));
            if (u == null) throw new StubServer.Fail(1, "该手机号未注册");
            if (u.password.isEmpty() || !u.password.equals(c.s("password"))) throw new StubServer.Fail(1, "密码错误");
            return obj("token", u.token, "userId", u.id, "noPhone", 0);
        });
        s.register("api/user/checkCaptcha", c -> { checkCode(c, c.s("phone")); return obj(); });
        s.register("api/user/bindingPhone", c -> { setPhone(c); return obj(); });
        s.register("api/user/updatePhone", c -> { setPhone(c); return obj(); });
        s.register("api/user/updateInfo", c -> {
            State.User u = c.me();
            if (c.has("nickname")) u.nickName = c.s("nickname");
            if (c.has("avatar")) u.avatar = c.s("avatar");
            if (c.has("birthday")) u.birthday = c.s("birthday");
            if (c.has("sex")) u.sex = c.s("sex");
            return obj();
        });
        s.register("api/user/updatePassword", c -> {
            if (c.s("password").length() < 6) throw new StubServer.Fail(1, "密码至少6位");
            c.me().password = c.s("password");
            return obj();
        });
        s.register("api/user/cancellation", c -> {
            c.me().deleted = true;
            c.st.users.remove(c.me().phone);
            return obj();
        });
    }

    /** The code must be the last one sent to this phone; it is used up. */
    static void checkCode(StubServer.Call c, String phone) {
        String code = c.st.sms.get(phone);
        if (code == null || !code.equals(c.s("code"))) throw new StubServer.Fail(1, "验证码错误");
        c.st.sms.remove(phone);
    }

    /** Moves the caller to a new phone checked by its SMS code; a phone of another user is refused. */
    private static void setPhone(StubServer.Call c) {
        State.User u = c.me(), other = c.st.users.get(c.s("phone"));
        if (other != null && other != u) throw new StubServer.Fail(1, "该手机号已被使用");
        checkCode(c, c.s("phone"));
        c.st.users.remove(u.phone);
        u.phone = c.s("phone");
        c.st.users.put(u.phone, u);
    }
}
