/*
 * Covers the mood check-in screen and the system message list and detail screens under Robolectric
 * against the stub server. meTab signs in a fresh doctor and keeps its server record in doctor,
 * whose credits and read flags tests read back. mood is the server's mood area: its checkIns map
 * shows stored check-ins and its message helper seeds notices. One test swaps in a slower endpoint
 * and puts the original back in finally so later tests get normal replies.
 */
package com.prilavia.baiheyisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.activity.MainActivity;
import com.prilavia.baiheyisheng.activity.MoodNoteActivity;
import com.prilavia.baiheyisheng.activity.SystemMessageDetailActivity;
import com.prilavia.baiheyisheng.activity.SystemNewsActivity;
import com.prilavia.baiheyisheng.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import stubserver.MoodApi;
import stubserver.StubServer;

public class MoodMessagesTest extends TestSupport {
    /**
     * The server's mood area; checkIns is looked up by doctor id and holds that doctor's
     * check-ins.
     */
    private final MoodApi mood = server.area(MoodApi.class);
    private JSONObject doctor;

    private MainActivity meTab() {
        String phone = newPhone();
        doctor = registeredDoctor(phone, "secret1", "赵医生");
        MainActivity main = signIn(phone, "secret1");
        click(main, R.id.main_tab_me);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens the mood screen from the me tab and waits for the six choices. */
    private static MoodNoteActivity moodNote(MainActivity main) {
        click(main, R.id.me_moodNote_rl);
        final MoodNoteActivity m = follow(main, MoodNoteActivity.class);
        // The last button's tag is set only when the list of moods has answered, so a non-null tag
        // means all six choices are usable.
        idleUntil(() -> m.findViewById(R.id.moodnote_button_6).getTag() != null);
        assertEquals(View.VISIBLE, m.findViewById(R.id.moodnote_buttongroup_1).getVisibility());
        return m;
    }

    /**
     * Joins the six labels with spaces, so a change to any label changes the string.
     */
    private static String choices(Activity m) {
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.moodnote_button_1, R.id.moodnote_button_2, R.id.moodnote_button_3,
                R.id.moodnote_button_4, R.id.moodnote_button_5, R.id.moodnote_button_6}) {
            b.append(text(m, id)).append(' ');
        }
        return b.toString();
    }

    /**
     * The latest popup the app has shown; the same object stays until another popup is shown.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void moodCheckInAwardsPointsAndShowsInHistory() throws Exception {
        MainActivity main = meTab();
        final MoodNoteActivity m = moodNote(main);
        final String first = choices(m);
        click(m, R.id.moodnote_change);
        // The change button swaps the offered moods; waiting until any label differs proves the
        // swap happened.
        idleUntil(() -> !choices(m).equals(first));

        final Button choice = (Button) m.findViewById(R.id.moodnote_button_3);
        String name = choice.getText().toString();
        choice.performClick();
        idleUntil(() -> popup() != null && popup().isShowing());
        assertEquals("+" + MoodApi.CHECK_IN_CREDITS,
                ((TextView) popup().getContentView().findViewById(R.id.score_text2)).getText().toString());
        // A fresh doctor starts without credits, so after one check-in they equal exactly one
        // award.
        assertEquals(MoodApi.CHECK_IN_CREDITS, doctor.getIntValue("credits"));
        assertEquals(View.VISIBLE, m.findViewById(R.id.moodnote_buttongroup_select).getVisibility());
        assertEquals(name, text(m, R.id.moodnote_button_selector));
        // The chosen mood moves to the selected group, and the tapped button is disabled.
        assertFalse(choice.isEnabled());

        // the screen opened again the same day shows today's mood
        click(main, R.id.me_moodNote_rl);
        final MoodNoteActivity again = follow(main, MoodNoteActivity.class);
        // A second screen on the same day loads today's mood into the selected group and hides the
        // choices.
        idleUntil(() -> name.equals(text(again, R.id.moodnote_button_selector)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.moodnote_buttongroup_select).getVisibility());
        assertTrue(again.findViewById(R.id.moodnote_buttongroup_1).getVisibility() != View.VISIBLE);

        click(again, R.id.moodnote_histoarymood);
        String url = nextStarted(again, WebViewActivity.class).getStringExtra("url");
        // The history page is addressed by doctor id; for id 7 it is server.url() +
        // "/jyly/app_app.php/faxian/lishixinqing?uid=7".
        assertEquals(server.url() + "/jyly/app_app.php/faxian/lishixinqing?uid=" + doctor.getIntValue("id"), url);
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The served history must name the mood just chosen.
        assertTrue(page.contains(name));
    }

    /** The choices show before their list has answered: a tap on one then does nothing. */
    @Test
    public void choicesWaitForTheListOfMoods() throws Exception {
        // a slow network: the list of moods is answered a second late
        StubServer.Endpoint list = endpoint("get_xinqing_list");
        // Each call sleeps one second before the normal handler answers, so the choices show
        // before their tags are set.
        server.api("get_xinqing_list", r -> {
            Thread.sleep(1000);
            return list.handle(r);
        });
        try {
            MainActivity main = meTab();
            click(main, R.id.me_moodNote_rl);
            final MoodNoteActivity m = follow(main, MoodNoteActivity.class);
            final View choice = m.findViewById(R.id.moodnote_button_1);
            idleUntil(() -> m.findViewById(R.id.moodnote_buttongroup_1).getVisibility() == View.VISIBLE);
            // The choice is shown but has no tag yet, since the list has not answered.
            assertNull(choice.getTag());
            choice.performClick();
            // Waiting for the tag means the list has answered before the checks that the early tap
            // was ignored: the button stays enabled and no check-in is stored.
            idleUntil(() -> choice.getTag() != null);
            assertTrue(choice.isEnabled());
            assertNull(mood.checkIns.get(doctor.getIntValue("id")));
        } finally {
            // Restored in finally so a failed assertion does not leave the slow handler for later
            // tests.
            server.api("get_xinqing_list", list);
        }
    }

    @Test
    public void secondCheckInTheSameDayIsRefused() {
        MainActivity main = meTab();
        MoodNoteActivity one = moodNote(main);
        // Both screens are opened before either check-in, so both still offer choices.
        MoodNoteActivity two = moodNote(main);
        click(one, R.id.moodnote_button_1);
        idleUntil(() -> doctor.getIntValue("credits") == MoodApi.CHECK_IN_CREDITS);
        click(two, R.id.moodnote_button_2);
        // The second screen's check-in is refused by the server, leaving one award and one stored
        // check-in.
        awaitToast("今天已经签到过了");
        assertEquals(MoodApi.CHECK_IN_CREDITS, doctor.getIntValue("credits"));
        assertEquals(1, mood.checkIns.get(doctor.getIntValue("id")).size());
    }

    @Test
    public void systemMessagesListUnreadAndTheCertificationNoticeGivesItsPopupOnce() {
        MainActivity main = meTab();
        int uid = doctor.getIntValue("id");
        mood.message(uid, "系统通知", "欢迎使用");
        // The notice, seeded second, is kept to compare its id and read flag later.
        JSONObject notice = mood.message(uid, "认证成功通知", "您的执业证书已通过审核。");

        click(main, R.id.me_systemNews_rl);
        SystemNewsActivity list = follow(main, SystemNewsActivity.class);
        final ListAdapter rows = ((ListView) list.findViewById(R.id.system_news_lv)).getAdapter();
        idleUntil(() -> rows.getCount() == 2);
        View row = rows.getView(0, null, null);
        // The test expects the notice, seeded second, at the top of the list, with its unread
        // marker showing.
        assertEquals("认证成功通知", ((TextView) row.findViewById(R.id.item_systemnews_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_systemnews_isread).getVisibility());

        row.findViewById(R.id.item_systemnews_rl).performClick();
        Intent i = nextStarted(list, SystemMessageDetailActivity.class);
        assertEquals(notice.getString("id"), i.getStringExtra("system_id"));
        // Opening the notice marks only its own row read; the other message stays unread.
        assertEquals(View.INVISIBLE, rows.getView(0, null, null).findViewById(R.id.item_systemnews_isread).getVisibility());
        assertEquals(View.VISIBLE, rows.getView(1, null, null).findViewById(R.id.item_systemnews_isread).getVisibility());

        final SystemMessageDetailActivity d = open(i, SystemMessageDetailActivity.class);
        idleUntil(() -> text(d, R.id.systemnews_detail_content).length() > 0);
        assertEquals("认证成功通知", text(d, R.id.systemnews_detail_title));
        assertEquals("您的执业证书已通过审核。", text(d, R.id.systemnews_detail_content));
        // Reading the certification notice shows a +200 popup and sets is_read to 1 on the server.
        assertTrue(popup() != null && popup().isShowing());
        assertEquals("+200", ((TextView) popup().getContentView().findViewById(R.id.score_text2)).getText().toString());
        assertEquals(1, notice.getIntValue("is_read"));

        // read again: no popup this time
        PopupWindow shown = popup();
        final SystemMessageDetailActivity d2 = open(i, SystemMessageDetailActivity.class);
        idleUntil(() -> text(d2, R.id.systemnews_detail_content).length() > 0);
        // The same popup object still being latest proves a second reading shows no new popup.
        assertTrue(popup() == shown);
        assertNotEquals(0, notice.getIntValue("is_read"));
    }
}
