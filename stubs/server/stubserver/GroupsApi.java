/*
 * Part of the stand-in backend: the groups' endpoints. update_group_name renames a group of the
 * stand-in chat service (ChatService) the way the real backend does with its admin rights;
 * upload_img stores an image and answers its name; group_avatar.png is the default group avatar
 * (a plain placeholder).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

public class GroupsApi {
    public static void register(final StubServer s) {
        s.files.put(StubServer.UPLOADS + "group_avatar.png", Store.placeholderPng(0x4CAF50, 64));

        s.api("update_group_name", r -> {
            String name = r.p("group_name");
            if (name == null || name.isEmpty()) return StubServer.err("圈子信息不能为空");
            if (!s.area(ChatService.class).renameGroup(r.p("group_id"), name)) return StubServer.err("该圈子不存在");
            return StubServer.ok();
        });

        s.api("upload_img", r -> {
            StubServer.Upload u = r.file("image");
            if (u == null || u.data.length == 0) return StubServer.err("请选择图片");
            JSONObject o = new JSONObject();
            o.put("picture", s.storeUpload(u));
            return StubServer.tru(o);
        });
    }
}
