/*
 * Part of the stand-in backend: finding colleagues and the doctor records of chat contacts.
 *   get_friend               phone → doctor records of that account's contacts in the chat service
 *   get_doctor_info_by_name  name → doctors whose name contains it
 *   hospital_friend          uid, hospital_id, keshi_id (0: any) → other doctors there
 *   school_friend            uid, school_id, school_year (0: any) → other doctors from that school
 * (get_doctor_info_by_phone is TocaoApi's.) "None found" for the colleague lists is an error with
 * text, which the app shows on its empty panel.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ContactsApi {
    public static void register(final StubServer s) {
        s.api("get_friend", r -> {
            JSONArray a = new JSONArray();
            ChatService chat = s.area(ChatService.class);
            if (r.p("phone") != null && chat != null) {
                for (String phone : chat.contactsOf(r.p("phone"))) {
                    JSONObject d = s.store.doctorByPhone(phone);
                    if (d != null) a.add(card(d));
                }
            }
            return StubServer.tru(a);
        });
        s.api("get_doctor_info_by_name", r -> {
            JSONArray a = new JSONArray();
            String name = r.p("name") == null ? "" : r.p("name").trim();
            synchronized (s.store) {
                for (JSONObject d : s.store.doctors) {
                    if (!name.isEmpty() && d.getString("name") != null && d.getString("name").contains(name)) {
                        a.add(card(d));
                    }
                }
            }
            return StubServer.tru(a);
        });
        s.api("hospital_friend", r -> {
            if (r.i("hospital_id") == 0) return StubServer.err("请先选择医院");
            JSONArray a = new JSONArray();
            synchronized (s.store) {
                for (JSONObject d : s.store.doctors) {
                    if (d.getIntValue("id") != r.i("uid") && d.getIntValue("hospital_id") == r.i("hospital_id")
                            && (r.i("keshi_id") == 0 || d.getIntValue("keshi_id") == r.i("keshi_id"))) {
                        a.add(card(d));
                    }
                }
            }
            return a.isEmpty() ? StubServer.err("暂无同院好友") : StubServer.tru(a);
        });
        s.api("school_friend", r -> {
            if (r.i("school_id") == 0) return StubServer.err("请先选择院校");
            JSONArray a = new JSONArray();
            synchronized (s.store) {
                for (JSONObject d : s.store.doctors) {
                    if (d.getIntValue("id") != r.i("uid") && d.getIntValue("school_id") == r.i("school_id")
                            && (r.i("school_year") == 0 || d.getIntValue("school_year") == r.i("school_year"))) {
                        a.add(card(d));
                    }
                }
            }
            return a.isEmpty() ? StubServer.err("暂无同校好友") : StubServer.tru(a);
        });
    }

    /** A doctor's record as others see it (everything but the password). */
    static JSONObject card(JSONObject d) {
        JSONObject o = new JSONObject(true);
        o.putAll(d);
        o.remove("password");
        return o;
    }
}
