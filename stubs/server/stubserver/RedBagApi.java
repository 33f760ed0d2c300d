/*
 * Part of the stand-in backend: the red bag with withdrawal, and the medical forum.
 * Red-bag entries are booked by the operator (tests call book(...)); get_gift_list computes a
 * month's entries, total, the months that exist and whether withdrawal is open (a month is open
 * once it is over) from them. add_pay records a withdrawal request (pending); the operator's
 * transfer (transfer(...), tests only) marks it paid. The forum serves the seed articles of
 * seed/forum.json, their pages as plain HTML and placeholder pictures under /jyly/admin/uploads/.
 * The withdrawal rules page lives here too.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RedBagApi {
    public static final String PAGES = "/jyly/app_app.php/faxian/";
    public static final String FORUM_IMAGES = "/jyly/admin/uploads/";

    /** Red-bag entries by doctor id: {category, score, ymd "yyyy-MM-dd"}. */
    public final Map<Integer, List<JSONObject>> entries = new HashMap<>();
    /** Withdrawal requests by "uid/ym": {ym, pay, score, is_send 1|2, shenqing_time, utime}. */
    public final Map<String, JSONObject> withdrawals = new HashMap<>();
    /** The last Alipay account each doctor gave. */
    public final Map<Integer, String> pays = new HashMap<>();
    /** Forum articles (seed), newest first; each counts its shares. */
    public final List<JSONObject> articles = new ArrayList<>();

    private StubServer s;

    public static void register(final StubServer s) {
        final RedBagApi a = s.area(RedBagApi.class, new RedBagApi());
        a.s = s;
        JSONArray seed = ((JSONObject) Store.seed("forum.json")).getJSONArray("articles");
        int[] colours = {0x4DB6AC, 0x7986CB, 0xFFB74D, 0xE57373};
        for (int i = 0; i < seed.size(); i++) {
            JSONObject art = seed.getJSONObject(i);
            art.put("shares", 0);
            a.articles.add(art);
            s.files.put(FORUM_IMAGES + art.getString("image1"), Store.placeholderPng(colours[i % colours.length], 64));
        }
        s.api("get_gift_list", a::giftList);
        s.api("add_pay", a::addPay);
        s.api("waitting", a::waitting);
        s.api("get_zhuanti_list", a::articleList);
        s.api("share_faxian", a::share);
        s.page(PAGES + "zhuanti_detail/", a::articlePage);
        s.page(PAGES + "tixian_rule", r -> html("提现规则", "<p>每月红包在当月结束后开放提现。</p>"
                + "<p>填写支付宝账号提交申请，工作人员核对后转账，转账后可查看转账时间。</p>"));
    }

    // ---- operator (tests only) ----

    /** The operator books a red-bag entry for a doctor; ymd is "yyyy-MM-dd". */
    public synchronized void book(int uid, String category, int score, String ymd) {
        JSONObject e = new JSONObject(true);
        e.put("category", category);
        e.put("score", score);
        e.put("ymd", ymd);
        List<JSONObject> l = entries.get(uid);
        if (l == null) entries.put(uid, l = new ArrayList<>());
        l.add(e);
    }

    /** The operator has transferred the money of a pending request: it becomes paid. */
    public synchronized void transfer(int uid, String ym) {
        JSONObject w = withdrawals.get(uid + "/" + ym);
        w.put("is_send", 2);
        w.put("utime", now());
    }

    // ---- red bag ----

    private synchronized String giftList(StubServer.Req r) {
        int uid = r.i("uid");
        if (s.store.doctor(uid) == null) return StubServer.err("用户不存在");
        String ym = r.p("ym") == null ? thisMonth() : r.p("ym");
        if (!ym.matches("\\d{4}-\\d{2}")) return StubServer.err("月份不正确");
        TreeSet<String> months = months(uid);
        String pre = months.lower(ym);
        String next = months.higher(ym);
        JSONArray list = new JSONArray();
        int total = 0;
        for (JSONObject e : monthEntries(uid, ym)) {
            list.add(e);
            total += e.getIntValue("score");
        }
        JSONObject w = withdrawals.get(uid + "/" + ym);
        JSONObject o = new JSONObject(true);
        o.put("this_month", ym);
        o.put("pre_month", pre == null ? "" : pre);
        o.put("pre_button", pre == null ? 0 : 1);
        o.put("next_month", next == null ? "" : next);
        o.put("next_button", next == null ? 0 : 1);
        o.put("score", total);
        o.put("true_score", total);
        o.put("is_send", w == null ? 0 : w.getIntValue("is_send"));
        o.put("gift_button", isOpen(ym) ? 1 : 0);
        o.put("pay", pays.containsKey(uid) ? pays.get(uid) : "");
        o.put("list", list);
        return StubServer.tru(o);
    }

    private synchronized String addPay(StubServer.Req r) {
        int uid = r.i("uid");
        String ym = r.p("ym");
        String pay = r.p("pay") == null ? "" : r.p("pay").trim();
        if (s.store.doctor(uid) == null) return StubServer.err("用户不存在");
        if (ym == null || !ym.matches("\\d{4}-\\d{2}") || !isOpen(ym)) return StubServer.err("未到领取时间");
        if (pay.isEmpty()) return StubServer.err("请填写支付宝账号");
        if (withdrawals.containsKey(uid + "/" + ym)) return StubServer.err("该月红包已申请提现");
        int total = 0;
        for (JSONObject e : monthEntries(uid, ym)) total += e.getIntValue("score");
        if (total <= 0) return StubServer.err("暂时无法提现");
        JSONObject w = new JSONObject(true);
        w.put("ym", ym);
        w.put("pay", pay);
        w.put("score", total);
        w.put("is_send", 1);
        w.put("shenqing_time", now());
        w.put("utime", "");
        withdrawals.put(uid + "/" + ym, w);
        pays.put(uid, pay);
        JSONObject o = new JSONObject();
        o.put("is_send", 1);
        return StubServer.tru(o);
    }

    private synchronized String waitting(StubServer.Req r) {
        JSONObject w = withdrawals.get(r.i("uid") + "/" + r.p("ym"));
        if (w == null) return StubServer.err("没有该月的提现记录");
        JSONObject o = new JSONObject(true);
        o.put("score", w.getIntValue("score"));
        o.put("shenqing_time", w.getString("shenqing_time"));
        o.put("utime", w.getString("utime"));
        return StubServer.tru(o);
    }

    /** The months with entries, and the current month. */
    private TreeSet<String> months(int uid) {
        TreeSet<String> m = new TreeSet<>();
        m.add(thisMonth());
        List<JSONObject> l = entries.get(uid);
        if (l != null) {
            for (JSONObject e : l) m.add(e.getString("ymd").substring(0, 7));
        }
        return m;
    }

    private List<JSONObject> monthEntries(int uid, String ym) {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> l = entries.get(uid);
        if (l != null) {
            for (JSONObject e : l) {
                if (e.getString("ymd").startsWith(ym)) out.add(e);
            }
        }
        return out;
    }

    /** Withdrawal opens once the month is over. */
    private static boolean isOpen(String ym) {
        return ym.compareTo(thisMonth()) < 0;
    }

    private static String thisMonth() {
        return new SimpleDateFormat("yyyy-MM").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- forum ----

    private synchronized String articleList(StubServer.Req r) {
        int p = Math.max(1, r.i("p"));
        int uid = r.i("uid");
        JSONArray page = new JSONArray();
        for (int i = (p - 1) * 10; i < Math.min(articles.size(), p * 10); i++) {
            JSONObject art = articles.get(i);
            JSONObject o = new JSONObject(true);
            o.put("detail_url", s.url() + PAGES + "zhuanti_detail/id/" + art.getIntValue("id") + "/userid/" + uid);
            o.put("category", art.getString("category"));
            o.put("ctime", art.getString("ctime"));
            o.put("title", art.getString("title"));
            o.put("image1", art.getString("image1"));
            page.add(o);
        }
        return StubServer.tru(page);
    }

    private synchronized String share(StubServer.Req r) {
        JSONObject art = article(r.p("url"));
        if (art == null) return StubServer.err("文章不存在");
        art.put("shares", art.getIntValue("shares") + 1);
        return StubServer.tru(art.getString("title"));
    }

    private synchronized String articlePage(StubServer.Req r) {
        JSONObject art = article(r.path);
        if (art == null) return html("文章不存在", "<p>文章不存在</p>");
        return html(art.getString("title"), "<p>" + art.getString("category") + " " + art.getString("ctime")
                + "</p><img src=\"" + FORUM_IMAGES + art.getString("image1") + "\"/><p>" + art.getString("body") + "</p>");
    }

    /** The article an address names by its "/id/<n>" part. */
    private JSONObject article(String url) {
        if (url == null) return null;
        Matcher m = Pattern.compile("/id/(\\d+)").matcher(url);
        if (!m.find()) return null;
        for (JSONObject art : articles) {
            if (art.getString("id").equals(m.group(1))) return art;
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }
}
