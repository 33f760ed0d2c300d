/*
 * Part of the stand-in backend: the daily mood check-in and the doctors' system messages.
 * Moods come from seed/mood.json (pictures are placeholders under uploads/); a doctor checks in
 * once a day and earns 5 credits (the doctor's "credits" in the store). The history page lists a
 * doctor's check-ins. System messages are written by the operator (tests call message(...));
 * get_message_detail answers a message as it was and then marks it read.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoodApi {
    public static final int CHECK_IN_CREDITS = 5;
    private static final String DEFAULT_IMG = "mood_default.png";

    /** The seed moods {id, name, img}. */
    public final List<JSONObject> moods = new ArrayList<>();
    /** Check-ins by doctor id, oldest first: {date "yyyy-MM-dd", id, name, img}. */
    public final Map<Integer, List<JSONObject>> checkIns = new HashMap<>();
    /** System messages by doctor id, oldest first: {id (a string), name, ctime, content, is_read}. */
    public final Map<Integer, List<JSONObject>> messages = new HashMap<>();

    private StubServer s;

    public static void register(final StubServer s) {
        final MoodApi a = s.area(MoodApi.class, new MoodApi());
        a.s = s;
        JSONArray seed = ((JSONObject) Store.seed("mood.json")).getJSONArray("moods");
        int[] colours = {0xFFD54F, 0x81C784, 0x90A4AE, 0x4FC3F7, 0xE57373, 0xBA68C8};
        for (int i = 0; i < seed.size(); i++) {
            JSONObject m = seed.getJSONObject(i);
            a.moods.add(m);
            s.files.put(StubServer.UPLOADS + m.getString("img"), Store.placeholderPng(colours[i % colours.length], 96));
        }
        s.files.put(StubServer.UPLOADS + DEFAULT_IMG, Store.placeholderPng(0xB0BEC5, 96));
        s.api("get_today_xinqing", a::today);
        s.api("get_xinqing_list", a::moodList);
        s.api("add_today_xinqing", a::checkIn);
        s.api("get_message_list", a::messageList);
        s.api("get_message_detail", a::messageDetail);
        s.page("/jyly/app_app.php/faxian/lishixinqing", a::historyPage);
    }

    // ---- operator (tests only) ----

    /** The operator writes a system message to a doctor; returns it. */
    public synchronized JSONObject message(int uid, String name, String content) {
        JSONObject m = new JSONObject(true);
        m.put("id", String.valueOf(s.store.nextId()));
        m.put("name", name);
        m.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        m.put("content", content);
        m.put("is_read", 0);
        List<JSONObject> l = messages.get(uid);
        if (l == null) messages.put(uid, l = new ArrayList<>());
        l.add(m);
        return m;
    }

    // ---- mood ----

    private synchronized String today(StubServer.Req r) {
        JSONObject t = todayCheckIn(r.i("uid"));
        JSONObject o = new JSONObject(true);
        o.put("id", t == null ? null : t.getString("id"));
        o.put("name", t == null ? null : t.getString("name"));
        o.put("img", t == null ? DEFAULT_IMG : t.getString("img"));
        return StubServer.tru(o);
    }

    /** Six moods picked at random, so each "换一批" gives another set. */
    private synchronized String moodList(StubServer.Req r) {
        List<JSONObject> l = new ArrayList<>(moods);
        Collections.shuffle(l);
        return StubServer.tru(l.subList(0, 6));
    }

    private synchronized String checkIn(StubServer.Req r) {
        int uid = r.i("uid");
        JSONObject doctor = s.store.doctor(uid);
        if (doctor == null) return StubServer.err("用户不存在");
        JSONObject mood = null;
        for (JSONObject m : moods) {
            if (m.getString("id").equals(r.p("id"))) mood = m;
        }
        if (mood == null) return StubServer.err("请选择心情");
        if (todayCheckIn(uid) != null) return StubServer.err("今天已经签到过了");
        JSONObject c = new JSONObject(true);
        c.put("date", today());
        c.put("id", mood.getString("id"));
        c.put("name", mood.getString("name"));
        c.put("img", mood.getString("img"));
        List<JSONObject> l = checkIns.get(uid);
        if (l == null) checkIns.put(uid, l = new ArrayList<>());
        l.add(c);
        synchronized (s.store) {
            doctor.put("credits", doctor.getIntValue("credits") + CHECK_IN_CREDITS);
        }
        JSONObject o = new JSONObject(true);
        o.put("id", c.getString("id"));
        o.put("name", c.getString("name"));
        o.put("img", c.getString("img"));
        o.put("result", "+" + CHECK_IN_CREDITS);
        return StubServer.tru(o);
    }

    private synchronized String historyPage(StubServer.Req r) {
        StringBuilder b = new StringBuilder();
        List<JSONObject> l = checkIns.get(r.i("uid"));
        if (l == null || l.isEmpty()) {
            b.append("<p>还没有心情记录</p>");
        } else {
            b.append("<ul>");
            for (int i = l.size() - 1; i >= 0; i--) {
                b.append("<li>").append(l.get(i).getString("date")).append(" ").append(l.get(i).getString("name"))
                        .append("</li>");
            }
            b.append("</ul>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>历史心情</title></head><body><h3>历史心情</h3>"
                + b + "</body></html>";
    }

    private JSONObject todayCheckIn(int uid) {
        List<JSONObject> l = checkIns.get(uid);
        if (l == null) return null;
        for (JSONObject c : l) {
            if (c.getString("date").equals(today())) return c;
        }
        return null;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // ---- system messages ----

    private synchronized String messageList(StubServer.Req r) {
        if (s.store.doctor(r.i("uid")) == null) return StubServer.err("用户不存在");
        JSONArray out = new JSONArray();
        List<JSONObject> l = messages.get(r.i("uid"));
        if (l != null) {
            for (int i = l.size() - 1; i >= 0; i--) {
                JSONObject m = l.get(i);
                JSONObject o = new JSONObject(true);
                o.put("id", m.getString("id"));
                o.put("name", m.getString("name"));
                o.put("ctime", m.getString("ctime"));
                o.put("is_read", m.getIntValue("is_read"));
                out.add(o);
            }
        }
        return StubServer.tru(out);
    }

    /** The message as it was (is_read before this read), then marked read. */
    private synchronized String messageDetail(StubServer.Req r) {
        for (List<JSONObject> l : messages.values()) {
            for (JSONObject m : l) {
                if (m.getString("id").equals(r.p("id"))) {
                    String answer = StubServer.tru(m.clone());
                    m.put("is_read", 1);
                    return answer;
                }
            }
        }
        return StubServer.err("消息不存在");
    }
}
