/*
 * Part of the stand-in backend: the tocao (医聊) area. Posts (named or anonymous, with an optional
 * stored picture), votes (ding/cai, one per doctor and post, toggled), replies with a notification
 * to the post's author (unread until the author opens the list), doctor cards and per-doctor lists.
 * Doctors are the store's; their tocao_count there is the number of named posts others can list.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TocaoApi {
    /** The name shown for anonymous posts and replies. */
    static final String ANONYMOUS = "匿名医生";

    private final Store store;
    /** Posts, newest first: id, uid, content, image, is_niming, ctime, day, comment. */
    public final List<JSONObject> posts = new ArrayList<>();
    /** Votes by post id: voter uid to 1 (ding) or 2 (cai). */
    public final Map<Integer, Map<Integer, Integer>> votes = new HashMap<>();
    /** Replies in order: from_id, uid, content, is_niming, ctime, comment_to, read. */
    public final List<JSONObject> replies = new ArrayList<>();

    TocaoApi(Store store) {
        this.store = store;
    }

    public static void register(StubServer s) {
        final TocaoApi t = s.area(TocaoApi.class, new TocaoApi(s.store));
        s.api("get_tocao_list", r -> t.list(r.i("p"), r.i("uid")));
        s.api("get_last_count", r -> t.lastCount(r.i("uid")));
        s.api("tocao_ding_cai", r -> t.vote(r.i("uid"), r.i("from_id"), r.i("dig")));
        s.api("add_tocao", r -> {
            StubServer.Upload u = r.file("image");
            return t.add(r.i("uid"), r.p("content"), r.i("is_niming"), u == null ? null : s.storeUpload(u));
        });
        s.api("tocao_detail", r -> t.detail(r.i("id"), r.i("uid")));
        s.api("comment_tocao", r -> t.reply(r.i("uid"), r.i("from_id"), r.p("content"), r.i("comment_to"),
                r.i("is_niming")));
        s.api("get_doctor_info_by_phone", r -> t.doctorCard(r.p("hxid")));
        s.api("get_tocao_list_by_id", r -> t.listOf(r.p("hxid"), r.i("uid")));
        s.api("del_tocao", r -> t.delete(r.i("id")));
        s.api("get_commenter_list", r -> t.commenters(r.i("uid")));
    }

    synchronized String list(int p, int uid) {
        JSONArray a = new JSONArray();
        int from = (Math.max(p, 1) - 1) * 10;
        for (int i = from; i < posts.size() && i < from + 10; i++) {
            a.add(row(posts.get(i), uid));
        }
        return StubServer.tru(a);
    }

    synchronized String lastCount(int uid) {
        int n = 0;
        for (JSONObject c : replies) {
            if (c.getIntValue("comment_to") == uid && !c.getBooleanValue("read")) n++;
        }
        JSONObject o = new JSONObject();
        o.put("last_count", n);
        return StubServer.tru(o);
    }

    synchronized String vote(int uid, int from_id, int dig) {
        if (store.doctor(uid) == null) return StubServer.err("请先登录");
        if (post(from_id) == null) return StubServer.err("该吐槽已被删除");
        if (dig != 1 && dig != 2) return StubServer.err("参数错误");
        Map<Integer, Integer> v = votes.get(from_id);
        if (v == null) votes.put(from_id, v = new HashMap<>());
        Integer old = v.get(uid);
        if (old != null && old == dig) {
            v.remove(uid);
        } else {
            v.put(uid, dig);
        }
        JSONObject o = new JSONObject();
        o.put("text", String.valueOf(count(from_id, dig)));
        return StubServer.tru(o);
    }

    public synchronized String add(int uid, String content, int is_niming, String image) {
        JSONObject d = store.doctor(uid);
        if (d == null) return StubServer.err("请先登录");
        if (d.getIntValue("is_approved") != 2) return StubServer.err("您当前还没有认证，不能进行该操作");
        if (content == null || content.trim().isEmpty()) return StubServer.err("请写点什么再吐槽...");
        if (content.length() > 150) return StubServer.err("吐槽不能超过150字");
        Date now = new Date();
        JSONObject t = new JSONObject(true);
        t.put("id", store.nextId());
        t.put("uid", uid);
        t.put("content", content);
        t.put("image", image);
        t.put("is_niming", is_niming == 1 ? 1 : 0);
        t.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
        t.put("day", new SimpleDateFormat("yyyy-MM-dd").format(now));
        t.put("comment", 0);
        posts.add(0, t);
        countPosts(d);
        int today = 0;
        for (JSONObject o : posts) {
            if (o.getIntValue("uid") == uid && o.getString("day").equals(t.getString("day"))) today++;
        }
        // the app announces +5 points for each of the day's first ten posts
        if (today < 10) d.put("credits", d.getIntValue("credits") + 5);
        return StubServer.tru(today);
    }

    synchronized String detail(int id, int uid) {
        JSONObject t = post(id);
        if (t == null) return StubServer.err("该吐槽已被删除");
        JSONObject o = row(t, uid);
        JSONArray list = new JSONArray();
        for (JSONObject c : replies) {
            if (c.getIntValue("from_id") != id) continue;
            JSONObject item = new JSONObject(true);
            boolean anonymous = c.getIntValue("is_niming") == 1;
            JSONObject d = store.doctor(c.getIntValue("uid"));
            item.put("tocao_name", anonymous ? ANONYMOUS : d.getString("name"));
            item.put("content", c.getString("content"));
            item.put("ctime", c.getString("ctime"));
            item.put("is_niming", c.getIntValue("is_niming"));
            item.put("doctor_info", anonymous ? anonymousInfo() : info(d));
            list.add(item);
        }
        o.put("comment_list", list);
        return StubServer.tru(o);
    }

    public synchronized String reply(int uid, int from_id, String content, int comment_to, int is_niming) {
        JSONObject d = store.doctor(uid);
        if (d == null) return StubServer.err("请先登录");
        if (d.getIntValue("is_approved") != 2) return StubServer.err("您当前还没有认证，不能进行该操作");
        JSONObject t = post(from_id);
        if (t == null) return StubServer.err("该吐槽已被删除");
        if (content == null || content.isEmpty()) return StubServer.err("请写点什么在评论吧...");
        JSONObject c = new JSONObject(true);
        c.put("from_id", from_id);
        c.put("uid", uid);
        c.put("content", content);
        c.put("is_niming", is_niming == 1 ? 1 : 0);
        c.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        c.put("comment_to", comment_to);
        // the author isn't notified of their own replies
        c.put("read", comment_to == uid);
        replies.add(c);
        t.put("comment", t.getIntValue("comment") + 1);
        return StubServer.ok();
    }

    synchronized String doctorCard(String hxid) {
        JSONObject d = hxid == null ? null : store.doctorByPhone(hxid);
        if (d == null) return StubServer.err("没有找到该医生");
        JSONObject o = info(d);
        o.put("tocao_count", d.getIntValue("tocao_count"));
        // a new contact's record (NewFriendsAdapter, DemoHXSDKHelper) also keeps these
        o.put("id", d.getIntValue("id"));
        o.put("school", d.getString("school"));
        return StubServer.tru(o);
    }

    synchronized String listOf(String hxid, int uid) {
        JSONObject d = hxid == null ? null : store.doctorByPhone(hxid);
        if (d == null) return StubServer.err("没有找到该医生");
        boolean own = d.getIntValue("id") == uid;
        JSONArray a = new JSONArray();
        for (JSONObject t : posts) {
            if (t.getIntValue("uid") != d.getIntValue("id")) continue;
            // others never see which anonymous posts are this doctor's
            if (!own && t.getIntValue("is_niming") == 1) continue;
            a.add(row(t, uid));
        }
        if (own && a.isEmpty()) return StubServer.ok();
        return StubServer.tru(a);
    }

    synchronized String delete(int id) {
        JSONObject t = post(id);
        if (t == null) return StubServer.err("该吐槽已被删除");
        posts.remove(t);
        votes.remove(id);
        for (Iterator<JSONObject> it = replies.iterator(); it.hasNext(); ) {
            if (it.next().getIntValue("from_id") == id) it.remove();
        }
        JSONObject d = store.doctor(t.getIntValue("uid"));
        if (d != null) countPosts(d);
        return StubServer.ok();
    }

    synchronized String commenters(int uid) {
        JSONArray a = new JSONArray();
        for (int i = replies.size() - 1; i >= 0; i--) {
            JSONObject c = replies.get(i);
            if (c.getIntValue("comment_to") != uid || c.getIntValue("uid") == uid) continue;
            boolean anonymous = c.getIntValue("is_niming") == 1;
            JSONObject o = new JSONObject(true);
            o.put("uid", anonymous ? 0 : c.getIntValue("uid"));
            o.put("from_id", c.getIntValue("from_id"));
            o.put("content", c.getString("content"));
            o.put("is_niming", c.getIntValue("is_niming"));
            o.put("ctime", c.getString("ctime"));
            o.put("doctor_info", anonymous ? anonymousInfo() : info(store.doctor(c.getIntValue("uid"))));
            a.add(o);
            c.put("read", true);
        }
        return StubServer.tru(a);
    }

    private JSONObject post(int id) {
        for (JSONObject t : posts) {
            if (t.getIntValue("id") == id) return t;
        }
        return null;
    }

    private int count(int id, int dig) {
        int n = 0;
        Map<Integer, Integer> v = votes.get(id);
        if (v != null) {
            for (int d : v.values()) {
                if (d == dig) n++;
            }
        }
        return n;
    }

    /** A post as the lists show it to uid: is_dig is uid's own vote. */
    private JSONObject row(JSONObject t, int uid) {
        int id = t.getIntValue("id");
        boolean anonymous = t.getIntValue("is_niming") == 1;
        JSONObject d = store.doctor(t.getIntValue("uid"));
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("uid", t.getIntValue("uid"));
        o.put("tocao_name", anonymous ? ANONYMOUS : d.getString("name"));
        o.put("content", t.getString("content"));
        o.put("image", t.getString("image"));
        o.put("ding", count(id, 1));
        o.put("cai", count(id, 2));
        o.put("comment", t.getIntValue("comment"));
        o.put("ctime", t.getString("ctime"));
        Map<Integer, Integer> v = votes.get(id);
        Integer mine = v == null ? null : v.get(uid);
        o.put("is_dig", mine == null ? 0 : mine);
        o.put("is_niming", anonymous ? 1 : 0);
        // only the author sees who wrote an anonymous post (their own card lists it too)
        o.put("doctor_info", anonymous && uid != t.getIntValue("uid") ? null : info(d));
        return o;
    }

    /** What others may see of a doctor; unset texts are empty. */
    private static JSONObject info(JSONObject d) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"name", "phone", "picture", "hospital", "keshi", "zhicheng"}) {
            o.put(k, d.getString(k) == null ? "" : d.getString(k));
        }
        o.put("nick_name", ANONYMOUS);
        return o;
    }

    private static JSONObject anonymousInfo() {
        JSONObject o = new JSONObject(true);
        o.put("nick_name", ANONYMOUS);
        return o;
    }

    /** Keeps the doctor's tocao_count: the named posts others can list. */
    private void countPosts(JSONObject d) {
        int n = 0;
        for (JSONObject t : posts) {
            if (t.getIntValue("uid") == d.getIntValue("id") && t.getIntValue("is_niming") == 0) n++;
        }
        d.put("tocao_count", n);
    }
}
