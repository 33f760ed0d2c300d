/*
 * Drives the me tab and its settings screens under Robolectric against the stub server, checking
 * both what the screens show and what the server keeps. Most tests start from meTab, which
 * registers and signs in a fresh doctor, so each test works on its own record. That record is held
 * in doctor and its phone in phone, and assertions read the same JSONObject to see what the app
 * changed on the server. Screens are reached by clicking rows and following the started intent,
 * and background work is awaited by idling the main looper until a condition holds.
 */
package com.prilavia.baiheyisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.prilavia.baiheyisheng.activity.FeedBackActivity;
import com.prilavia.baiheyisheng.activity.FindListActivity;
import com.prilavia.baiheyisheng.activity.LoginActivity;
import com.prilavia.baiheyisheng.activity.MainActivity;
import com.prilavia.baiheyisheng.activity.MeInfoActivity;
import com.prilavia.baiheyisheng.activity.MoodNoteActivity;
import com.prilavia.baiheyisheng.activity.MyCaseActivity;
import com.prilavia.baiheyisheng.activity.MyCaseCommentActivity;
import com.prilavia.baiheyisheng.activity.MyRedBagActivity;
import com.prilavia.baiheyisheng.activity.MycommentsActivity;
import com.prilavia.baiheyisheng.activity.SettingCenterActivity;
import com.prilavia.baiheyisheng.activity.SystemNewsActivity;
import com.prilavia.baiheyisheng.activity.UpdatePwdActivity;
import com.prilavia.baiheyisheng.activity.WebViewActivity;
import com.prilavia.baiheyisheng.base.CreditActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.DataUtils;
import com.prilavia.baiheyisheng.utils.constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.MeApi;

public class MeSettingsTest extends TestSupport {
    /**
     * Phone and server record of the doctor made by the latest meTab call; the record is the
     * object the server answers from, so puts into it shape replies and the app's changes show up
     * in it.
     */
    private String phone;
    private JSONObject doctor;

    /** Signs in a new doctor whose record holds extra (key, value, ...) and opens the me tab. */
    private MainActivity meTab(Object... extra) {
        phone = newPhone();
        doctor = registeredDoctor(phone, "secret1", "张医生");
        // Extras are read as key, value pairs, so meTab("credits", 120) stores credits=120 before
        // sign-in; an odd count makes extra[i + 1] run past the array.
        for (int i = 0; i < extra.length; i += 2) {
            doctor.put((String) extra[i], extra[i + 1]);
        }
        MainActivity main = signIn(phone, "secret1");
        click(main, R.id.main_tab_me);
        // Runs the work posted by the tab switch, so callers can read the tab's views at once.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private SettingCenterActivity settings(MainActivity main) {
        click(main, R.id.me_setting_rl);
        return follow(main, SettingCenterActivity.class);
    }

    /**
     * Unlike nextStarted, this polls until a start is recorded, for starts that follow a server
     * reply, then checks the target class by name; the one-slot array lets the lambda hand the
     * intent out.
     */
    private static Intent awaitStarted(Activity a, Class<?> expected) {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Presses the positive button of the most recent dialog, so it must follow the click that
     * shows the dialog.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void meTabShowsSignedInDoctorAndOpensItsRows() {
        String p = newPhone();
        registeredDoctor(p, "secret1", "李医生").fluentPut("hospital", "第一人民医院").fluentPut("keshi", "心内科")
                .fluentPut("zhicheng", "主治医师");
        // The doctor is approved before sign-in because the badge check below expects the
        // certified icon.
        approve(p);
        MainActivity main = signIn(p, "secret1");
        click(main, R.id.main_tab_me);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("李医生", text(main, R.id.me_doctor_name));
        assertEquals("第一人民医院", text(main, R.id.me_doctor_yiyuan));
        assertEquals("心内科", text(main, R.id.me_doctor_department));
        assertEquals("主治医师", text(main, R.id.me_doctor_position));
        ImageView badge = (ImageView) main.findViewById(R.id.me_doctor_certification_state);
        assertEquals(R.mipmap.me_certification, shadowOf(badge.getDrawable()).getCreatedFromResId());

        // Pairs of row id and the screen that row must start, walked two at a time below.
        Object[] rows = {R.id.me_doctorinfo_rl, MeInfoActivity.class, R.id.me_myComment_rl, MycommentsActivity.class,
                R.id.me_mymedicalRecord_rl, MyCaseActivity.class, R.id.me_myComments_rl, MyCaseCommentActivity.class,
                R.id.me_redEnvelope_rl, MyRedBagActivity.class, R.id.me_medicalTribune_rl, FindListActivity.class,
                R.id.me_moodNote_rl, MoodNoteActivity.class, R.id.me_systemNews_rl, SystemNewsActivity.class,
                R.id.me_setting_rl, SettingCenterActivity.class};
        for (int i = 0; i < rows.length; i += 2) {
            click(main, (Integer) rows[i]);
            nextStarted(main, (Class<?>) rows[i + 1]);
        }
    }

    @Test
    public void changePasswordSignsOutAndTheNewOneSignsIn() {
        MainActivity main = meTab();
        SettingCenterActivity settings = settings(main);
        click(settings, R.id.setting_updatePwd_rl);
        UpdatePwdActivity u = follow(settings, UpdatePwdActivity.class);
        type(u, R.id.updatepwd_et_oldpassword, "secret1");
        type(u, R.id.updatepwd_et_newpassword, "newpass1");
        type(u, R.id.updatepwd_et_newpassword_check, "newpass1");
        click(u, R.id.updatePwd_btn_commit);
        // The commit click only asks for confirmation; the request goes out once the dialog is
        // accepted.
        confirm();

        // The sign-in screen opens after the server replies, and both the password screen and the
        // main screen finish, leaving nothing behind it.
        awaitStarted(u, LoginActivity.class);
        assertTrue(u.isFinishing());
        assertTrue(main.isFinishing());
        // The server keeps the MD5 of the new password, compared with the app's own hashing
        // helper.
        assertEquals(DataUtils.stringToMD5("newpass1"), doctor.getString("password"));
        // Signing in again with the new password checks it against the stored hash end to end.
        signIn(phone, "newpass1");
    }

    @Test
    public void changePasswordWithWrongOldPasswordIsRefused() {
        SettingCenterActivity settings = settings(meTab());
        click(settings, R.id.setting_updatePwd_rl);
        UpdatePwdActivity u = follow(settings, UpdatePwdActivity.class);
        type(u, R.id.updatepwd_et_oldpassword, "wrong11");
        type(u, R.id.updatepwd_et_newpassword, "newpass1");
        type(u, R.id.updatepwd_et_newpassword_check, "newpass1");
        click(u, R.id.updatePwd_btn_commit);
        confirm();

        // A refused change leaves the screen open and the stored hash as it was.
        awaitToast("原密码错误");
        assertFalse(u.isFinishing());
        assertEquals(DataUtils.stringToMD5("secret1"), doctor.getString("password"));
    }

    @Test
    public void feedbackIsStored() {
        SettingCenterActivity settings = settings(meTab());
        click(settings, R.id.setting_feedback_rl);
        FeedBackActivity f = follow(settings, FeedBackActivity.class);
        String content = "希望病例列表能按科室筛选，谢谢。";
        type(f, R.id.feedback_content, content);
        // The counter shows the typed length out of 150; for this 16-character text it reads
        // "16/150".
        assertEquals(content.length() + "/150", text(f, R.id.feedback_content_size));
        click(f, R.id.feedback_submit);

        awaitToast("感谢您宝贵的意见，我们会更加完善我们的产品！");
        assertTrue(f.isFinishing());
        JSONObject stored = lastFeedback();
        // The stored feedback carries the doctor's id as uid.
        assertEquals(doctor.getIntValue("id"), stored.getIntValue("uid"));
        assertEquals(content, stored.getString("content"));
    }

    @Test
    public void feedbackOfTenCharactersIsRefused() {
        SettingCenterActivity settings = settings(meTab());
        click(settings, R.id.setting_feedback_rl);
        FeedBackActivity f = follow(settings, FeedBackActivity.class);
        // Kept so that the identity check below proves no entry was added; both sides are null
        // when the list was empty.
        JSONObject before = lastFeedback();
        // Ten characters padded by two spaces on each side, 14 in all; the test expects refusal,
        // so the check must not count the padding.
        type(f, R.id.feedback_content, "  一二三四五六七八九十  ");
        click(f, R.id.feedback_submit);

        // Read at once without waiting, since the refusal is expected before any request.
        assertEquals("您的意见对我们非常重要，请认真填写并不小于10个字符", ShadowToast.getTextOfLatestToast());
        // Gives a stray request time to reach the server before checking that nothing was stored.
        idleFor(300);
        assertTrue(before == lastFeedback());
        assertFalse(f.isFinishing());
    }

    private static JSONObject lastFeedback() {
        MeApi me = server.area(MeApi.class);
        // Locked on the list itself, as the server's threads append to it while the test reads.
        synchronized (me.feedback) {
            return me.feedback.isEmpty() ? null : me.feedback.get(me.feedback.size() - 1);
        }
    }

    @Test
    public void signOutClearsTheUserAndReturnsToSignIn() {
        MainActivity main = meTab();
        SettingCenterActivity settings = settings(main);
        click(settings, R.id.setting_logout_btn);

        nextStarted(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        // After sign-out the saved user reads as id 0 and no phone.
        assertEquals(0, LocalUserInfo.getInstance(settings).getUserInfoInt("id"));
        assertEquals(null, LocalUserInfo.getInstance(settings).getUserInfo("phone"));
    }

    @Test
    public void aboutPageSharesThroughTheBoard() {
        SettingCenterActivity settings = settings(meTab());
        click(settings, R.id.setting_about_rl);
        Intent i = nextStarted(settings, WebViewActivity.class);
        assertEquals(constant.ABOUT_PRILAVIA, i.getStringExtra("url"));
        WebViewActivity w = open(i, WebViewActivity.class);
        WebView wv = (WebView) w.findViewById(R.id.historymood_wv);
        ShadowWebView sw = shadowOf(wv);
        assertEquals(constant.ABOUT_PRILAVIA, sw.getLastLoadedUrl());
        View share = w.findViewById(R.id.bar_btn_share);
        // The share button starts hidden while the about page is shown.
        assertEquals(View.GONE, share.getVisibility());

        // the user follows the page's link to the news page, which loads
        sw.performSuccessfulPageLoadClientCallbacks();
        // Fakes the history entries a real load would add, first the about page, then the news
        // page once the client has claimed the link by returning true.
        sw.pushEntryToHistory(constant.ABOUT_PRILAVIA);
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(wv, constant.PRILAVIA_RIBAO));
        sw.pushEntryToHistory(constant.PRILAVIA_RIBAO);
        // After the posted work runs, the news page is the last loaded and the share button shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(constant.PRILAVIA_RIBAO, sw.getLastLoadedUrl());
        assertEquals(View.VISIBLE, share.getVisibility());
        // Kept so the wait below ends only when a new dialog, the share board, appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        share.performClick();

        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the board is the timeline entry; clicking it must give the success toast.
        assertEquals("微信朋友圈", shadowOf(board).getItems()[1].toString());
        shadowOf(board).clickOnItem(1);
        assertEquals(" 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creditsMallOpensAtTheServersAddress() throws Exception {
        MainActivity main = meTab("credits", 120);
        click(main, R.id.me_myScoreShop_rl);
        Intent i = awaitStarted(main, CreditActivity.class);
        String url = i.getStringExtra("url");
        // The mall address is built from the server's address, the doctor's id and credits; for id
        // 7 it is server.url() + "/duiba/mall?uid=7&credits=120".
        assertEquals(server.url() + "/duiba/mall?uid=" + doctor.getIntValue("id") + "&credits=120", url);
        CreditActivity mall = open(i, CreditActivity.class);
        WebView wv = (WebView) mall.findViewById(R.id.credit_wv);
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());

        // the page (as the WebView gets it) shows the credits and offers the mall's events
        String page;
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes the whole stream a single token, so next() returns the
            // full page.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(page.contains("我的积分：<b id=\"credits\">120</b>"));
        // Pulls the refresh link out of the served page and feeds it to the page's client, as a
        // tap would.
        Matcher refresh = Pattern.compile("duiba://localRefresh\\?credits=\\d+").matcher(page);
        assertTrue(refresh.find());
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, refresh.group());
        // The toast repeats the credits carried in the link, 120 here.
        assertEquals("触发本地刷新积分：120", ShadowToast.getTextOfLatestToast());

        // Group 1 captures the code digits, which the dialog message must quote.
        Matcher copy = Pattern.compile("duiba://copyCode\\?code=(\\d+)").matcher(page);
        assertTrue(copy.find());
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, copy.group());
        assertEquals("已复制，券码为：" + copy.group(1),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void customerServiceOpensWithTheClientInfo() {
        // The title is added to the record so the chat screen has one to show.
        MainActivity main = meTab("zhicheng", "副主任医师");
        click(main, R.id.me_Service_rl);
        Intent i = nextStarted(main, MQConversationActivity.class);
        // The chat is keyed by the doctor's phone as customizedId.
        assertEquals(phone, i.getStringExtra("customizedId"));
        MQConversationActivity chat = open(i, MQConversationActivity.class);

        // Collects every text under the content view, one per line; the full text is the message
        // if a check fails.
        String shown = allText(chat.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("name：张医生"));
        assertTrue(shown, shown.contains("tel：" + phone));
        assertTrue(shown, shown.contains("职称：副主任医师"));
    }

    /**
     * Walks the tree depth first, adding each TextView's text and a newline; other leaf views add
     * nothing.
     */
    private static String allText(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) b.append(allText(((ViewGroup) v).getChildAt(k)));
        }
        return b.toString();
    }
}
