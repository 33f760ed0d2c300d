/*
 * Part of the stand-in backend: accounts. sendsms keeps the code the SMS gateway would send and
 * prints it; register_new creates the doctor (who is also the chat account: user name = phone,
 * password = the stored MD5), login checks phone and password, get_new_password resets it.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

public class AccountApi {
    private static final Random random = new Random();

    public static void register(final StubServer s) {
        final Store store = s.store;
        // every new doctor's picture until an avatar is uploaded
        s.files.put(StubServer.UPLOADS + "icon_man.png", Store.placeholderPng(0x4682B4, 96));
        s.api("sendsms", r -> {
            String phone = r.p("phone");
            int status = r.i("status");
            if (phone == null || !phone.matches("1\\d{10}")) return StubServer.err("手机号不正确");
            if (status == 1 && store.doctorByPhone(phone) != null) return StubServer.err("该手机号已注册");
            if (status == 2 && store.doctorByPhone(phone) == null) return StubServer.err("该手机号尚未注册");
            String code = String.format("%06d", random.nextInt(1000000));
            store.smsCodes.put(phone + "/" + status, code);
            System.out.println("[sms] to " + phone + ": " + code);
            return StubServer.ok();
        });
        s.api("register_new", r -> {
            String phone = r.p("phone");
            if (!checkCode(store, phone, 1, r.p("code"))) return StubServer.err("验证码错误");
            if (store.doctorByPhone(phone) != null) return StubServer.err("该手机号已注册");
            return StubServer.tru(store.addDoctor(phone, r.p("password"), r.p("name")));
        });
        s.api("login", r -> {
            JSONObject d = store.doctorByPhone(String.valueOf(r.p("phone")));
            if (d == null || !d.getString("password").equals(r.p("password"))) return StubServer.err("手机号或密码错误");
            return StubServer.tru(d);
        });
        s.api("get_new_password", r -> {
            String phone = r.p("phone");
            JSONObject d = store.doctorByPhone(String.valueOf(phone));
            if (d == null) return StubServer.err("该手机号尚未注册");
            if (!checkCode(store, phone, 2, r.p("code"))) return StubServer.err("验证码错误");
            d.put("password", r.p("password"));
            return "{\"response\":\"true\"}";
        });
    }

    /** A code is good once: it is used up when it matches. */
    private static boolean checkCode(Store store, String phone, int status, String code) {
        String key = phone + "/" + status;
        if (code == null || !code.equals(store.smsCodes.get(key))) return false;
        store.smsCodes.remove(key);
        return true;
    }
}
