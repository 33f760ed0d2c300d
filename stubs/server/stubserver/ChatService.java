/*
 * Stand-in for the EaseMob cloud chat service (the real one can't be had). The app's com.easemob.*
 * stand-in classes call it under /chat/<action> with form parameters and get JSON back:
 * {"error":"<text>"} on failure. Accounts are the doctors in the store (user name = phone, password
 * = the stored password), the accounts other clients make with "register" (the patients' app) and
 * the operator's assistant 13800000000; per account it keeps contacts, pending invitations, queued
 * events (invitations, their answers and new messages, handed out once by "events"), and text
 * messages per conversation; groups have id, name, owner, members and messages.
 * GroupsApi reaches it with s.area(ChatService.class): group(id), groupsOf(user), renameGroup(id, name).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs each /chat/ request under the service's own lock and turns the rest of its path into an
 * action: login and register work without an account, and every other action first needs the
 * "user" parameter to be a store doctor's phone or a registered account, with "group/..." actions
 * then passed on to handleGroup. The synchronized helpers lock the same object as the HTTP
 * handler, so calls from other areas and chat requests never interleave, while the public maps
 * themselves are read and written without that lock. Any exception from reading or handling a
 * request becomes an error object, and the answer is sent with status 200 whether or not it
 * reports an error.
 */
public class ChatService {
    /** A chat group. */
    public static class Group {
        public String id;
        public String name;
        public String desc;
        public String owner;
        public boolean allowInvite;
        public final List<String> members = new ArrayList<>();

        JSONObject json() {
            JSONObject o = new JSONObject(true);
            o.put("id", id);
            o.put("name", name);
            o.put("owner", owner);
            o.put("members", members);
            return o;
        }
    }

    private final Store store;
    public final Map<String, Set<String>> contacts = new HashMap<>();
    public final Map<String, Set<String>> blacklists = new HashMap<>();
    public final Map<String, String> nicks = new HashMap<>();
    /** Accounts that are not doctors: user → password (none for the assistant, who signs in elsewhere). */
    public final Map<String, String> accounts = new HashMap<>();
    /** Invitations not answered yet: "from>to" → reason. */
    public final Map<String, String> invitations = new LinkedHashMap<>();
    /** Events waiting for each account: {type: invited|agreed|refused|message, from, reason, (message)}. */
    public final Map<String, List<JSONObject>> events = new HashMap<>();
    /** Messages by conversation: "a|b" (sorted) for two users, "g:<id>" for a group. */
    public final Map<String, List<JSONObject>> messages = new HashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    private long nextGroup = 1000000001L;

    ChatService(Store store) {
        this.store = store;
        accounts.put("13800000000", null);
    }

    public static void register(StubServer s) {
        final ChatService c = s.area(ChatService.class, new ChatService(s.store));
        s.raw("/chat/", ex -> {
            String answer;
            try {
                StubServer.Req r = new StubServer.Req(ex);
                synchronized (c) {
                    answer = c.handle(r.path.substring("/chat/".length()), r).toJSONString();
                }
            } catch (Exception e) {
                answer = fail(String.valueOf(e.getMessage())).toJSONString();
            }
            System.out.println("[chat] " + ex.getRequestURI().getPath() + " -> " + answer);
            StubServer.send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        });
    }

    // ---- for other areas and tests ----
    public synchronized Group group(String id) {
        return groups.get(id);
    }

    public synchronized List<Group> groupsOf(String user) {
        List<Group> l = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.contains(user)) l.add(g);
        }
        return l;
    }

    /** Renames a group with the service's admin rights (no owner check); false when there is no such group. */
    public synchronized boolean renameGroup(String id, String name) {
        Group g = groups.get(id);
        if (g == null) return false;
        g.name = name;
        return true;
    }

    public synchronized Set<String> contactsOf(String user) {
        Set<String> set = contacts.get(user);
        if (set == null) contacts.put(user, set = new LinkedHashSet<>());
        return set;
    }

    // ---- the service ----
    private static JSONObject fail(String text) {
        JSONObject o = new JSONObject();
        o.put("error", text);
        return o;
    }

    private static JSONObject okWith(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put("ok", true);
        if (key != null) o.put(key, value);
        return o;
    }

    private boolean account(String user) {
        return user != null && (store.doctorByPhone(user) != null || accounts.containsKey(user));
    }

    private JSONObject event(String to, String type, String from, String reason) {
        List<JSONObject> l = events.get(to);
        if (l == null) events.put(to, l = new ArrayList<>());
        JSONObject e = new JSONObject(true);
        e.put("type", type);
        e.put("from", from);
        e.put("reason", reason);
        l.add(e);
        return e;
    }

    private List<JSONObject> conversation(String key) {
        List<JSONObject> l = messages.get(key);
        if (l == null) messages.put(key, l = new ArrayList<>());
        return l;
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private JSONObject handle(String action, StubServer.Req r) {
        String user = r.p("user");
        if (action.equals("login")) {
            JSONObject d = user == null ? null : store.doctorByPhone(user);
            String password = d != null ? d.getString("password") : accounts.get(user);
            if (password == null || !password.equals(r.p("password"))) {
                return fail("用户名或密码错误");
            }
            return okWith(null, null);
        }
        if (action.equals("register")) {
            if (user == null || r.p("password") == null) return fail("用户名和密码不能为空");
            if (account(user)) return fail("用户已存在");
            accounts.put(user, r.p("password"));
            return okWith(null, null);
        }
        if (!account(user)) return fail("未登录");
        if (action.startsWith("group/")) return handleGroup(action.substring(6), user, r);
        switch (action) {
            case "nick":
                nicks.put(user, r.p("nick"));
                return okWith(null, null);
            case "contacts":
                return okWith("list", new ArrayList<>(contactsOf(user)));
            case "blacklist": {
                Set<String> b = blacklists.get(user);
                return okWith("list", b == null ? new ArrayList<String>() : new ArrayList<>(b));
            }
            case "events": {
                List<JSONObject> l = events.remove(user);
                return okWith("list", l == null ? new ArrayList<JSONObject>() : l);
            }
            case "invite": {
                String to = r.p("to");
                if (user.equals(to)) return fail("不能添加自己");
                if (!account(to)) return fail("用户不存在");
                invitations.put(user + ">" + to, r.p("reason"));
                event(to, "invited", user, r.p("reason"));
                return okWith(null, null);
            }
            case "accept":
            case "refuse": {
                String from = r.p("from");
                if (invitations.remove(from + ">" + user) == null) return fail("没有该好友请求");
                if (action.equals("accept")) {
                    contactsOf(user).add(from);
                    contactsOf(from).add(user);
                    event(from, "agreed", user, null);
                } else {
                    event(from, "refused", user, null);
                }
                return okWith(null, null);
            }
            case "send": {
                String to = r.p("to");
                String text = r.p("text");
                if (text == null || text.isEmpty()) return fail("消息不能为空");
                boolean group = "1".equals(r.p("group"));
                String key;
                if (group) {
                    Group g = groups.get(to);
                    if (g == null || !g.members.contains(user)) return fail("不在该群中");
                    key = "g:" + to;
                } else {
                    if (!account(to)) return fail("用户不存在");
                    key = pair(user, to);
                }
                JSONObject m = new JSONObject(true);
                m.put("from", user);
                m.put("to", to);
                m.put("text", text);
                m.put("time", System.currentTimeMillis());
                m.put("group", group);
                conversation(key).add(m);
                for (String to2 : group ? groups.get(to).members : Arrays.asList(to)) {
                    if (!to2.equals(user)) event(to2, "message", user, null).put("message", m);
                }
                return okWith(null, null);
            }
            case "messages": {
                String with = r.p("with");
                if ("1".equals(r.p("group"))) {
                    Group g = groups.get(with);
                    if (g == null || !g.members.contains(user)) return fail("不在该群中");
                    return okWith("list", conversation("g:" + with));
                }
                return okWith("list", with == null ? new ArrayList<JSONObject>() : conversation(pair(user, with)));
            }
            default:
                return fail("no action " + action);
        }
    }

    private JSONObject handleGroup(String action, String user, StubServer.Req r) {
        if (action.equals("create")) {
            Group g = new Group();
            g.id = String.valueOf(nextGroup++);
            g.name = r.p("name");
            g.desc = r.p("desc");
            g.owner = user;
            g.allowInvite = "1".equals(r.p("allowInvite"));
            g.members.add(user);
            for (String m : names(r.p("members"))) {
                if (!account(m)) return fail("用户不存在: " + m);
                if (!g.members.contains(m)) g.members.add(m);
            }
            groups.put(g.id, g);
            return okWith("group", g.json());
        }
        if (action.equals("list")) {
            JSONArray a = new JSONArray();
            for (Group g : groupsOf(user)) a.add(g.json());
            return okWith("list", a);
        }
        Group g = groups.get(r.p("id"));
        if (action.equals("get")) return okWith("group", g == null ? null : g.json());
        if (g == null) return fail("群组不存在");
        boolean owner = g.owner.equals(user);
        switch (action) {
            case "add":
                if (!owner && !("1".equals(r.p("invite")) && g.allowInvite && g.members.contains(user))) {
                    return fail("没有权限");
                }
                for (String m : names(r.p("members"))) {
                    if (!account(m)) return fail("用户不存在: " + m);
                    if (!g.members.contains(m)) g.members.add(m);
                }
                break;
            case "remove":
                if (!owner) return fail("没有权限");
                if (user.equals(r.p("member"))) return fail("群主不能移除自己");
                g.members.remove(r.p("member"));
                break;
            case "exit":
                if (owner) return fail("群主不能退出群组");
                if (!g.members.remove(user)) return fail("不在该群中");
                break;
            case "delete":
                if (!owner) return fail("没有权限");
                groups.remove(g.id);
                messages.remove("g:" + g.id);
                return okWith("group", null);
            case "rename":
                if (!owner) return fail("没有权限");
                g.name = r.p("name");
                break;
            default:
                return fail("no action " + action);
        }
        return okWith("group", g.json());
    }

    private static List<String> names(String joined) {
        List<String> l = new ArrayList<>();
        if (joined == null) return l;
        for (String s : Arrays.asList(joined.split(","))) {
            if (!s.trim().isEmpty()) l.add(s.trim());
        }
        return l;
    }
}
