/*
 * Part of the stand-in backend: the "me" area. update_password checks the old MD5 and stores the
 * new one (the chat account signs in with the same stored password), feedback stores the text,
 * share_ribao answers the share title of a page of this server, duiba_login answers the address of
 * the credits mall for the doctor with the credits the store holds. Also serves the plain pages
 * about, withdrawal rules and daily news, and the stand-in of the outside credits mall: a page
 * showing the credits and offering the mall's events as duiba://<event>?... links.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MeApi {
    public static final String ABOUT = "/jyly/app_app.php/about/about";
    public static final String TIXIAN = "/jyly/app_app.php/faxian/tixian_rule";
    public static final String RIBAO = "/jyly/app_app.php/faxian/news_list.html";
    public static final String MALL = "/duiba/mall";

    /** Feedback as sent: {uid, content, time}. */
    public final List<JSONObject> feedback = new ArrayList<>();
    /** Share titles of this area's pages by path. */
    final Map<String, String> titles = new LinkedHashMap<>();
    /** The mall's coupon code of each doctor, made on first visit. */
    final Map<Integer, String> coupons = new LinkedHashMap<>();
    private final Random random = new Random();

    public static void register(final StubServer s) {
        final Store store = s.store;
        final MeApi me = s.area(MeApi.class, new MeApi());
        me.titles.put(ABOUT, "关于我们");
        me.titles.put(TIXIAN, "提现规则");
        me.titles.put(RIBAO, "医生日报");
        s.files.putIfAbsent(StubServer.UPLOADS + "icon.png", Store.placeholderPng(0x2E8B57, 96));

        s.api("update_password", r -> {
            JSONObject d = store.doctor(r.i("uid"));
            if (d == null) return StubServer.err("用户不存在");
            if (!d.getString("password").equals(r.p("old_password"))) return StubServer.err("原密码错误");
            d.put("password", r.p("new_password"));
            return StubServer.ok();
        });
        s.api("feedback", r -> {
            if (store.doctor(r.i("uid")) == null) return StubServer.err("用户不存在");
            JSONObject f = new JSONObject(true);
            f.put("uid", r.i("uid"));
            f.put("content", r.p("content"));
            f.put("time", System.currentTimeMillis() / 1000);
            synchronized (me.feedback) {
                me.feedback.add(f);
            }
            return StubServer.ok();
        });
        s.api("share_ribao", r -> {
            String path = null;
            try {
                path = new URI(String.valueOf(r.p("url"))).getPath();
            } catch (Exception e) {
                return StubServer.err("链接无效");
            }
            return StubServer.tru(path == null ? null : me.titles.get(path));
        });
        s.api("duiba_login", r -> {
            JSONObject d = store.doctor(r.i("uid"));
            if (d == null) return StubServer.err("用户不存在");
            return StubServer.tru(s.url() + MALL + "?uid=" + d.getIntValue("id") + "&credits=" + d.getIntValue("credits"));
        });

        s.page(ABOUT, r -> html("关于我们", "<p>本应用是为认证医生提供病例交流、医聊、红包与积分服务的移动平台。</p>"
                + "<p>客服时间：工作日 9:00-18:00</p>"
                + "<p><a href=\"" + RIBAO + "\">医生日报</a></p>"
                + "<p><a href=\"" + TIXIAN + "\">提现规则</a></p>"));
        s.page(RIBAO, r -> html("医生日报", "<p>每日为医生整理的医学资讯。</p>"));
        s.page(MALL, r -> {
            int uid = r.i("uid");
            String credits = String.valueOf(r.i("credits"));
            String code;
            synchronized (me.coupons) {
                code = me.coupons.get(uid);
                if (code == null) {
                    code = String.format("%08d", me.random.nextInt(100000000));
                    me.coupons.put(uid, code);
                }
            }
            String self = s.url() + MALL + "?uid=" + uid + "&credits=" + credits;
            return html("积分商城", "<p>我的积分：<b id=\"credits\">" + credits + "</b></p>"
                    + "<p><a href=\"duiba://localRefresh?credits=" + credits + "\">刷新积分</a></p>"
                    + "<p>我的券码：" + code + " <a href=\"duiba://copyCode?code=" + code + "\">复制券码</a></p>"
                    + "<p><a href=\"duiba://share?url=" + enc(self) + "&thumbnail="
                    + enc(s.url() + StubServer.UPLOADS + "icon.png") + "&title=" + enc("积分商城")
                    + "&subtitle=" + enc("用积分兑换好礼") + "\">分享</a></p>"
                    + "<p><a href=\"duiba://login\">登录</a></p>");
        });
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
