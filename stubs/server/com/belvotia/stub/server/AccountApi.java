// Stand-in for the community app's backend (the real one can't be had here).
// Accounts and users: login by password or SMS code, tokens, push register ids, profile and settings.
package com.belvotia.stub.server;

import com.belvotia.stub.server.StubServer.ApiError;
import com.belvotia.stub.server.StubServer.Call;
import com.belvotia.stub.server.StubServer.Raw;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.belvotia.stub.server.StubServer.BAD_PARAM;
import static com.belvotia.stub.server.StubServer.NOT_FOUND;
import static com.belvotia.stub.server.Store.obj;

final class AccountApi {
    static final int SMS_CODE_WRONG = 20101;
    static final int BAD_PHONE = 20102;
    static final int PHONE_TAKEN = 20103;
    static final int LOGIN_FAILED = 20104;
    static final int WRONG_PASSWORD = 20105;
    static final int PASSWORD_ALREADY_SET = 20106;
    static final int BAD_NICKNAME = 20107;
    static final int BAD_PASSWORD = 20108;
    static final int PHONE_NOT_VERIFIED = 20109;
    static final int NO_PASSWORD = 20110;
    /** How long an SMS code, and a phone verified with one, stay good. */
    static final long SMS_VALID_MILLIS = 10 * 60_000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {}

    static void register(StubServer s) {
        s.route("POST", "account/login", AccountApi::login);
        s.route("POST", "account/smLogin", AccountApi::smsLogin);
        s.route("POST", "account/updateToken", c -> obj("token", c.server.issueToken(c.uid())));
        s.route("POST", "account/delRegisterId", AccountApi::deleteRegisterId);
        s.route("POST", "sms/send", AccountApi::sendSms);
        s.route("POST", "sms/verified", AccountApi::verifySms);
        s.route("GET", "user/myInfo", AccountApi::myInfo);
        s.route("GET", "user/info", AccountApi::userInfo);
        s.route("PUT", "user/changePass", AccountApi::changePassword);
        s.route("POST", "user/setPass", AccountApi::setPassword);
        s.route("PUT", "user/changeNickname", AccountApi::changeNickname);
        s.route("PUT", "user/changeAvatar", AccountApi::changeAvatar);
        s.route("POST", "user/changePhone", AccountApi::changePhone);
        s.route("GET", "user/setting", c -> settingsJson(user(c)));
        s.route("POST", "user/changeSetting", AccountApi::changeSettings);
    }

    /** Digits only: "138 0013 8000" and "+86 13800138000" both give "13800138000". */
    static String normalizePhone(String phone) {
        if (phone == null) return null;
        String digits = phone.replaceAll("[^0-9]", "");
        return digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits;
    }

    private static String phone(Call c, String name) throws ApiError {
        String p = normalizePhone(c.req(name));
        if (!p.matches("1\\d{10}")) throw new ApiError(BAD_PHONE, "手机号格式不正确");
        return p;
    }

    private static Store.User user(Call c) throws ApiError {
        return c.store().users.get(c.uid());
    }

    /** LoginBean; binds the push register id to this user only. */
    private static JsonObject loginBean(Call c, Store.User u) {
        String registerId = c.param("registerId");
        if (registerId != null && !registerId.isBlank()) {
            c.store().users.values().forEach(x -> x.registerIds.remove(registerId));
            u.registerIds.add(registerId);
        }
        return obj("token", c.server.issueToken(u.uid), "hasNickName", u.nickname != null && !u.nickname.isEmpty());
    }

    private static Object login(Call c) throws ApiError {
        Store.User u = c.store().userByPhone(normalizePhone(c.req("phone")));
        String password = c.req("password");
        if (u == null || u.passwordHash == null || !u.passwordHash.equals(Store.passwordHash(u.uid, password))) {
            throw new ApiError(LOGIN_FAILED, "手机号或密码错误");
        }
        return loginBean(c, u);
    }

    /** Checks and uses up the code; the first login of a phone creates its user (no nickname yet). */
    private static Object smsLogin(Call c) throws ApiError {
        String phone = phone(c, "mobile");
        useCode(c, phone, c.req("code"));
        Store st = c.store();
        Store.User u = st.userByPhone(phone);
        if (u == null) {
            u = new Store.User();
            u.uid = st.newId();
            u.phone = phone;
            u.created = c.now();
            st.users.put(u.uid, u);
        }
        return loginBean(c, u);
    }

    private static void useCode(Call c, String phone, String code) throws ApiError {
        Store.Sms sms = c.store().smsCodes.get(phone);
        if (sms == null || !sms.code.equals(code.trim()) || c.now() - sms.time > SMS_VALID_MILLIS) {
            throw new ApiError(SMS_CODE_WRONG, "验证码错误或已过期");
        }
        c.store().smsCodes.remove(phone);
    }

    /** Not enveloped (the app reads it as a plain object) and sent after the token is dropped, so no auth. */
    private static Object deleteRegisterId(Call c) throws ApiError {
        String registerId = c.req("registerId");
        boolean removed = false;
        for (Store.User u : c.store().users.values()) removed |= u.registerIds.remove(registerId);
        return Raw.json(200, obj("errno", 0, "error", null, "removed", removed));
    }

    /** Makes a random 6-digit code; nothing is sent, read it with StubServer.lastSmsCode. */
    private static Object sendSms(Call c) throws ApiError {
        String phone = phone(c, "mobile");
        Store.Sms sms = new Store.Sms();
        sms.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        sms.time = c.now();
        c.store().smsCodes.put(phone, sms);
        System.out.println("[stub server] SMS code for " + phone + ": " + sms.code);
        return null;
    }

    /** Checks a code (before user/changePhone); the phone then counts as verified for a while. */
    private static Object verifySms(Call c) throws ApiError {
        String phone = phone(c, "mobile");
        useCode(c, phone, c.req("code"));
        c.store().verifiedPhones.put(phone, c.now());
        return null;
    }

    /** model/UserInfoSettings.kt */
    private static Object myInfo(Call c) throws ApiError {
        Store.User u = user(c);
        return obj("nickname", u.nickname, "phone", u.phone, "has_password", u.passwordHash != null,
                "avatar", c.store().img(u.avatar));
    }

    /** model/UserDetailInfo.kt; age is days since sign-up, counting the first day. */
    private static Object userInfo(Call c) throws ApiError {
        Store st = c.store();
        Store.User u = st.users.get(c.req("uid"));
        if (u == null) throw new ApiError(NOT_FOUND, "用户不存在");
        long posts = st.posts.values().stream().filter(p -> !p.deleted && p.uid.equals(u.uid)).count();
        long articles = st.articles.values().stream().filter(a -> a.uid.equals(u.uid)).count();
        long teams = st.members.values().stream().filter(m -> m.containsKey(u.uid)).count();
        return obj("uid", u.uid, "nickname", u.nickname, "avatar", st.img(u.avatar), "karma", st.karma(u),
                "age", (c.now() - u.created) / 86_400_000L + 1, "post_count", posts, "article_count", articles,
                "team_count", teams);
    }

    private static String newPassword(Call c, String name) throws ApiError {
        String p = c.param(name);
        if (p == null || p.length() < 6 || p.length() > 20) throw new ApiError(BAD_PASSWORD, "密码长度应为 6 到 20 位");
        return p;
    }

    private static Object changePassword(Call c) throws ApiError {
        Store.User u = user(c);
        if (u.passwordHash == null) throw new ApiError(NO_PASSWORD, "还没有设置密码");
        if (!u.passwordHash.equals(Store.passwordHash(u.uid, c.req("password")))) throw new ApiError(WRONG_PASSWORD, "原密码错误");
        u.passwordHash = Store.passwordHash(u.uid, newPassword(c, "newpass"));
        return null;
    }

    private static Object setPassword(Call c) throws ApiError {
        Store.User u = user(c);
        if (u.passwordHash != null) throw new ApiError(PASSWORD_ALREADY_SET, "已经设置过密码，请使用修改密码");
        u.passwordHash = Store.passwordHash(u.uid, newPassword(c, "password"));
        return null;
    }

    /** 1 to 16 characters, unique among users. */
    private static Object changeNickname(Call c) throws ApiError {
        Store.User u = user(c);
        String name = c.req("nickname");
        if (name.codePointCount(0, name.length()) > 16) throw new ApiError(BAD_NICKNAME, "昵称最多 16 个字");
        for (Store.User x : c.store().users.values()) {
            if (x != u && name.equalsIgnoreCase(x.nickname)) throw new ApiError(BAD_NICKNAME, "昵称已被使用");
        }
        u.nickname = name;
        return null;
    }

    /** The avatar URL must name an image uploaded here (any host; the key is its last segment) or be a full URL. */
    private static Object changeAvatar(Call c) throws ApiError {
        Store.User u = user(c);
        String url = c.req("avatar");
        String key = c.store().imageKeyOf(url);
        if (key == null && !url.matches("(?i)https?://.+")) throw new ApiError(BAD_PARAM, "头像地址无效");
        u.avatar = key != null ? key : url;
        return null;
    }

    /** The new phone must have passed sms/verified in the last 10 minutes and be free. */
    private static Object changePhone(Call c) throws ApiError {
        Store.User u = user(c);
        String phone = phone(c, "phone");
        Store st = c.store();
        if (phone.equals(u.phone)) throw new ApiError(BAD_PARAM, "新手机号与当前手机号相同");
        if (st.userByPhone(phone) != null) throw new ApiError(PHONE_TAKEN, "该手机号已被其他账号使用");
        Long verified = st.verifiedPhones.get(phone);
        if (verified == null || c.now() - verified > SMS_VALID_MILLIS) throw new ApiError(PHONE_NOT_VERIFIED, "请先验证新手机号");
        st.verifiedPhones.remove(phone);
        u.phone = phone;
        return null;
    }

    /** model/UserSettings.kt */
    static JsonObject settingsJson(Store.User u) {
        JsonObject o = obj("autoplay", u.autoplay);
        u.switches.forEach(o::addProperty);
        return o;
    }

    /** Only the fields sent change; autoplay is 0..2, the switches "true"/"false". All or nothing. */
    private static Object changeSettings(Call c) throws ApiError {
        Store.User u = user(c);
        if (c.form.isEmpty()) throw new ApiError(BAD_PARAM, "没有要修改的设置");
        Integer autoplay = null;
        Map<String, Boolean> switches = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : c.form.entrySet()) {
            String v = e.getValue().trim();
            if (e.getKey().equals("autoplay")) {
                if (!v.matches("[0-2]")) throw new ApiError(BAD_PARAM, "autoplay 取值为 0、1、2");
                autoplay = Integer.parseInt(v);
            } else if (Store.SWITCH_DEFAULTS.containsKey(e.getKey())) {
                if (!v.equals("true") && !v.equals("false")) throw new ApiError(BAD_PARAM, e.getKey() + " 取值为 true 或 false");
                switches.put(e.getKey(), Boolean.parseBoolean(v));
            } else {
                throw new ApiError(BAD_PARAM, "未知的设置项 " + e.getKey());
            }
        }
        if (autoplay != null) u.autoplay = autoplay;
        u.switches.putAll(switches);
        return settingsJson(u);
    }
}
