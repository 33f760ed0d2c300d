/*
 * Drives the doctor app's contact features end to end under Robolectric against the stub server
 * (server). Each test registers doctors, signs one in, walks screens by clicking views and
 * rebuilding started activities from their intents, then checks list rows, texts and the
 * ChatService contact sets. The private helpers build on each other: tapMenu opens the main add
 * menu, contacts goes through it to ContactsActivity, pending goes on to the new-friends list, and
 * request drives the doctor card and the apply dialog. chatService posts form calls to the chat
 * endpoints as another client would, while befriend writes contact links straight into
 * ChatService.
 */
package com.prilavia.baiheyisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.Bean.HospitalAndSchoolBean;
import com.prilavia.baiheyisheng.activity.CommentDoctorInfoActivity;
import com.prilavia.baiheyisheng.activity.ContactApplyDialogActivity;
import com.prilavia.baiheyisheng.activity.ContactsActivity;
import com.prilavia.baiheyisheng.activity.GroupListActivity;
import com.prilavia.baiheyisheng.activity.HospitalActivity;
import com.prilavia.baiheyisheng.activity.HospitalFriendActivity;
import com.prilavia.baiheyisheng.activity.MainActivity;
import com.prilavia.baiheyisheng.activity.NewFriendsActivity;
import com.prilavia.baiheyisheng.activity.ProvinceActivity;
import com.prilavia.baiheyisheng.activity.ScanFriendActivity;
import com.prilavia.baiheyisheng.activity.SchoolActivity;
import com.prilavia.baiheyisheng.activity.SchoolFriendActivity;
import com.prilavia.baiheyisheng.activity.SelectHospitalActivity;
import com.prilavia.baiheyisheng.activity.SelectSchoolActivity;
import com.prilavia.baiheyisheng.base.MyAcpplication;
import com.prilavia.baiheyisheng.db.InviteMessgeDao;
import com.prilavia.baiheyisheng.fx.ChatActivity;
import com.prilavia.baiheyisheng.fx.FXAlertDialog;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

import stubserver.ChatService;

/** Contacts, friend requests, finding colleagues and one-to-one chat. */
public class ContactsTest extends TestSupport {
    /**
     * Password handed to registeredDoctor in the certification test; the other tests get their
     * accounts from doctor().
     */
    private static final String PW = "secret1";

    /**
     * Runs before every test, because LocalUserInfo belongs to the application: without the wipe,
     * a hospital or school picked in one test would still filter the colleague lists in the next
     * test.
     */
    @Before
    public void clearFilters() {
        // the hospital/school filters (*_temp) are kept per device, not per account
        LocalUserInfo.getInstance(RuntimeEnvironment.getApplication()).deleteAllUserInfo();
    }

    /**
     * Clicks main_btn_add first because the row is looked up in the application's latest popup
     * window; without that click an older popup, or none, would be searched for the row id.
     */
    private static void tapMenu(MainActivity main, int row) {
        click(main, R.id.main_btn_add);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
    }

    /** From the main screen's add menu to the contacts screen (doctor tab). */
    private static ContactsActivity contacts(MainActivity main) {
        tapMenu(main, R.id.re_singleChat);
        return follow(main, ContactsActivity.class);
    }

    /**
     * Polls until the list has an adapter with exactly n rows, then returns that adapter; a list
     * that goes past n never matches, so callers must give the exact count they expect.
     */
    private static ListAdapter waitForRows(Activity a, int listId, int n) {
        ListView lv = (ListView) a.findViewById(listId);
        idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
        return lv.getAdapter();
    }

    /**
     * Clicks a row the way a user would: the row view is built fresh from the adapter with no
     * recycled view, and the position is also passed as the item id.
     */
    private static void tapRow(Activity a, int listId, int position) {
        ListView lv = (ListView) a.findViewById(listId);
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /**
     * Links two accounts as contacts directly in ChatService, keyed by phone, skipping the request
     * flow; both directions are added so that either side sees the other.
     */
    private static void befriend(JSONObject a, JSONObject b) {
        ChatService chat = server.area(ChatService.class);
        chat.contactsOf(a.getString("phone")).add(b.getString("phone"));
        chat.contactsOf(b.getString("phone")).add(a.getString("phone"));
    }

    /** The doctor card (as a search row or colleague row opens it), loaded. */
    private static CommentDoctorInfoActivity card(Activity from, JSONObject d) {
        // The card is keyed only by the phone number in the hxid extra.
        Intent i = new Intent(from, CommentDoctorInfoActivity.class).putExtra("hxid", d.getString("phone"));
        CommentDoctorInfoActivity card = Robolectric.buildActivity(CommentDoctorInfoActivity.class, i).setup().get();
        // The card loads the doctor's record asynchronously, so waiting until the name view shows
        // the expected name means the record has arrived before the card is used.
        idleUntil(() -> d.getString("name").equals(text(card.getWindow().getDecorView(), R.id.comment_doctorinfo_name)));
        return card;
    }

    /** Sends a friend request from the card through ContactApplyDialogActivity. */
    private static void request(MainActivity main, JSONObject to) {
        CommentDoctorInfoActivity card = card(main, to);
        click(card, R.id.comment_doctorinfo_addfriend_btn);
        // Robolectric does not launch started activities, so the apply dialog is built by hand
        // from the intent the card fired.
        Intent applyIntent = nextStarted(card, ContactApplyDialogActivity.class);
        ContactApplyDialogActivity apply = Robolectric.buildActivity(ContactApplyDialogActivity.class, applyIntent).setup().get();
        // The success toast means the server accepted the request before the dialog finishes.
        click(apply, R.id.dialog_contact_btn_send);
        awaitToast("请求发送成功..请等待对方同意。");
        idleUntil(apply::isFinishing);
        // Robolectric does not route a finished activity's result back to its caller, so the
        // dialog's result code and intent are handed to the card here, before the button is
        // checked.
        shadowOf(card).receiveResult(applyIntent, shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
        Button friend = (Button) card.findViewById(R.id.comment_doctorinfo_addfriend_btn);
        // Once a request is sent, the button reads as already applied and can't be clicked, so the
        // same card can't send the request a second time.
        assertEquals("申请已发送", friend.getText().toString());
        assertFalse(friend.isClickable());
    }

    /** Another client (the patients' app, another doctor's phone) calls the chat service, as the README does. */
    private static void chatService(String action, String... kv) throws Exception {
        // Builds a form body from alternating keys and values, URL-encoding each value in UTF-8;
        // for example ("user","u1","to","u2") gives user=u1&to=u2. An odd number of arguments
        // makes kv[i + 1] throw ArrayIndexOutOfBoundsException.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/chat/" + action).openConnection();
        // setDoOutput(true) turns the request into a POST carrying the body written on the next
        // line.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // Reads the whole response through the \A delimiter and fails the test if it contains
        // "error", so a rejected call stops the test here rather than at a later, less clear
        // assertion.
        assertFalse(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("error"));
    }

    /**
     * Every call opens a new ContactsActivity, so the unread count and the pending list are loaded
     * again from the current state.
     */
    private static NewFriendsActivity pending(MainActivity main) {
        ContactsActivity c = contacts(main);
        click(c, R.id.contact_rl_newfriends);
        return follow(c, NewFriendsActivity.class);
    }

    @Test
    public void addMenuOpensContactsAndGroupsForCertifiedDoctorsOnly() {
        // While the doctor is uncertified, the single-chat row starts nothing, which the null
        // next-started activity confirms.
        JSONObject d = registeredDoctor(newPhone(), PW, "未认证医生");
        MainActivity main = signInAs(d);
        tapMenu(main, R.id.re_singleChat);
        assertNull(shadowOf(main).getNextStartedActivity());

        // After approval, the doctor signs in again so that the new main screen sees the certified
        // state.
        approve(d.getString("phone"));
        main = signInAs(d);
        tapMenu(main, R.id.re_groupChat);
        nextStarted(main, GroupListActivity.class);
        tapMenu(main, R.id.re_singleChat);
        // Kept as a controller so that the same activity can be recreated further down.
        ActivityController<ContactsActivity> cc = Robolectric.buildActivity(ContactsActivity.class,
                nextStarted(main, ContactsActivity.class)).setup();
        ContactsActivity c = cc.get();
        // The idle time lets the fragment transactions run before visibility is checked.
        idleFor(100);
        assertTrue(c.findViewById(R.id.contact_doctor_lv).isShown());
        assertFalse(c.findViewById(R.id.contact_patient_lv).isShown());
        click(c, R.id.rl_patient);
        idleFor(100);
        assertTrue(c.findViewById(R.id.contact_patient_lv).isShown());
        assertFalse(c.findViewById(R.id.contact_doctor_lv).isShown());
        // The underline markers follow the selected tab: the patient marker is shown and the
        // doctor marker is made invisible.
        assertEquals(View.VISIBLE, c.findViewById(R.id.v_patient).getVisibility());
        assertEquals(View.INVISIBLE, c.findViewById(R.id.v_doctor).getVisibility());

        // recreated (e.g. rotated): the restored tabs, no second pair, back on the doctor tab
        c = cc.recreate().get();
        idleFor(100);
        // Exactly two fragments means only the restored tabs are present; a freshly added pair on
        // top of them would make four.
        assertEquals(2, c.getSupportFragmentManager().getFragments().size());
        assertTrue(c.findViewById(R.id.contact_doctor_lv).isShown());
        assertFalse(c.findViewById(R.id.contact_patient_lv).isShown());
        click(c, R.id.rl_patient);
        idleFor(100);
        assertTrue(c.findViewById(R.id.contact_patient_lv).isShown());
        assertFalse(c.findViewById(R.id.contact_doctor_lv).isShown());
    }

    @Test
    public void requestReachesTheOtherDoctorWhoAgreesAndBothSeeEachOther() {
        JSONObject a = doctor("甲医生");
        // B's hospital, department and title, set on the account object, are what A's answer row
        // shows at the end of the test.
        JSONObject b = at(doctor("乙医生"), 101, "北京市第一人民医院", 101, "心血管内科");
        b.put("zhicheng", "主任医师");
        request(signInAs(a), b);

        // B signs in: the request waits in 待处理消息
        MainActivity mainB = signInAs(b);
        ContactsActivity cb = contacts(mainB);
        // The unread badge counts the one pending request.
        assertEquals("1", text(cb.getWindow().getDecorView(), R.id.contact_tv_unread));
        click(cb, R.id.contact_rl_newfriends);
        NewFriendsActivity nf = follow(cb, NewFriendsActivity.class);
        waitForRows(nf, R.id.newsFriend_lv, 1);
        View r = row(nf, R.id.newsFriend_lv, 0);
        assertEquals("甲医生", text(r, R.id.newsfriend_item_name));
        assertEquals("我是甲医生", text(r, R.id.newsfriend_item_remark));
        r.findViewById(R.id.item_newsfriend_btn_agree).performClick();
        // Agreeing finishes asynchronously; A's phone showing up in the application's contact list
        // marks that it is done.
        idleUntil(() -> MyAcpplication.getInstance().getContactList().containsKey(a.getString("phone")));
        assertEquals(View.VISIBLE, r.findViewById(R.id.item_newsfriend_btn_chat).getVisibility());
        // The server side is checked too: B's contact set now holds A's phone.
        assertTrue(server.area(ChatService.class).contactsOf(b.getString("phone")).contains(a.getString("phone")));
        ContactsActivity cb2 = contacts(mainB);
        assertEquals("甲医生", ((DoctorBean) waitForRows(cb2, R.id.contact_doctor_lv, 1).getItem(0)).getName());

        // A signs in: B's answer and B among the contacts
        MainActivity mainA = signInAs(a);
        NewFriendsActivity nfA = pending(mainA);
        waitForRows(nfA, R.id.newsFriend_lv, 1);
        View answer = row(nfA, R.id.newsFriend_lv, 0);
        // Joins five fields of the answer row, each followed by a space, so that one assertion
        // checks the name, hospital, department, title and relative time, which reads "just now"
        // for a fresh answer.
        String shown = "";
        for (int id : new int[]{R.id.newsfriend_item_name, R.id.newsfriend_item_hospital, R.id.newsfriend_item_keshi,
                R.id.newsfriend_item_zhicheng, R.id.newsfriend_item_time}) shown += text(answer, id) + " ";
        assertEquals("乙医生 北京市第一人民医院 心血管内科 主任医师 刚刚 ", shown);
        Button chat = (Button) answer.findViewById(R.id.item_newsfriend_btn_chat);
        assertEquals("对方已同意您的申请，发起会话", chat.getText().toString());
        chat.performClick();
        ChatActivity chatA = follow(nfA, ChatActivity.class);
        // The chat opens with B's phone as userId and B's name in the title.
        assertEquals(b.getString("phone"), chatA.getIntent().getStringExtra("userId"));
        assertEquals("乙医生", text(chatA.getWindow().getDecorView(), R.id.tv_toptitle_name));
        ContactsActivity ca = contacts(mainA);
        assertEquals("乙医生", ((DoctorBean) waitForRows(ca, R.id.contact_doctor_lv, 1).getItem(0)).getName());
    }

    @Test
    public void requestArrivingWhileTheListIsOpenIsShownOnceAnotherIsAgreedTo() throws Exception {
        JSONObject a = doctor("午医生");
        JSONObject b = doctor("未医生");
        // The first request is sent from outside before B signs in, so B's list opens with one
        // row.
        chatService("invite", "user", a.getString("phone"), "to", b.getString("phone"), "reason", "你好");
        NewFriendsActivity nf = pending(signInAs(b));
        waitForRows(nf, R.id.newsFriend_lv, 1);
        String c = doctor("申医生").getString("phone");
        chatService("invite", "user", c, "to", b.getString("phone"), "reason", "我是申医生");
        // The second request arrives while the list is open; the DAO holding two messages shows
        // that it was stored.
        idleUntil(() -> new InviteMessgeDao(nf).getMessagesList().size() == 2);

        ListView lv = (ListView) nf.findViewById(R.id.newsFriend_lv);
        // The top row here is A's request, the only one on screen before the new one is laid out.
        lv.getChildAt(0).findViewById(R.id.item_newsfriend_btn_agree).performClick();
        idleUntil(() -> MyAcpplication.getInstance().getContactList().containsKey(a.getString("phone")));
        // the list lays out its rows again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Two child rows show that the new request appears next to the agreed one, and is neither
        // dropped nor doubled.
        assertEquals(2, lv.getChildCount());
        // The newer request now sits first with its agree/ignore area still showing, and its name
        // column holds the sender's phone.
        assertEquals(c, text(lv.getChildAt(0), R.id.newsfriend_item_name));
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.item_newsfriend_ll_apply).getVisibility());
        // A's request moves to second place and shows its chat button.
        assertEquals(a.getString("phone"), text(lv.getChildAt(1), R.id.newsfriend_item_name));
        assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.item_newsfriend_btn_chat).getVisibility());
    }

    @Test
    public void ignoredRequestIsShownAsIgnoredToBoth() {
        JSONObject a = doctor("丙医生");
        JSONObject b = doctor("丁医生");
        request(signInAs(a), b);
        NewFriendsActivity nf = pending(signInAs(b));
        waitForRows(nf, R.id.newsFriend_lv, 1);
        View r = row(nf, R.id.newsFriend_lv, 0);
        r.findViewById(R.id.item_newsfriend_btn_lgnore).performClick();
        Button chat = (Button) r.findViewById(R.id.item_newsfriend_btn_chat);
        // The ignored row's button reads "ignored", and no contact is created on the server.
        assertEquals("已忽略", chat.getText().toString());
        assertTrue(server.area(ChatService.class).contactsOf(b.getString("phone")).isEmpty());

        NewFriendsActivity nfA = pending(signInAs(a));
        waitForRows(nfA, R.id.newsFriend_lv, 1);
        Button answer = (Button) row(nfA, R.id.newsFriend_lv, 0).findViewById(R.id.item_newsfriend_btn_chat);
        // On A's side the answer shows as ignored too, and the button is disabled.
        assertEquals("已忽略", answer.getText().toString());
        assertFalse(answer.isEnabled());
    }

    /** Typed at the end past 50 characters, a character and then a two-character word are taken back. */
    @Test
    public void requestMessageStopsAt50Characters() {
        MainActivity main = signInAs(doctor("丑医生"));
        Intent i = new Intent(main, ContactApplyDialogActivity.class).putExtra("hxid", newPhone());
        ContactApplyDialogActivity apply = Robolectric.buildActivity(ContactApplyDialogActivity.class, i).setup().get();
        EditText et = (EditText) apply.findViewById(R.id.dialog_contact_edit);
        // Fifty copies of one character fill the limit exactly.
        String full = new String(new char[50]).replace('\0', '医');
        et.setText(full);
        et.setSelection(50);
        // The text is committed through an InputConnection, as a keyboard would send it, so the
        // limit that applies to edits is exercised; setText above only seeds the field.
        InputConnection keyboard = et.onCreateInputConnection(new EditorInfo());
        // One extra character at the end is removed and the cursor stays at 50.
        keyboard.commitText("生", 1);
        assertEquals(full, et.getText().toString());
        assertEquals(50, et.getSelectionStart());
        // A two-character commit is removed whole, and the counter shows (50/50).
        keyboard.commitText("医生", 1);
        assertEquals(full, et.getText().toString());
        assertEquals("(50/50)", text(apply, R.id.dialog_contact_edit_size));
    }

    /** Offline, a contact's card does not load: send message then waits for the doctor's record. */
    @Test
    public void contactCardOpenedOfflineOpensNoChat() {
        JSONObject a = doctor("壬医生");
        JSONObject b = doctor("癸医生");
        befriend(a, b);
        MainActivity main = signInAs(a);
        // Clearing the active network info makes the device report no connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent i = new Intent(main, CommentDoctorInfoActivity.class).putExtra("hxid", b.getString("phone"));
        CommentDoctorInfoActivity card = Robolectric.buildActivity(CommentDoctorInfoActivity.class, i).setup().get();
        // The offline toast already appears during setup, before any click.
        assertEquals("当前网络不可用...", ShadowToast.getTextOfLatestToast());
        // The button text shows a contact even though the record never loaded.
        assertEquals("发送消息", text(card, R.id.comment_doctorinfo_addfriend_btn));
        click(card, R.id.comment_doctorinfo_addfriend_btn);
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    @Test
    public void requestToSelfOrToAFriendIsRefused() {
        JSONObject a = doctor("戊医生");
        JSONObject b = doctor("己医生");
        befriend(a, b);
        MainActivity main = signInAs(a);
        // Runs the same flow for self and for an existing friend; each gets its own refusal text
        // in FXAlertDialog.
        for (JSONObject to : new JSONObject[]{a, b}) {
            Intent i = new Intent(main, ContactApplyDialogActivity.class).putExtra("hxid", to.getString("phone"));
            ContactApplyDialogActivity apply = Robolectric.buildActivity(ContactApplyDialogActivity.class, i).setup().get();
            click(apply, R.id.dialog_contact_btn_send);
            FXAlertDialog alert = follow(apply, FXAlertDialog.class);
            assertEquals(to == a ? "不能添加自己" : "此用户已是你的好友",
                    text(alert.getWindow().getDecorView(), R.id.fx_alert_msg));
        }
        // No invitation key starts with A's phone, so neither refusal reached the server; keys are
        // matched by prefix on the sender's phone.
        assertTrue(server.area(ChatService.class).invitations.keySet().stream().noneMatch(k -> k.startsWith(a.getString("phone"))));
    }

    @Test
    public void chatMessageFromOneDoctorIsSeenByTheOther() {
        JSONObject a = doctor("庚医生");
        JSONObject b = doctor("辛医生");
        befriend(a, b);
        ContactsActivity ca = contacts(signInAs(a));
        waitForRows(ca, R.id.contact_doctor_lv, 1);
        // Tapping a contact row's chat area opens the doctor card, not the chat itself.
        row(ca, R.id.contact_doctor_lv, 0).findViewById(R.id.cdoctor_rl_chat).performClick();
        CommentDoctorInfoActivity card = follow(ca, CommentDoctorInfoActivity.class);
        idleUntil(() -> "辛医生".equals(text(card.getWindow().getDecorView(), R.id.comment_doctorinfo_name)));
        // For a contact, the card's main button opens the chat.
        click(card, R.id.comment_doctorinfo_addfriend_btn);
        ChatActivity chat = follow(card, ChatActivity.class);
        type(chat, R.id.chat_et, "明天的病例讨论几点开始？");
        click(chat, R.id.chat_btn_send);
        waitForRows(chat, R.id.chat_lv, 1);
        // The sender's own messages are labelled "me" rather than with a name.
        assertEquals("我", text(row(chat, R.id.chat_lv, 0), R.id.chat_item_name));

        MainActivity mainB = signInAs(b);
        Intent toA = new Intent(mainB, ChatActivity.class).putExtra("userId", a.getString("phone")).putExtra("userNick", "庚医生");
        // B opens the chat by intent, with A's phone and name; A's message loads under A's name.
        ChatActivity chatB = Robolectric.buildActivity(ChatActivity.class, toA).setup().get();
        waitForRows(chatB, R.id.chat_lv, 1);
        View m = row(chatB, R.id.chat_lv, 0);
        assertEquals("庚医生", text(m, R.id.chat_item_name));
        assertEquals("明天的病例讨论几点开始？", text(m, R.id.chat_item_content));
    }

    @Test
    public void patientAccountInvitesADoctorWhoAgreesAndChatsWithItUnderPatients() throws Exception {
        JSONObject a = doctor("寅医生");
        String patient = newPhone();
        // The patient account is registered through the chat service only, as the patients' app
        // would do it.
        chatService("register", "user", patient, "password", "secret9");
        // The reason packs seven fields joined by a marker string: the name first, the current
        // time in milliseconds sixth and the greeting last. The assertions below check that the
        // row splits them into name, time and remark.
        chatService("invite", "user", patient, "to", a.getString("phone"), "reason", String.join("66split88",
                "张女士", "icon_man.png", " ", " ", " ", String.valueOf(System.currentTimeMillis()), "医生您好"));
        MainActivity main = signInAs(a);
        NewFriendsActivity nf = pending(main);
        waitForRows(nf, R.id.newsFriend_lv, 1);
        View request = row(nf, R.id.newsFriend_lv, 0);
        assertEquals("张女士", text(request, R.id.newsfriend_item_name));
        assertEquals("医生您好", text(request, R.id.newsfriend_item_remark));
        // A 1970 date would mean the time field was read as zero, or not at all.
        assertFalse(text(request, R.id.newsfriend_item_time).contains("1970"));
        row(nf, R.id.newsFriend_lv, 0).findViewById(R.id.item_newsfriend_btn_agree).performClick();
        // Waits until the server lists the patient among A's contacts.
        idleUntil(() -> server.area(ChatService.class).contactsOf(a.getString("phone")).contains(patient));
        ContactsActivity c = contacts(main);
        click(c, R.id.rl_patient);
        // Patient rows hold plain phone strings, not DoctorBean objects.
        assertEquals(patient, waitForRows(c, R.id.contact_patient_lv, 1).getItem(0));
        tapRow(c, R.id.contact_patient_lv, 0);
        ChatActivity chat = follow(c, ChatActivity.class);
        type(chat, R.id.chat_et, "请说说症状");
        click(chat, R.id.chat_btn_send);
        waitForRows(chat, R.id.chat_lv, 1);
    }

    @Test
    public void messagesAndRequestsReachASignedInDoctorWithoutReopening() throws Exception {
        JSONObject a = doctor("卯医生");
        JSONObject b = doctor("辰医生");
        befriend(a, b);
        MainActivity main = signInAs(a);
        Intent toB = new Intent(main, ChatActivity.class).putExtra("userId", b.getString("phone")).putExtra("userNick", "辰医生");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toB).setup().get();
        type(chat, R.id.chat_et, "下午会诊吗？");
        click(chat, R.id.chat_btn_send);
        waitForRows(chat, R.id.chat_lv, 1);

        // from other phones while A stays on the chat: a request, then B's answer
        chatService("invite", "user", doctor("巳医生").getString("phone"), "to", a.getString("phone"), "reason", "你好");
        chatService("send", "user", b.getString("phone"), "to", a.getString("phone"), "text", "三点见");
        // B's reply shows up as a second row without the chat being reopened.
        waitForRows(chat, R.id.chat_lv, 2);
        assertEquals("三点见", text(row(chat, R.id.chat_lv, 1), R.id.chat_item_content));
        // The request from the third doctor waits on A's pending list.
        waitForRows(pending(main), R.id.newsFriend_lv, 1);
    }

    @Test
    public void findByNameListsMatchingDoctorsAndOpensTheCard() {
        doctor("欧阳明");
        doctor("欧阳华");
        doctor("司马青");
        ContactsActivity c = contacts(signInAs(doctor("查找人")));
        click(c, R.id.contact_rl_scan);
        ScanFriendActivity scan = follow(c, ScanFriendActivity.class);
        // A query of only spaces finds nothing; after the wait, the adapter holds zero rows.
        type(scan, R.id.scanfriend_et, "  ");
        click(scan, R.id.scanfriend_find);
        idleFor(200);
        assertEquals(0, ((ListView) scan.findViewById(R.id.scanfriend_lv)).getAdapter().getCount());

        type(scan, R.id.scanfriend_et, "欧阳");
        click(scan, R.id.scanfriend_find);
        // Two of the three doctors share the typed prefix, and the third is left out.
        ListAdapter found = waitForRows(scan, R.id.scanfriend_lv, 2);
        assertEquals("欧阳华", ((DoctorBean) found.getItem(1)).getName());
        // Tapping the row's chat area starts the card with that doctor's phone as hxid.
        row(scan, R.id.scanfriend_lv, 1).findViewById(R.id.cdoctor_rl_chat).performClick();
        assertEquals(((DoctorBean) found.getItem(1)).getPhone(),
                nextStarted(scan, CommentDoctorInfoActivity.class).getStringExtra("hxid"));

        type(scan, R.id.scanfriend_et, "诸葛");
        click(scan, R.id.scanfriend_find);
        // With no match, the list is hidden and the empty-result panel is shown.
        idleUntil(() -> scan.findViewById(R.id.scanfriend_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, scan.findViewById(R.id.scanfriend_lv).getVisibility());
    }

    /**
     * Sets hospital and department ids and names on the account object and returns that object, so
     * that it can wrap doctor(...) inline.
     */
    private static JSONObject at(JSONObject d, int hospitalId, String hospital, int keshiId, String keshi) {
        d.put("hospital_id", hospitalId);
        d.put("hospital", hospital);
        d.put("keshi_id", keshiId);
        d.put("keshi", keshi);
        return d;
    }

    @Test
    public void sameHospitalListsColleaguesAndFollowsTheChosenHospital() {
        // Only the same hospital and the same department count: of these four at hospital 101 or
        // 102, the list shows just the same-department colleague. The other department, the other
        // hospital and the signed-in doctor are left out.
        at(doctor("同科医生"), 101, "北京市第一人民医院", 101, "心血管内科");
        at(doctor("别科医生"), 101, "北京市第一人民医院", 102, "呼吸内科");
        JSONObject other = at(doctor("朝阳医生"), 102, "朝阳区中心医院", 101, "心血管内科");
        JSONObject me = at(doctor("我自己"), 101, "北京市第一人民医院", 101, "心血管内科");
        befriend(me, other);
        ContactsActivity c = contacts(signInAs(me));
        click(c, R.id.contact_rl_hospital);
        ActivityController<HospitalFriendActivity> hc = Robolectric.buildActivity(HospitalFriendActivity.class,
                nextStarted(c, HospitalFriendActivity.class)).setup();
        HospitalFriendActivity hf = hc.get();
        ListAdapter l = waitForRows(hf, R.id.hospitalfriend_lv, 1);
        assertEquals("同科医生", ((DoctorBean) l.getItem(0)).getName());
        // This colleague is not a contact, so the row has no badge.
        assertEquals(View.GONE, row(hf, R.id.hospitalfriend_lv, 0).findViewById(R.id.cdoctor_btn_add).getVisibility());

        // the filter: another hospital through the pickers
        click(hf, R.id.hospitalfriend_hashospital_rl);
        SelectHospitalActivity sh = follow(hf, SelectHospitalActivity.class);
        click(sh, R.id.sh_hospital_rl);
        ProvinceActivity pa = follow(sh, ProvinceActivity.class);
        // Four provinces load and the first is tapped; the hospital is then found by name, not by
        // a fixed position.
        waitForRows(pa, R.id.meinfo_position_lv, 4);
        tapRow(pa, R.id.meinfo_position_lv, 0);
        HospitalActivity ha = follow(pa, HospitalActivity.class);
        ListAdapter hospitals = waitForRows(ha, R.id.meinfo_hospital_lv, 4);
        int chaoyang = 0;
        while (!"朝阳区中心医院".equals(((HospitalAndSchoolBean) hospitals.getItem(chaoyang)).getName())) chaoyang++;
        tapRow(ha, R.id.meinfo_hospital_lv, chaoyang);
        // Picking a hospital finishes the hospital picker.
        assertTrue(ha.isFinishing());
        click(sh, R.id.sh_submit);
        // Pausing and resuming makes the colleague screen reload with the saved filter, as
        // returning to it would.
        hc.pause().resume();
        ListAdapter now = ((ListView) hf.findViewById(R.id.hospitalfriend_lv)).getAdapter();
        // The adapter is taken once, so the reload has to refill that same adapter for this wait
        // to pass.
        idleUntil(() -> now.getCount() == 1 && "朝阳医生".equals(((DoctorBean) now.getItem(0)).getName()));
        assertEquals("朝阳区中心医院", text(hf.getWindow().getDecorView(), R.id.hospitalfriend_hospitalname_tv));
        // a contact carries the badge
        assertEquals(View.VISIBLE, row(hf, R.id.hospitalfriend_lv, 0).findViewById(R.id.cdoctor_btn_add).getVisibility());
    }

    @Test
    public void sameSchoolListsAlumniAndFollowsTheChosenSchool() {
        JSONObject alum = doctor("校友医生");
        // The two accounts have different school ids (1001 for the signed-in doctor, 1002 for the
        // alum), so the default same-school list is empty.
        alum.put("school_id", 1002);
        alum.put("school", "首都医学院");
        JSONObject me = doctor("我也是");
        me.put("school_id", 1001);
        me.put("school", "北京医科大学");
        ContactsActivity c = contacts(signInAs(me));
        click(c, R.id.contact_rl_school);
        ActivityController<SchoolFriendActivity> sc = Robolectric.buildActivity(SchoolFriendActivity.class,
                nextStarted(c, SchoolFriendActivity.class)).setup();
        SchoolFriendActivity sf = sc.get();
        // With no alumni, a toast and the no-friend panel are shown.
        awaitToast("暂无同校好友");
        assertEquals(View.VISIBLE, sf.findViewById(R.id.schoolfriend_noFriend_rl).getVisibility());

        click(sf, R.id.schoolfriend_hasschool_rl);
        SelectSchoolActivity ss = follow(sf, SelectSchoolActivity.class);
        click(ss, R.id.ss_school_rl);
        ProvinceActivity pa = follow(ss, ProvinceActivity.class);
        waitForRows(pa, R.id.meinfo_position_lv, 4);
        tapRow(pa, R.id.meinfo_position_lv, 0);
        SchoolActivity sa = follow(pa, SchoolActivity.class);
        ListAdapter schools = waitForRows(sa, R.id.school_lv, 2);
        int capital = 0;
        while (!"首都医学院".equals(((HospitalAndSchoolBean) schools.getItem(capital)).getName())) capital++;
        tapRow(sa, R.id.school_lv, capital);
        // Submitting saves the chosen school as the filter; the resume then lists the alum under
        // it.
        click(ss, R.id.ss_submit);
        sc.pause().resume();
        ListAdapter l = waitForRows(sf, R.id.schoolfriend_lv, 1);
        assertEquals("校友医生", ((DoctorBean) l.getItem(0)).getName());
        assertEquals("首都医学院", text(sf.getWindow().getDecorView(), R.id.schoolfriend_schoolname_tv));
        // the filter leaves the profile's school as it was
        assertEquals("北京医科大学", LocalUserInfo.getInstance(sf).getUserInfo("school"));
    }
}
