/*
 * Part of the stand-in backend: the doctor's profile and certification documents.
 * get_doctor_info, add_info (only the fields sent; an id of 0 leaves that field as it is),
 * add_hospital_name (a new name joins, with a new id, the hospitals of the province listed last),
 * show_list (provinces, hospitals and schools of a province, departments by
 * parent, titles; reference lists from seed/profile.json), upload_avatar, upload_license1/2 and
 * upload_ecard (store the file and set the field; "" clears it). Documents present make the
 * doctor pending (is_approved 1); approval (2) is the operator's and is never set here. The sample
 * pictures the certification screens show are plain placeholder images.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ProfileApi {
    /** Upload endpoints and the doctor field (also the multipart part name) each one sets. */
    private static final String[][] UPLOADS = {{"upload_avatar", "picture"}, {"upload_license1", "license1"},
            {"upload_license2", "license2"}, {"upload_ecard", "ecard"}};

    public final JSONObject seed = (JSONObject) Store.seed("profile.json");
    /** The province whose hospitals were listed last: the one a typed hospital name is chosen in. */
    private volatile String province;

    public static void register(final StubServer s) {
        final ProfileApi p = s.area(ProfileApi.class, new ProfileApi());
        final Store store = s.store;
        for (String[] sample : new String[][]{{"vocational_1.png", "4A90D9"}, {"vocational_2.png", "50B87A"},
                {"chestcard.png", "E0A030"}}) {
            byte[] png = Store.placeholderPng(Integer.parseInt(sample[1], 16), 120);
            s.files.put(StubServer.UPLOADS + sample[0], png);
            s.files.put(StubServer.UPLOADS + "m_" + sample[0], png);
        }

        s.api("get_doctor_info", r -> {
            JSONObject d = store.doctor(r.i("uid"));
            return d == null ? StubServer.err("用户不存在") : StubServer.tru(d);
        });

        s.api("add_info", r -> {
            JSONObject d = store.doctor(r.i("uid"));
            if (d == null) return StubServer.err("用户不存在");
            JSONObject hospital = null, keshi = null, zhicheng = null, school = null;
            if (r.i("hospital_id") != 0 && (hospital = p.find("hospitals", r.i("hospital_id"))) == null) {
                return StubServer.err("医院不存在");
            }
            if (r.i("keshi_id") != 0 && (keshi = p.find("departments", r.i("keshi_id"))) == null) {
                return StubServer.err("科室不存在");
            }
            if (r.i("zhicheng_id") != 0 && (zhicheng = p.find("titles", r.i("zhicheng_id"))) == null) {
                return StubServer.err("职称不存在");
            }
            if (r.i("school_id") != 0 && (school = p.find("schools", r.i("school_id"))) == null) {
                return StubServer.err("院校不存在");
            }
            synchronized (store) {
                for (String k : new String[]{"name", "motto", "birthdate"}) {
                    if (r.p(k) != null) d.put(k, r.p(k));
                }
                if (hospital != null) set(d, "hospital", hospital);
                if (keshi != null) set(d, "keshi", keshi);
                if (zhicheng != null) set(d, "zhicheng", zhicheng);
                if (school != null) set(d, "school", school);
                if (r.p("school_year") != null) d.put("school_year", r.i("school_year"));
            }
            return StubServer.ok();
        });

        s.api("add_hospital_name", r -> {
            JSONObject d = store.doctor(r.i("uid"));
            if (d == null) return StubServer.err("用户不存在");
            String name = r.p("hospital_name") == null ? "" : r.p("hospital_name").trim();
            if (name.length() < 4 || name.length() > 20) return StubServer.err("医院名称应不小于四个字符且不大于20个字符");
            synchronized (store) {
                set(d, "hospital", p.hospitalNamed(name));
            }
            return StubServer.ok();
        });

        s.api("show_list", r -> {
            String type = String.valueOf(r.p("type"));
            String parent = r.p("category1_id");
            JSONArray out = new JSONArray();
            if (type.equals("get_zhicheng")) {
                out.addAll(p.seed.getJSONArray("titles"));
            } else if (type.equals("get_keshi")) {
                for (Object o : p.seed.getJSONArray("departments")) {
                    if (((JSONObject) o).getIntValue("parent_id") == r.i("category1_id")) out.add(o);
                }
            } else if (type.equals("get_hospital") || type.equals("get_school")) {
                if (type.equals("get_hospital") && parent != null) p.province = parent;
                if (parent == null) {
                    out.addAll(p.seed.getJSONArray("provinces"));
                } else {
                    JSONArray l = p.seed.getJSONObject(type.equals("get_hospital") ? "hospitals" : "schools")
                            .getJSONArray(parent);
                    if (l != null) out.addAll(l);
                    out.sort((a, b) -> ((JSONObject) a).getString("letter").compareTo(((JSONObject) b).getString("letter")));
                }
            } else {
                return StubServer.err("参数错误");
            }
            return StubServer.tru(out);
        });

        for (final String[] u : UPLOADS) {
            s.api(u[0], r -> {
                JSONObject d = store.doctor(r.i("uid"));
                if (d == null) return StubServer.err("用户不存在");
                StubServer.Upload file = r.file(u[1]);
                String value;
                if (file != null && file.data.length > 0) {
                    value = s.storeUpload(file);
                } else if ("".equals(r.p(u[1])) && !u[1].equals("picture")) {
                    value = null;
                } else {
                    return StubServer.err("请选择图片");
                }
                synchronized (store) {
                    d.put(u[1], value);
                    if (!u[1].equals("picture") && d.getIntValue("is_approved") != 2) {
                        boolean documents = d.getString("license1") != null || d.getString("license2") != null
                                || d.getString("ecard") != null;
                        d.put("is_approved", documents ? 1 : 0);
                    }
                }
                JSONObject out = new JSONObject();
                out.put(u[1], value);
                return StubServer.tru(out);
            });
        }
    }

    /** The seed entry with that id: hospitals and schools are searched in every province. */
    JSONObject find(String list, int id) {
        Object l = seed.get(list);
        JSONArray all = new JSONArray();
        if (l instanceof JSONObject) {
            for (Object v : ((JSONObject) l).values()) all.addAll((JSONArray) v);
        } else {
            all.addAll((JSONArray) l);
        }
        for (Object o : all) {
            if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        }
        return null;
    }

    /** The hospital of that name, added to the chosen province's list with a new id if it is not there. */
    synchronized JSONObject hospitalNamed(String name) {
        JSONObject hospitals = seed.getJSONObject("hospitals");
        int max = 0;
        for (Object l : hospitals.values()) {
            for (Object o : (JSONArray) l) {
                if (((JSONObject) o).getString("name").equals(name)) return (JSONObject) o;
                max = Math.max(max, ((JSONObject) o).getIntValue("id"));
            }
        }
        JSONObject h = new JSONObject(true);
        h.put("id", String.valueOf(max + 1));
        h.put("name", name);
        h.put("letter", "#");
        JSONArray list = hospitals.getJSONArray(String.valueOf(province));
        if (list == null) hospitals.put(String.valueOf(province), list = new JSONArray());
        list.add(h);
        return h;
    }

    private static void set(JSONObject d, String key, JSONObject entry) {
        d.put(key, entry.getString("name"));
        d.put(key + "_id", entry.getIntValue("id"));
    }
}
