/*
 * Exercises the group (圈子) feature end to end. Each test creates doctors, links them as contacts
 * directly in the stub server's chat service, signs one in, and walks the screens: main menu,
 * group list, new-group picker, group chat and settings. It checks both what the screens show and
 * what the chat service stored. The private helpers chain together: groups opens the list, create
 * picks contacts and returns the chat it opened, settings opens the settings screen and waits for
 * the member count, and back hands a finished screen's result to the screen that started it.
 * whileChatBusy holds the chat service's monitor to show that a screen returns before its request
 * is served.
 */
package com.prilavia.baiheyisheng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.prilavia.baiheyisheng.activity.GroupListActivity;
import com.prilavia.baiheyisheng.activity.MainActivity;
import com.prilavia.baiheyisheng.activity.NewGroupActivity;
import com.prilavia.baiheyisheng.activity.SelectPicPopupWindow_NoUpload;
import com.prilavia.baiheyisheng.fx.ChatActivity;
import com.prilavia.baiheyisheng.fx.ChatRoomSettingActivity;
import com.prilavia.baiheyisheng.fx.FXAlertDialog;
import com.prilavia.baiheyisheng.fx.GroupDeleteMemberActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.ChatService;
import stubserver.Store;
import stubserver.StubServer;

/** Groups (圈子): create, list, group chat, settings, members, leave and dissolve. */
public class GroupsTest extends TestSupport {
    private static final String PW = "secret1";

    /** Contacts through the chat service (the friend-request path is covered by ContactsTest). */
    private static void befriend(JSONObject a, JSONObject... others) {
        ChatService chat = server.area(ChatService.class);
        // Each link is added in both directions, so either doctor lists the other as a contact; a
        // is never linked to itself.
        for (JSONObject b : others) {
            chat.contactsOf(a.getString("phone")).add(b.getString("phone"));
            chat.contactsOf(b.getString("phone")).add(a.getString("phone"));
        }
    }

    /** The main screen's add menu, row 圈子 → the group list. */
    private static ActivityController<GroupListActivity> groups(MainActivity main) {
        click(main, R.id.main_btn_add);
        // This is the latest popup shown anywhere in the app, so it only finds the add menu
        // because the click on main_btn_add comes first.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.re_groupChat).performClick();
        // The intent MainActivity fired is replayed into a fresh controller, and setup takes the
        // list through create, start and resume.
        return Robolectric.buildActivity(GroupListActivity.class, nextStarted(main, GroupListActivity.class)).setup();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static int rowOf(Activity a, int listId, int nameId, String name) {
        ListView lv = list(a, listId);
        // A linear scan on exact text: with duplicate names the first row wins, and a missing name
        // fails the test instead of returning a bad index.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(text(row(a, listId, i), nameId))) return i;
        }
        throw new AssertionError("no row " + name);
    }

    private static void waitRows(Activity a, int listId, int n) {
        // The adapter is checked for null first because the list may get its adapter only after
        // loading; the count must equal n exactly, not merely reach it.
        idleUntil(() -> list(a, listId).getAdapter() != null && list(a, listId).getAdapter().getCount() == n);
    }

    private static void pick(NewGroupActivity ng, String... names) {
        ListView lv = list(ng, R.id.newgroup_lv);
        for (String name : names) {
            int p = rowOf(ng, R.id.newgroup_lv, R.id.group_members_tv_name, name);
            // The found position is passed as both position and id, matching how a user tap
            // reports a row.
            lv.performItemClick(row(ng, R.id.newgroup_lv, p), p, p);
        }
    }

    /** 创建圈子 from the group list with these contacts; returns the group chat it opens. */
    private static ChatActivity create(GroupListActivity gl, String... names) {
        click(gl, R.id.bar_btn_createGroup);
        NewGroupActivity ng = follow(gl, NewGroupActivity.class);
        pick(ng, names);
        // The title counts the picked names, so picking 乙医生 and 丙医生 must read 创建圈子(2人).
        assertEquals("创建圈子(" + names.length + "人)", text(ng.getWindow().getDecorView(), R.id.tv_toptitle_name));
        click(ng, R.id.bar_btn_createGroup);
        // The picker finishes only after the group exists, and only then is the chat it started
        // followed.
        idleUntil(ng::isFinishing);
        return follow(ng, ChatActivity.class);
    }

    private static ChatService.Group onlyGroupOf(JSONObject d) {
        List<ChatService.Group> l = server.area(ChatService.class).groupsOf(d.getString("phone"));
        // Exactly one group is required, so zero groups or a leftover second group both fail here.
        assertEquals(1, l.size());
        return l.get(0);
    }

    private static JSONObject roster(ChatService.Group g) {
        // The group's name field holds a JSON object with groupname, groupAvatar, groupMotto and
        // jsonArray, one entry per member, as the tests below read it.
        return JSON.parseObject(g.name);
    }

    /** The settings entry of a group chat, loaded; the intent that opened it is kept for the result. */
    private static ChatRoomSettingActivity settings(ChatActivity chat, Intent[] started, int members) {
        click(chat, R.id.ibt_groupSetting);
        // started is an out-parameter: callers pass a one-element array and later use started[0]
        // with back to return this screen's result to the chat.
        started[0] = nextStarted(chat, ChatRoomSettingActivity.class);
        ChatRoomSettingActivity s = open(started[0], ChatRoomSettingActivity.class);
        awaitCount(s, members);
        return s;
    }

    private static void awaitCount(ChatRoomSettingActivity s, int members) {
        // Waits until the header reads, for three members, 成员列表 (3人), which shows the group has
        // loaded.
        idleUntil(() -> ("成员列表 (" + members + "人)").equals(text(s.getWindow().getDecorView(), R.id.groupsetting_member_count)));
    }

    /** Hands a finished screen's result back to the one that started it. */
    private static void back(Activity from, Intent started, Activity child) {
        // The child's result code and intent arrive in from's onActivityResult, matched to the
        // intent that started the child.
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Runs r while the chat service is busy (its lock held, so its requests wait): r must come back at once. */
    private static void whileChatBusy(Runnable r) {
        // Requests that synchronize on the same service object block until r returns, so anything
        // r waits on from the service would stall here.
        synchronized (server.area(ChatService.class)) {
            long t = System.currentTimeMillis();
            r.run();
            // Five seconds is the bound for "at once": a screen that waited for the service would
            // only return after the lock is released.
            assertTrue("the screen waited for the chat service", System.currentTimeMillis() - t < 5000);
        }
    }

    private static TextView longPressFirstGroup(GroupListActivity gl) {
        ListView lv = list(gl, R.id.grouplist_lv);
        // Row 0 is long-pressed through the listener, not a touch, and the dialog it opens is then
        // taken as the latest AlertDialog.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(gl, R.id.grouplist_lv, 0), 0, 0);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // The option text reads 退出该群 for a member and 解散该群 for the owner, and clicking it performs
        // that action.
        return (TextView) dlg.getWindow().findViewById(R.id.tv_content2);
    }

    @Test
    public void createsAGroupWithTwoContactsAndOpensItsChat() {
        JSONObject a = doctor("甲医生"), b = doctor("乙医生"), c = doctor("丙医生");
        befriend(a, b, c);
        ActivityController<GroupListActivity> glc = groups(signInAs(a));
        GroupListActivity gl = glc.get();
        // With no groups yet, the empty-state panel is shown.
        assertEquals(View.VISIBLE, gl.findViewById(R.id.grouplist_nofriend_rl).getVisibility());

        ChatActivity chat = create(gl, "乙医生", "丙医生");
        assertEquals(ChatActivity.CHATTYPE_GROUP, chat.getIntent().getIntExtra("chatType", 0));
        assertEquals("甲医生、乙医生、丙医生", text(chat.getWindow().getDecorView(), R.id.tv_toptitle_name));

        ChatService.Group g = onlyGroupOf(a);
        assertEquals(g.id, chat.getIntent().getStringExtra("groupId"));
        assertEquals(a.getString("phone"), g.owner);
        assertTrue(g.members.contains(b.getString("phone")) && g.members.contains(c.getString("phone")));
        // The owner counts too, so two picked contacts make three members.
        assertEquals(3, g.members.size());
        JSONObject r = roster(g);
        assertEquals("甲医生、乙医生、丙医生", r.getString("groupname"));
        assertEquals("group_avatar.png", r.getString("groupAvatar"));
        assertEquals(3, r.getJSONArray("jsonArray").size());
        // The roster lists the owner first, by his phone as hxid.
        assertEquals(a.getString("phone"), r.getJSONArray("jsonArray").getJSONObject(0).getString("hxid"));

        // The list reloads on resume, so a pause and resume is needed before the new group
        // appears.
        glc.pause().resume();
        waitRows(gl, R.id.grouplist_lv, 1);
        assertEquals("甲医生、乙医生、丙医生", text(row(gl, R.id.grouplist_lv, 0), R.id.group_tv_name));
        assertEquals(View.GONE, gl.findViewById(R.id.grouplist_nofriend_rl).getVisibility());
    }

    @Test
    public void pickingNoContactIsRefusedAndOneOpensAPlainChat() {
        JSONObject a = doctor("戊医生"), b = doctor("己医生");
        befriend(a, b);
        GroupListActivity gl = groups(signInAs(a)).get();
        click(gl, R.id.bar_btn_createGroup);
        NewGroupActivity ng = follow(gl, NewGroupActivity.class);
        // With nothing picked, create only shows a toast and the picker stays open.
        click(ng, R.id.bar_btn_createGroup);
        awaitToast("请选择用户");
        assertFalse(ng.isFinishing());

        pick(ng, "己医生");
        click(ng, R.id.bar_btn_createGroup);
        // With one contact picked, a one-to-one chat opens with that doctor's phone and nick, and
        // no group is made.
        Intent i = nextStarted(ng, ChatActivity.class);
        assertEquals(b.getString("phone"), i.getStringExtra("userId"));
        assertEquals("己医生", i.getStringExtra("userNick"));
        assertTrue(server.area(ChatService.class).groupsOf(a.getString("phone")).isEmpty());
    }

    @Test
    public void groupMessageReachesAnotherMember() {
        JSONObject a = doctor("庚医生"), b = doctor("辛医生"), c = doctor("壬医生");
        befriend(a, b, c);
        ChatActivity chat = create(groups(signInAs(a)).get(), "辛医生", "壬医生");
        type(chat, R.id.chat_et, "今晚讨论3床的病例");
        click(chat, R.id.chat_btn_send);
        // Waiting for the sender's own row makes sure the message was sent before the second
        // doctor signs in.
        waitRows(chat, R.id.chat_lv, 1);

        GroupListActivity gl = groups(signInAs(b)).get();
        waitRows(gl, R.id.grouplist_lv, 1);
        ListView lv = list(gl, R.id.grouplist_lv);
        lv.performItemClick(row(gl, R.id.grouplist_lv, 0), 0, 0);
        Intent i = nextStarted(gl, ChatActivity.class);
        assertEquals(ChatActivity.CHATTYPE_GROUP, i.getIntExtra("chatType", 0));
        assertEquals(onlyGroupOf(a).id, i.getStringExtra("groupId"));
        // The group name passed to the chat comes from the roster's groupname, which joins the
        // members with 、.
        assertEquals("庚医生、辛医生、壬医生", i.getStringExtra("groupName"));
        ChatActivity chatB = open(i, ChatActivity.class);
        waitRows(chatB, R.id.chat_lv, 1);
        View m = row(chatB, R.id.chat_lv, 0);
        assertEquals("庚医生", text(m, R.id.chat_item_name));
        assertEquals("今晚讨论3床的病例", text(m, R.id.chat_item_content));

        // a member sees the settings but may not edit them
        ChatRoomSettingActivity s = settings(chatB, new Intent[1], 3);
        // A plain member sees the settings screen with the name field disabled and no add or
        // remove buttons.
        assertFalse(s.findViewById(R.id.groupsetting_groupname_et).isEnabled());
        assertEquals(View.GONE, s.findViewById(R.id.groupsetting_addMember_btn).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.groupsetting_deleteMember_btn).getVisibility());
    }

    @Test
    public void ownerRenamesTheGroupAndEditsItsMottoButAnEmptyNameIsRefused() {
        JSONObject a = doctor("子医生"), b = doctor("丑医生"), c = doctor("寅医生");
        befriend(a, b, c);
        ChatActivity chat = create(groups(signInAs(a)).get(), "丑医生", "寅医生");
        // the group can't be fetched: the screen says so, and back closes it without saving
        ChatRoomSettingActivity[] failed = new ChatRoomSettingActivity[1];
        // Inside unreachable the settings screen cannot fetch the group, shows 获取圈子信息失败, and back
        // still closes it.
        unreachable(() -> {
            click(chat, R.id.ibt_groupSetting);
            failed[0] = follow(chat, ChatRoomSettingActivity.class);
            awaitToast("获取圈子信息失败");
        });
        failed[0].onBackPressed();
        assertTrue(failed[0].isFinishing());

        Intent[] started = new Intent[1];
        ChatRoomSettingActivity s = settings(chat, started, 3);
        assertEquals("子医生、丑医生、寅医生", text(s.getWindow().getDecorView(), R.id.groupsetting_groupname_et));
        // the owner's tag is on his row only, also in a recycled row
        ListView lv = list(s, R.id.groupsetting_lv);
        View r0 = lv.getAdapter().getView(0, null, lv);
        assertEquals(View.VISIBLE, r0.findViewById(R.id.cdoctor_tv_Owntag).getVisibility());
        // Row 1 reuses row 0's view, so the owner tag must be hidden explicitly for non-owners,
        // not just left as it was inflated.
        assertNotEquals(View.VISIBLE, lv.getAdapter().getView(1, r0, lv).findViewById(R.id.cdoctor_tv_Owntag).getVisibility());

        // A name of one space counts as empty: the toast shows, the screen still finishes, no
        // group_name comes back, and the stored name stays.
        type(s, R.id.groupsetting_groupname_et, " ");
        click(s, R.id.bar_back_btn);
        awaitToast("圈子名称不能为空，修改失败。");
        idleUntil(s::isFinishing);
        assertNull(shadowOf(s).getResultIntent().getStringExtra("group_name"));
        assertEquals("子医生、丑医生、寅医生", roster(onlyGroupOf(a)).getString("groupname"));

        s = settings(chat, started, 3);
        type(s, R.id.groupsetting_groupname_et, "心内科病例讨论");
        type(s, R.id.groupsetting_motto, "每周三晚讨论疑难病例");
        // The motto 每周三晚讨论疑难病例 is 10 characters, so the counter reads 圈子简介(10/150).
        assertEquals("圈子简介(10/150)", text(s.getWindow().getDecorView(), R.id.groupsetting_motto_size));
        // Back must return while the service is locked; the save and its success toast only happen
        // once the lock is released.
        whileChatBusy(s::onBackPressed);
        awaitToast("修改圈子名称成功");
        idleUntil(s::isFinishing);
        JSONObject r = roster(onlyGroupOf(a));
        assertEquals("心内科病例讨论", r.getString("groupname"));
        assertEquals("每周三晚讨论疑难病例", r.getString("groupMotto"));
        assertEquals(3, r.getJSONArray("jsonArray").size());
        back(chat, started[0], s);
        // The chat takes the new name from the settings result, not from the server.
        assertEquals("心内科病例讨论", text(chat.getWindow().getDecorView(), R.id.tv_toptitle_name));
    }

    @Test
    public void ownerChangesTheGroupAvatar() throws Exception {
        JSONObject a = doctor("卯医生"), b = doctor("辰医生"), c = doctor("巳医生");
        befriend(a, b, c);
        ChatActivity chat = create(groups(signInAs(a)).get(), "辰医生", "巳医生");
        ChatRoomSettingActivity s = settings(chat, new Intent[1], 3);
        click(s, R.id.groupsetting_portrait_rl);
        Intent pic = nextStarted(s, SelectPicPopupWindow_NoUpload.class);
        assertTrue(pic.getBooleanExtra("isCROP", false));
        byte[] png = Store.placeholderPng(0x3366CC, 16);
        File f = File.createTempFile("crop", ".png");
        Files.write(f.toPath(), png);
        // Stands in for the cropper returning: the result carries the path of the PNG just
        // written.
        shadowOf(s).receiveResult(pic, Activity.RESULT_OK, new Intent().putExtra("file_photo", f.getPath()));
        // The upload succeeds while the chat service is locked; the roster update that follows
        // waits for the lock, giving 修改成功.
        whileChatBusy(() -> awaitToast("上传成功"));
        awaitToast("修改成功");
        String avatar = roster(onlyGroupOf(a)).getString("groupAvatar");
        assertNotEquals("group_avatar.png", avatar);
        // The roster's avatar value is the key of the uploaded file, whose bytes must match the
        // PNG written above.
        assertArrayEquals(png, server.files.get(StubServer.UPLOADS + avatar));
    }

    @Test
    public void ownerAddsAndRemovesAMemberButNotHimself() {
        JSONObject a = doctor("午医生"), b = doctor("未医生"), c = doctor("申医生"), d = doctor("酉医生");
        befriend(a, b, c, d);
        ChatActivity chat = create(groups(signInAs(a)).get(), "未医生", "申医生");
        ChatRoomSettingActivity s = settings(chat, new Intent[1], 3);

        click(s, R.id.groupsetting_addMember_btn);
        Intent add = nextStarted(s, NewGroupActivity.class);
        NewGroupActivity ng = open(add, NewGroupActivity.class);
        // The same picker opens in add-member mode, titled 添加成员.
        assertEquals("添加成员", text(ng.getWindow().getDecorView(), R.id.tv_toptitle_name));
        pick(ng, "未医生");
        int p = rowOf(ng, R.id.newgroup_lv, R.id.group_members_tv_name, "未医生");
        // 未医生 is already a member, and after pick his row's checkbox reads as checked.
        assertTrue(((CheckBox) row(ng, R.id.newgroup_lv, p).findViewById(R.id.group_members_cb_checkbox)).isChecked());
        pick(ng, "酉医生");
        click(ng, R.id.bar_btn_createGroup);
        idleUntil(ng::isFinishing);
        ChatService.Group g = onlyGroupOf(a);
        assertTrue(g.members.contains(d.getString("phone")));
        assertEquals(4, roster(g).getJSONArray("jsonArray").size());
        back(s, add, ng);
        // The settings count refreshes from the add screen's result, from three to four members.
        awaitCount(s, 4);

        click(s, R.id.groupsetting_deleteMember_btn);
        Intent del = nextStarted(s, GroupDeleteMemberActivity.class);
        GroupDeleteMemberActivity gd = open(del, GroupDeleteMemberActivity.class);
        waitRows(gd, R.id.group_delete_members_lv, 4);
        row(gd, R.id.group_delete_members_lv, rowOf(gd, R.id.group_delete_members_lv, R.id.cdoctor_tv_name, "午医生"))
                .findViewById(R.id.cdoctor_iv_deleteMember).performClick();
        // Removing oneself is refused with a dialog message and no confirmation.
        assertEquals("不能删除自己", nextStarted(gd, FXAlertDialog.class).getStringExtra("msg"));

        row(gd, R.id.group_delete_members_lv, rowOf(gd, R.id.group_delete_members_lv, R.id.cdoctor_tv_name, "酉医生"))
                .findViewById(R.id.cdoctor_iv_deleteMember).performClick();
        Intent ask = nextStarted(gd, FXAlertDialog.class);
        FXAlertDialog fx = open(ask, FXAlertDialog.class);
        assertEquals("确定删除酉医生?", text(fx.getWindow().getDecorView(), R.id.fx_alert_title));
        click(fx, R.id.fx_alert_btn_ok);
        // Confirming happens while the service is locked, so handing the dialog's result back must
        // return at once; the removal follows when the lock is released.
        whileChatBusy(() -> back(gd, ask, fx));
        awaitToast("移除成功");
        assertEquals(3, list(gd, R.id.group_delete_members_lv).getAdapter().getCount());
        g = onlyGroupOf(a);
        assertFalse(g.members.contains(d.getString("phone")));
        assertEquals(3, roster(g).getJSONArray("jsonArray").size());
        // Back from the remove screen and its result bring the settings count back to three.
        gd.onBackPressed();
        back(s, del, gd);
        awaitCount(s, 3);

        // the add screen with no local copy of the group (as when the app restarts on it) fails plainly
        EMChatManager.getInstance().logout();
        ng = open(add, NewGroupActivity.class);
        pick(ng, "酉医生");
        click(ng, R.id.bar_btn_createGroup);
        awaitToast("群聊加人失败。。。");
        assertFalse(ng.isFinishing());
    }

    @Test
    public void memberLeavesAndTheOthersSeeTheRosterWithoutHim() {
        JSONObject a = doctor("戌医生"), b = doctor("亥医生"), c = doctor("甲乙医生");
        befriend(a, b, c);
        create(groups(signInAs(a)).get(), "亥医生", "甲乙医生");
        String id = onlyGroupOf(a).id;

        GroupListActivity gl = groups(signInAs(b)).get();
        waitRows(gl, R.id.grouplist_lv, 1);
        TextView leave = longPressFirstGroup(gl);
        // A plain member's long-press option is to leave, not to dissolve.
        assertEquals("退出该群", leave.getText().toString());
        leave.performClick();
        awaitToast("退出圈子成功");
        // Leaving the only group empties the list and brings the empty-state panel back.
        assertEquals(View.VISIBLE, gl.findViewById(R.id.grouplist_nofriend_rl).getVisibility());
        ChatService.Group g = onlyGroupOf(a);
        assertFalse(g.members.contains(b.getString("phone")));
        assertTrue(server.area(ChatService.class).groupsOf(b.getString("phone")).isEmpty());

        // the settings of the group he left (e.g. from its chat, still open) show it as it is now
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatRoomSettingActivity.class).putExtra("groupId", id);
        awaitCount(open(i, ChatRoomSettingActivity.class), 2);

        signInAs(a);
        ChatRoomSettingActivity s = open(i, ChatRoomSettingActivity.class);
        // The owner sees the same two-member roster.
        awaitCount(s, 2);
    }

    @Test
    public void ownerDissolvesTheGroupAndItsOpenChatLearnsItIsGone() {
        JSONObject a = doctor("乙丙医生"), b = doctor("丙丁医生"), c = doctor("丁戊医生");
        befriend(a, b, c);
        ActivityController<GroupListActivity> glc = groups(signInAs(a));
        GroupListActivity gl = glc.get();
        ChatActivity chat = create(gl, "丙丁医生", "丁戊医生");
        String id = onlyGroupOf(a).id;
        glc.pause().resume();
        waitRows(gl, R.id.grouplist_lv, 1);

        TextView dissolve = longPressFirstGroup(gl);
        assertEquals("解散该群", dissolve.getText().toString());
        // While the server is unreachable, dissolving fails with a toast and the row stays in the
        // list.
        unreachable(() -> {
            dissolve.performClick();
            awaitToast("解散圈子失败");
        });
        assertEquals(1, list(gl, R.id.grouplist_lv).getAdapter().getCount());
        // The retry must return while the service is locked; success and the empty state follow
        // once it is free.
        whileChatBusy(dissolve::performClick);
        awaitToast("解散圈子成功");
        assertEquals(View.VISIBLE, gl.findViewById(R.id.grouplist_nofriend_rl).getVisibility());
        // The dissolved group is gone from the service, not just from the list.
        assertNull(server.area(ChatService.class).group(id));

        click(chat, R.id.ibt_groupSetting);
        Intent started = nextStarted(chat, ChatRoomSettingActivity.class);
        ChatRoomSettingActivity s = open(started, ChatRoomSettingActivity.class);
        awaitToast("该群已经被解散...");
        // Settings opened from the still-open chat report the group is dissolved and finish, and
        // their result makes the chat finish too.
        idleUntil(s::isFinishing);
        back(chat, started, s);
        assertTrue(chat.isFinishing());
    }
}
