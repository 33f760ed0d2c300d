/*
 * Part of the stand-in backend: the cases (微病例) area. Published cases with their stored images
 * and tags (newest first, 10 a page), views counted when a case is opened, comments with an unread
 * notice for the case's author (cleared when the author lists them), my cases, cases I commented
 * on, promotion of a new case for 500 credits to the other doctors, the case-page banners (seed
 * cases.json), the sample-case images and the shared case page. Only certified doctors
 * (is_approved 2, set by the operator) may publish or comment.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CasesApi {
    static final String BANNERS = "/jyly/yulonghui/uploads/";
    static final String SHARE_PAGE = "/jyly/app_app.php/faxian/share_case/id/";
    /** What promoting a case costs. */
    static final int SPREAD_CREDITS = 500;

    private final StubServer s;
    private final JSONArray banners;
    /** Cases, newest first: id, uid, zhusu, zhenduan, is_help, is_spread, view, ctime, image (names), tag. */
    public final List<JSONObject> cases = new ArrayList<>();
    /** Comments in order: id, case_id, uid, content, ctime, read (seen by the case's author). */
    public final List<JSONObject> comments = new ArrayList<>();

    CasesApi(StubServer s, JSONArray banners) {
        this.s = s;
        this.banners = banners;
    }

    public static void register(StubServer s) {
        JSONObject seed = (JSONObject) Store.seed("cases.json");
        JSONArray banners = new JSONArray();
        for (Object o : seed.getJSONArray("banners")) {
            JSONObject b = (JSONObject) o;
            s.files.put(BANNERS + b.getString("image"), Store.placeholderPng(Integer.parseInt(b.getString("rgb"), 16), 120));
            JSONObject bean = new JSONObject(true);
            bean.put("id", b.getIntValue("id"));
            bean.put("image", b.getString("image"));
            banners.add(bean);
        }
        for (Object name : seed.getJSONArray("samples")) {
            s.files.put(StubServer.UPLOADS + name, Store.placeholderPng(0x90A4AE, 96));
        }
        s.files.putIfAbsent(StubServer.UPLOADS + "icon.png", Store.placeholderPng(0x2E8B57, 96));

        final CasesApi c = s.area(CasesApi.class, new CasesApi(s, banners));
        s.api("get_last_count2", r -> c.lastCount(r.i("uid")));
        s.api("get_case_list", r -> c.list(r.i("p")));
        s.api("case_detail", r -> c.detail(r.i("id")));
        s.api("comment_case", r -> c.comment(r.i("id"), r.i("uid"), r.p("content")));
        s.api("add_case", c::add);
        s.api("my_case", r -> c.mine(r.i("uid")));
        s.api("my_comment_case", r -> c.commented(r.i("uid")));
        s.api("get_commenter_list2", r -> c.notices(r.i("uid")));
        s.page(SHARE_PAGE, r -> c.sharePage(r.path));
    }

    synchronized String lastCount(int uid) {
        int n = 0;
        for (JSONObject m : comments) {
            if (!m.getBooleanValue("read") && m.getIntValue("uid") != uid && authorOf(m) == uid) n++;
        }
        JSONObject o = new JSONObject(true);
        o.put("last_count", n);
        o.put("lunbo_list", banners);
        return StubServer.tru(o);
    }

    synchronized String list(int p) {
        JSONArray a = new JSONArray();
        int from = (Math.max(p, 1) - 1) * 10;
        for (int i = from; i < cases.size() && i < from + 10; i++) {
            a.add(row(cases.get(i)));
        }
        return StubServer.tru(a);
    }

    synchronized String detail(int id) {
        JSONObject c = find(id);
        if (c == null) return StubServer.err("病例不存在");
        c.put("view", c.getIntValue("view") + 1);
        JSONObject o = row(c);
        JSONArray list = new JSONArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JSONObject m = comments.get(i);
            if (m.getIntValue("case_id") != id) continue;
            JSONObject item = new JSONObject(true);
            item.put("content", m.getString("content"));
            item.put("ctime", m.getString("ctime"));
            item.put("is_niming", 0);
            item.put("doctor_info", info(s.store.doctor(m.getIntValue("uid"))));
            list.add(item);
        }
        o.put("comment_list", list);
        return StubServer.tru(o);
    }

    synchronized String comment(int id, int uid, String content) {
        JSONObject d = s.store.doctor(uid);
        if (d == null) return StubServer.err("用户不存在");
        if (d.getIntValue("is_approved") != 2) return StubServer.err("您当前还没有认证，不能进行该操作");
        if (find(id) == null) return StubServer.err("病例不存在");
        if (content == null || content.trim().isEmpty()) return StubServer.err("请写点什么在评论吧...");
        JSONObject m = new JSONObject(true);
        m.put("id", s.store.nextId());
        m.put("case_id", id);
        m.put("uid", uid);
        m.put("content", content);
        m.put("ctime", now());
        m.put("read", false);
        comments.add(m);
        return StubServer.ok();
    }

    synchronized String add(StubServer.Req r) {
        JSONObject d = s.store.doctor(r.i("uid"));
        if (d == null) return StubServer.err("用户不存在");
        if (d.getIntValue("is_approved") != 2) return StubServer.err("您当前还没有认证，不能进行该操作");
        List<StubServer.Upload> images = r.files.get("image[]");
        String zhusu = r.p("zhusu"), zhenduan = r.p("zhenduan"), tag = r.p("tag");
        if (images == null || images.isEmpty() || empty(zhusu) || empty(zhenduan) || empty(tag)) {
            return StubServer.err("请完善病历再发布");
        }
        if (images.size() > 9) return StubServer.err("最多上传9张图片");
        boolean spread = r.i("is_spread") == 1;
        if (spread && d.getIntValue("credits") < SPREAD_CREDITS) return StubServer.err("您的积分不足，不能推广发送。");
        JSONArray names = new JSONArray();
        for (StubServer.Upload u : images) {
            names.add(s.storeUpload(u));
        }
        JSONArray tags = new JSONArray();
        for (String t : tag.trim().split(" +")) {
            tags.add(t);
        }
        JSONObject c = new JSONObject(true);
        c.put("id", s.store.nextId());
        c.put("uid", d.getIntValue("id"));
        c.put("zhusu", zhusu.trim());
        c.put("zhenduan", zhenduan.trim());
        c.put("is_help", r.i("is_help") == 1 ? 1 : 0);
        c.put("is_spread", spread ? 1 : 0);
        c.put("view", 0);
        c.put("ctime", now());
        c.put("image", names);
        c.put("tag", tags);
        cases.add(0, c);
        if (!spread) return StubServer.ok();
        d.put("credits", d.getIntValue("credits") - SPREAD_CREDITS);
        // promoted to every other doctor
        return StubServer.tru(s.store.doctors.size() - 1);
    }

    synchronized String mine(int uid) {
        JSONArray a = new JSONArray();
        for (JSONObject c : cases) {
            if (c.getIntValue("uid") == uid) a.add(row(c));
        }
        return StubServer.tru(a);
    }

    /** Cases uid commented on, the latest commented first, each once. */
    synchronized String commented(int uid) {
        List<Integer> ids = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JSONObject m = comments.get(i);
            if (m.getIntValue("uid") == uid && !ids.contains(m.getIntValue("case_id"))) ids.add(m.getIntValue("case_id"));
        }
        JSONArray a = new JSONArray();
        for (int id : ids) {
            a.add(row(find(id)));
        }
        return StubServer.tru(a);
    }

    /** Comments by others on uid's cases, newest first; listing them marks them read. */
    synchronized String notices(int uid) {
        JSONArray a = new JSONArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JSONObject m = comments.get(i);
            if (m.getIntValue("uid") == uid || authorOf(m) != uid) continue;
            JSONObject o = new JSONObject(true);
            o.put("uid", m.getIntValue("uid"));
            o.put("from_id", m.getIntValue("case_id"));
            o.put("content", m.getString("content"));
            o.put("is_niming", 0);
            o.put("ctime", m.getString("ctime"));
            o.put("doctor_info", info(s.store.doctor(m.getIntValue("uid"))));
            a.add(o);
            m.put("read", true);
        }
        return StubServer.tru(a);
    }

    /** The shared case page: .../share_case/id/<id>/type/1 */
    synchronized String sharePage(String path) {
        String rest = path.substring(SHARE_PAGE.length());
        int id;
        try {
            id = Integer.parseInt(rest.split("/")[0]);
        } catch (NumberFormatException e) {
            id = 0;
        }
        JSONObject c = find(id);
        if (c == null) return "<html><head><meta charset=\"utf-8\"><title>微病例</title></head><body><p>病例不存在</p></body></html>";
        JSONObject o = row(c);
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>微病例</title></head><body>");
        b.append("<h3>").append(esc(o.getJSONObject("doctor_info").getString("name"))).append("</h3>");
        b.append("<p>主诉：").append(esc(c.getString("zhusu"))).append("</p>");
        b.append("<p>诊断：").append(esc(c.getString("zhenduan"))).append("</p>");
        b.append("<p>").append(esc(String.join(" ", c.getJSONArray("tag").toJavaList(String.class)))).append("</p>");
        for (Object url : o.getJSONArray("image")) {
            b.append("<img width=\"100%\" src=\"").append(url).append("\">");
        }
        return b.append("</body></html>").toString();
    }

    /** A case as the app reads it: counts, full image URLs and the author. */
    private JSONObject row(JSONObject c) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "uid", "zhusu", "zhenduan", "is_help", "is_spread", "view", "ctime"}) {
            o.put(k, c.get(k));
        }
        int n = 0;
        for (JSONObject m : comments) {
            if (m.getIntValue("case_id") == c.getIntValue("id")) n++;
        }
        o.put("comment", String.valueOf(n));
        JSONArray urls = new JSONArray();
        for (Object name : c.getJSONArray("image")) {
            urls.add(s.url() + StubServer.UPLOADS + name);
        }
        o.put("image_count", urls.size());
        o.put("image", urls);
        o.put("tag", c.getJSONArray("tag"));
        o.put("doctor_info", info(s.store.doctor(c.getIntValue("uid"))));
        return o;
    }

    private int authorOf(JSONObject comment) {
        JSONObject c = find(comment.getIntValue("case_id"));
        return c == null ? 0 : c.getIntValue("uid");
    }

    private JSONObject find(int id) {
        for (JSONObject c : cases) {
            if (c.getIntValue("id") == id) return c;
        }
        return null;
    }

    /** What others may see of a doctor; unset texts are empty. */
    private static JSONObject info(JSONObject d) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"name", "hospital", "keshi", "zhicheng", "picture", "phone"}) {
            o.put(k, d == null || d.getString(k) == null ? "" : d.getString(k));
        }
        return o;
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
