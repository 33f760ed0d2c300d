/*
 * Drives the app's tocao screens through Robolectric as a signed-in doctor would, against the
 * shared stub server, and checks both what the views show and what the server's TocaoApi area then
 * holds. Posts, replies and doctors are seeded straight into that area as another client would,
 * and the tests then open the tab, detail, card, own-list and notification screens and wait on the
 * main looper for their answers. Rows are read from the adapter under the list's header wrapper,
 * so position 0 is the first post. The server and its store live for the whole run, so each test
 * registers fresh doctors and finds its rows by post id.
 */
package com.prilavia.baiheyisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.Bean.commentBean;
import com.prilavia.baiheyisheng.activity.CommentDoctorInfoActivity;
import com.prilavia.baiheyisheng.activity.CommentNotifyActivity;
import com.prilavia.baiheyisheng.activity.DetailCommentActivity;
import com.prilavia.baiheyisheng.activity.HisCommentsActivity;
import com.prilavia.baiheyisheng.activity.MainActivity;
import com.prilavia.baiheyisheng.activity.MycommentsActivity;
import com.prilavia.baiheyisheng.activity.SelectPicPopupWindow_NoUpload;
import com.prilavia.baiheyisheng.activity.SendCommentActivity;
import com.prilavia.baiheyisheng.fragment.CommentFragment;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.views.ViewPhotoDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.TocaoApi;

public class TocaoTest extends TestSupport {
    /**
     * The TocaoApi area of the one server every test shares; post() reads index 0 of its posts
     * right after add, so the helpers depend on a new post landing at the front of that list.
     */
    private static TocaoApi tocao() {
        return server.area(TocaoApi.class);
    }

    /** Another certified doctor, with a hospital, as a second client would have registered. */
    private static JSONObject otherDoctor(String name) {
        // doctor() registers with password "secret1" and approves the account, so signInAs works
        // and the doctor is certified. Later tests read counters such as tocao_count and credits
        // from this same object after the app's requests, so these puts reach the record the
        // server answers from, and the hospital shows up on named rows and replies.
        JSONObject d = doctor(name);
        d.put("hospital", "第一人民医院");
        d.put("keshi", "内科");
        d.put("zhicheng", "主治医师");
        return d;
    }

    /** A post by doctor d (another client); returns its id. */
    private static int post(JSONObject d, String content, int anonymous) {
        // An anonymous value of 1 makes rows show the anonymous-doctor name with no hospital view;
        // 0 posts under the doctor's name. No image is attached.
        tocao().add(d.getIntValue("id"), content, anonymous, null);
        return tocao().posts.get(0).getIntValue("id");
    }

    private static int myId(Activity a) {
        // Reads the id that sign-in saved; the @Before in TestSupport drops the cached
        // preferences, so this is the current test's doctor.
        return LocalUserInfo.getInstance(a).getUserInfoInt("id");
    }

    /**
     * Opens the tocao tab once the feed (loaded behind the first tab) is there, and waits for the
     * reload that showing the tab starts.
     */
    private static CommentFragment tocaoTab(MainActivity main) {
        // Needs at least one post on the server, since posts.get(0) below throws on an empty list;
        // that is why tests that need no posts of their own still seed one.
        CommentFragment f = tocaoFragment(main);
        final ListView lv = (ListView) f.getView().findViewById(R.id.comment_listview);
        final String newest = tocao().posts.get(0).getString("content");
        // The feed loads behind the first tab, so this first waits for that load to show the
        // server's newest post on top.
        idleUntil(() -> rows(lv).getCount() > 0 && newest.equals(((commentBean) rows(lv).getItem(0)).getContent()));
        // Showing the tab starts a reload; the wait below compares by reference, so a fresh bean
        // in row 0 counts as the reload having arrived even when its content is unchanged.
        final Object before = rows(lv).getItem(0);
        click(main, R.id.main_tab_tocao);
        idleUntil(() -> rows(lv).getItem(0) != before);
        return f;
    }

    private static CommentFragment tocaoFragment(MainActivity main) {
        // The fragment exists before its tab is shown, which is what lets tocaoTab read the feed
        // that was loaded behind the first tab.
        for (Object o : main.getSupportFragmentManager().getFragments()) {
            if (o instanceof CommentFragment) return (CommentFragment) o;
        }
        throw new AssertionError("no tocao tab");
    }

    private static ListAdapter rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // The feed list carries a pull header, so its adapter comes wrapped in a
        // HeaderViewListAdapter; unwrapping keeps position 0 on the first post instead of the
        // header.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static ListView feed(CommentFragment f) {
        return (ListView) f.getView().findViewById(R.id.comment_listview);
    }

    private static int rowOf(ListView lv, int id) {
        // Linear search by post id over the loaded rows only; a post beyond the pages loaded so
        // far ends in an AssertionError.
        for (int i = 0; i < rows(lv).getCount(); i++) {
            if (((commentBean) rows(lv).getItem(i)).getId() == id) return i;
        }
        throw new AssertionError("no row for " + id);
    }

    private static View row(ListView lv, int i) {
        // Builds a fresh, unattached row view each call; its buttons still carry the adapter's
        // listeners, so tests click them and read their text directly.
        return rows(lv).getView(i, null, lv);
    }

    private static Integer voteOf(int post, int uid) {
        // votes maps post id to a map of voter id to vote: 1 after a ding, 2 after a cai, and no
        // entry (null here) once a vote is withdrawn or none was cast.
        Map<Integer, Integer> v = tocao().votes.get(post);
        return v == null ? null : v.get(uid);
    }

    private static boolean highlighted(Button b) {
        // A button counts as voted when its text colour equals the highlight colour resource.
        return b.getCurrentTextColor() == b.getResources().getColor(R.color.comment_zan_l_color);
    }

    /**
     * Only works for a post on the feed's first page, since rowOf searches the loaded rows.
     */
    private static DetailCommentActivity openDetailFromFeed(MainActivity main, int post) {
        ListView lv = feed(tocaoTab(main));
        row(lv, rowOf(lv, post)).findViewById(R.id.comment_item_rl).performClick();
        final DetailCommentActivity d = follow(main, DetailCommentActivity.class);
        // The content view fills only when the detail's answer arrives, so non-empty text marks
        // the screen as loaded.
        idleUntil(() -> ((TextView) d.findViewById(R.id.comment_detail_content)).getText().length() > 0);
        return d;
    }

    @Test
    public void feedShowsPagesOfTenWithNamedAndAnonymousRows() {
        // Twelve posts from one author: eleven named, then one anonymous, which is therefore the
        // newest.
        JSONObject a = otherDoctor("王医生");
        for (int i = 1; i <= 11; i++) post(a, "吐槽" + i, 0);
        int anon = post(a, "匿名吐槽", 1);
        MainActivity main = newDoctorSignedIn("赵医生");
        CommentFragment f = tocaoTab(main);
        ListView lv = feed(f);
        // Page 1 holds ten rows even though the server has at least twelve posts.
        assertEquals(10, rows(lv).getCount());
        View first = row(lv, 0);
        assertEquals("匿名吐槽", text(first, R.id.comment_item_content));
        assertEquals("匿名医生", text(first, R.id.comment_item_name));
        // The anonymous row's layout has no hospital view at all, so findViewById returns null
        // rather than an empty text.
        assertNull(first.findViewById(R.id.comment_item_hospital));
        View named = row(lv, 1);
        assertEquals("吐槽11", text(named, R.id.comment_item_content));
        assertEquals("王医生", text(named, R.id.comment_item_name));
        assertEquals("第一人民医院", text(named, R.id.comment_item_hospital));

        // total also counts posts left by earlier tests, so page 2 brings the count to min(20,
        // total); with only this test's twelve it would be 12.
        final int total = tocao().posts.size();
        f.onLoadMore();
        idleUntil(() -> rows(lv).getCount() == Math.min(20, total));
        // The newest post is still on top, which shows page 2 was appended below page 1 instead of
        // replacing it.
        assertEquals(anon, ((commentBean) rows(lv).getItem(0)).getId());

        // pull to refresh: page 1 again, the new post on top
        post(a, "刷新后的吐槽", 0);
        // The refresh answers after a delay; idleFor advances the looper clock by 2 s so the
        // reload starts, then the wait covers its network answer.
        f.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> "刷新后的吐槽".equals(((commentBean) rows(lv).getItem(0)).getContent()));
        // Back to ten rows: a refresh replaces the twenty loaded rows with page 1.
        assertEquals(10, rows(lv).getCount());
    }

    /** The tab tapped while the first load is under way (its count answered, page 1 asked) still shows page 1. */
    @Test
    public void feedOpenedDuringTheFirstLoadShowsTheNewestPage() throws Exception {
        JSONObject me = otherDoctor("赵医生");
        JSONObject a = otherDoctor("王医生");
        // One reply to this doctor's own post gives a non-zero unread count, which is what makes
        // the banner appear once the count is answered.
        tocao().reply(a.getIntValue("id"), post(me, "我的吐槽", 0), "回复", me.getIntValue("id"), 0);
        for (int i = 1; i <= 12; i++) post(a, "吐槽" + i, 0);
        // a slow network: the unread count is answered a second late
        StubServer.Endpoint count = endpoint("get_last_count");
        server.api("get_last_count", r -> {
            Thread.sleep(1000);
            return count.handle(r);
        });
        try {
            MainActivity main = signInAs(me);
            // one task at a time up to the count's answer, which shows the banner and asks for page 1;
            // the tab is tapped and shown before page 1's answer is handled
            View banner = tocaoFragment(main).getView().findViewById(R.id.hasComment_rl);
            // runOneTask instead of idle() lets the test stop just after the task that shows the
            // banner, before page 1's answer is handled; while the queue is empty it sleeps 1 ms
            // so the server thread can answer.
            for (long end = System.currentTimeMillis() + 10000; banner.getVisibility() != View.VISIBLE; ) {
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(1);
                else shadowOf(Looper.getMainLooper()).runOneTask();
            }
            click(main, R.id.main_tab_tocao);
            // Runs the tab's fragment transaction now, so the fragment is shown and its reload
            // requested before the loop below lets page 1's answer through.
            main.getSupportFragmentManager().executePendingTransactions();
            idleFor(2000);
            ListView lv = feed(tocaoFragment(main));
            // Ten rows with the newest post on top: the overlapping page-1 answers did not add up
            // to a second page.
            assertEquals(10, rows(lv).getCount());
            assertEquals("吐槽12", ((commentBean) rows(lv).getItem(0)).getContent());
        } finally {
            server.api("get_last_count", count);
        }
    }

    /** A pull whose count fails (an error answer, then no network) stops its indicator with the reason shown; the next pull reloads. */
    @Test
    public void failedRefreshStopsAndTheNextPullReloads() {
        JSONObject a = otherDoctor("王医生");
        post(a, "第一条吐槽", 0);
        MainActivity main = newDoctorSignedIn("赵医生");
        ListView lv = feed(tocaoTab(main));
        StubServer.Endpoint count = endpoint("get_last_count");
        // Every count request now gets an error answer carrying that message, until the finally
        // block restores the handler.
        server.api("get_last_count", r -> StubServer.err("服务器繁忙"));
        try {
            pull(lv);
            awaitToast("服务器繁忙");
            // The header hint is back to its idle text, so the failed pull stopped the refreshing
            // indicator.
            assertEquals("下拉刷新", text(lv, R.id.xlistview_header_hint));
        } finally {
            server.api("get_last_count", count);
        }
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app reports being offline, as the toast below shows; the
        // saved info is put back afterwards so the last pull can reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(lv);
        awaitToast("当前网络不可用...");
        assertEquals("下拉刷新", text(lv, R.id.xlistview_header_hint));
        shadowOf(cm).setActiveNetworkInfo(online);

        post(a, "刷新后的吐槽", 0);
        pull(lv);
        // The third pull reloads normally and shows the post added after the two failures.
        idleUntil(() -> "刷新后的吐槽".equals(((commentBean) rows(lv).getItem(0)).getContent()));
    }

    /** Pulls the list down past its threshold and lets go, as a finger does, and waits the reload's 2 s. */
    private static void pull(ListView lv) {
        // A drag from y 10 to 600 crosses the pull threshold; the repeated 600 makes the release
        // happen where the last move ended.
        int[] ys = {10, 100, 300, 600, 600};
        for (int i = 0; i < ys.length; i++) {
            // The first event is a press, the last a release, and those between are moves, spaced
            // 16 ms apart in event time.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            lv.dispatchTouchEvent(MotionEvent.obtain(0, i * 16, action, 100, ys[i], 0));
        }
        // The hint switches to the refreshing text on release, before any answer has come back.
        assertEquals("正在刷新...", text(lv, R.id.xlistview_header_hint));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void votesToggleForTheSignedInDoctorInFeedDetailAndHisList() {
        JSONObject a = otherDoctor("钱医生");
        int p = post(a, "投票的吐槽", 0);
        MainActivity main = newDoctorSignedIn("孙医生");
        int me = myId(main);

        // feed: ding, then ding again takes it back
        ListView lv = feed(tocaoTab(main));
        // The click handler updates this same row view, so the test waits on this button's text
        // rather than on a new row.
        final Button zan = (Button) row(lv, rowOf(lv, p)).findViewById(R.id.comment_item_zan);
        zan.performClick();
        idleUntil(() -> "1".equals(zan.getText().toString()));
        assertTrue(highlighted(zan));
        assertEquals(Integer.valueOf(1), voteOf(p, me));
        // The bean behind the row records the ding too, so a row rebuilt later keeps the
        // highlight.
        assertEquals(1, ((commentBean) rows(lv).getItem(rowOf(lv, p))).getIs_dig());
        zan.performClick();
        idleUntil(() -> "0".equals(zan.getText().toString()));
        assertFalse(highlighted(zan));
        // The second tap withdraws the ding, and the server removes the vote entry rather than
        // storing zero.
        assertNull(voteOf(p, me));

        // detail: cai
        row(lv, rowOf(lv, p)).findViewById(R.id.comment_item_rl).performClick();
        // follow asserts that the row click started DetailCommentActivity and builds it from that
        // intent.
        DetailCommentActivity d = follow(main, DetailCommentActivity.class);
        idleUntil(() -> "投票的吐槽".equals(((TextView) d.findViewById(R.id.comment_detail_content)).getText().toString()));
        final Button cai = (Button) d.findViewById(R.id.comment_detail_cai);
        cai.performClick();
        idleUntil(() -> "1".equals(cai.getText().toString()));
        assertTrue(highlighted(cai));
        // A cai is stored as 2 for the same voter.
        assertEquals(Integer.valueOf(2), voteOf(p, me));

        // his list (from the author's card): the vote is the signed-in doctor's, not the author's
        d.findViewById(R.id.comment_detail_avatar).performClick();
        CommentDoctorInfoActivity card = follow(d, CommentDoctorInfoActivity.class);
        // "1条" is the author's post count on the card; waiting on it means the card's answer has
        // arrived.
        idleUntil(() -> "1条".equals(((TextView) card.findViewById(R.id.comment_doctorinfo_hiscomment_tv)).getText().toString()));
        click(card, R.id.comment_doctorinfo_hiscomment_rl);
        HisCommentsActivity his = follow(card, HisCommentsActivity.class);
        final ListView hl = (ListView) his.findViewById(R.id.hiscomment_lv);
        idleUntil(() -> hl.getAdapter().getCount() == 1);
        final Button hzan = (Button) hl.getAdapter().getView(0, null, hl).findViewById(R.id.comment_item_zan);
        hzan.performClick();
        idleUntil(() -> "1".equals(hzan.getText().toString()));
        // The ding from the author's list replaces the earlier cai, 2 becoming 1, and is stored
        // under the signed-in doctor.
        assertEquals(Integer.valueOf(1), voteOf(p, me));
        // The author has no vote of their own on the post, so the list did not vote as the doctor
        // it belongs to.
        assertNull(voteOf(p, a.getIntValue("id")));
    }

    @Test
    public void certifiedDoctorPostsWithAPhotoAndGetsPoints() throws Exception {
        JSONObject me = otherDoctor("周医生");
        MainActivity main = signInAs(me);
        CommentFragment f = tocaoTab(main);
        f.getView().findViewById(R.id.comment_new_btn).performClick();
        Intent sendIntent = nextStarted(main, SendCommentActivity.class);
        // open asserts the intent's target class before building the screen from it.
        SendCommentActivity send = open(sendIntent, SendCommentActivity.class);

        // empty text is refused by the screen itself
        click(send, R.id.btn_comment_send);
        // The empty text is caught on the screen: the toast is there at once, before the looper
        // has run.
        assertEquals("请写点什么再吐槽...", ShadowToast.getTextOfLatestToast());

        type(send, R.id.sc_et_content, "今天的门诊人真多");
        ((Switch) send.findViewById(R.id.sc_switch_isanonymous)).setChecked(false);
        click(send, R.id.sc_btn_addpic);
        Intent pickIntent = nextStarted(send, SelectPicPopupWindow_NoUpload.class);
        // getBooleanExtra defaults to true here, so a false result proves the extra is set and
        // asks for no crop.
        assertFalse(pickIntent.getBooleanExtra("isCROP", true));
        SelectPicPopupWindow_NoUpload picker = open(pickIntent, SelectPicPopupWindow_NoUpload.class);
        click(picker, R.id.nupic_btn_take);
        Intent cam = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written where the camera intent's output URI points, under the picker's
        // cache directory, as a camera app would before returning.
        FileOutputStream os = new FileOutputStream(new File(picker.getCacheDir(), "photo/" + out.getLastPathSegment()));
        os.write(Store.placeholderPng(0x3366CC, 16));
        os.close();
        shadowOf(picker).receiveResult(cam, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        // The picker passes back the path of the taken photo, and that file holds the written
        // bytes.
        assertTrue(new File(picked.getStringExtra("file_photo")).length() > 0);
        shadowOf(send).receiveResult(pickIntent, Activity.RESULT_OK, picked);
        assertEquals(View.VISIBLE, send.findViewById(R.id.sc_iv_showpic).getVisibility());

        click(send, R.id.btn_comment_send);
        idleUntil(send::isFinishing);
        JSONObject stored = tocao().posts.get(0);
        assertEquals("今天的门诊人真多", stored.getString("content"));
        assertEquals(0, stored.getIntValue("is_niming"));
        // The upload is kept in the server's files under the uploads prefix plus the name the post
        // stores.
        assertTrue(server.files.containsKey(StubServer.UPLOADS + stored.getString("image")));
        assertEquals(1, me.getIntValue("tocao_count"));
        Intent result = shadowOf(send).getResultIntent();
        // The default of 10 differs from the expected 1, so this proves the screen returned the
        // server's new post count.
        assertEquals(1, result.getIntExtra("tocaoCount", 10));

        // back on the feed: points popup, and the list reloads with the new post
        shadowOf(main).receiveResult(sendIntent, Activity.RESULT_OK, result);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("+5", ((TextView) popup.getContentView().findViewById(R.id.score_text2)).getText().toString());
        // The server's record gained the five points the popup shows.
        assertEquals(5, me.getIntValue("credits"));
        popup.dismiss();
        ListView lv = feed(f);
        idleUntil(() -> rows(lv).getCount() > 0 && stored.getIntValue("id") == ((commentBean) rows(lv).getItem(0)).getId());
        // The newest row shows an image view because the stored post has a picture.
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.comment_item_img).getVisibility());
    }

    @Test
    public void uncertifiedDoctorCannotPost() {
        // A post from another doctor is needed only because tocaoTab waits for the server's newest
        // post.
        post(otherDoctor("何医生"), "有人发过的吐槽", 0);
        MainActivity main = newDoctorSignedIn("吴医生");
        CommentFragment f = tocaoTab(main);
        f.getView().findViewById(R.id.comment_new_btn).performClick();
        // The uncertified doctor gets a dialog instead of the send screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("您当前还没有认证，不能进行该操作", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void detailShowsRepliesAndTakesANamedReply() {
        JSONObject a = otherDoctor("郑医生");
        JSONObject b = otherDoctor("冯医生");
        // The post names this file, so the server has picture bytes to send when the detail loads
        // it.
        server.files.put(StubServer.UPLOADS + "tocao_test.png", Store.placeholderPng(0x33AA66, 16));
        tocao().add(a.getIntValue("id"), "带回复的吐槽", 0, "tocao_test.png");
        int p = tocao().posts.get(0).getIntValue("id");
        // The reply is anonymous, so the detail shows the anonymous-doctor name for it.
        tocao().reply(b.getIntValue("id"), p, "匿名的回复", a.getIntValue("id"), 1);
        JSONObject me = otherDoctor("陈医生");
        MainActivity main = signInAs(me);
        DetailCommentActivity d = openDetailFromFeed(main, p);
        assertEquals("带回复的吐槽", ((TextView) d.findViewById(R.id.comment_detail_content)).getText().toString());
        final ListView replies = (ListView) d.findViewById(R.id.comment_detail_lv);
        assertEquals(1, replies.getAdapter().getCount());
        assertEquals("匿名医生", text(replies.getAdapter().getView(0, null, replies), R.id.detail_item_name));

        EditText et = (EditText) d.findViewById(R.id.comment_detail_et_ping);
        // Sending from the keyboard with empty text is refused on the screen with a toast.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("请写点什么在评论吧...", ShadowToast.getTextOfLatestToast());

        // Tapping the real-name button makes the reply below a named one, shown with name and
        // hospital.
        click(d, R.id.comment_detail_realname_ping);
        et.setText("同感");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        awaitToast("评论成功");
        idleUntil(() -> replies.getAdapter().getCount() == 2);
        View mine = replies.getAdapter().getView(1, null, replies);
        assertEquals("陈医生", text(mine, R.id.detail_item_name));
        assertEquals("第一人民医院", text(mine, R.id.detail_item_hospital_item));
        // The reply counter now shows two replies.
        assertEquals("2", ((TextView) d.findViewById(R.id.comment_detail_talk)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.comment_detail_img).getVisibility());

        // the picture opens full size
        click(d, R.id.comment_detail_img);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ViewPhotoDialog);
    }

    /** A post deleted since: the server's text shows, and the avatar, picture, votes and a reply wait for a post. */
    @Test
    public void deletedPostShowsTheServersTextAndTakesNoTaps() {
        int p = post(otherDoctor("蒋医生"), "被删除的吐槽", 0);
        // Removes the post while holding the area's monitor, so the removal does not interleave
        // with code that synchronizes on the same object.
        synchronized (tocao()) {
            tocao().posts.remove(0);
        }
        MainActivity main = signInAs(otherDoctor("沈医生"));
        // The deleted post is no longer in the feed, so the detail is opened directly with its id
        // as an extra.
        DetailCommentActivity d = open(new Intent(main, DetailCommentActivity.class).putExtra("id", p), DetailCommentActivity.class);
        awaitToast("该吐槽已被删除");
        for (int id : new int[]{R.id.comment_detail_avatar, R.id.comment_detail_img, R.id.comment_detail_zan, R.id.comment_detail_cai}) {
            click(d, id);
        }
        EditText et = (EditText) d.findViewById(R.id.comment_detail_et_ping);
        et.setText("还在吗");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Gives any reply request time to run; the text still in the box shows no reply was sent.
        idleFor(200);
        assertNull(shadowOf(d).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ViewPhotoDialog);
        assertEquals("还在吗", et.getText().toString());
    }

    @Test
    public void uncertifiedDoctorCannotReply() {
        JSONObject a = otherDoctor("褚医生");
        int p = post(a, "不能回复的吐槽", 0);
        MainActivity main = newDoctorSignedIn("卫医生");
        DetailCommentActivity d = openDetailFromFeed(main, p);
        EditText et = (EditText) d.findViewById(R.id.comment_detail_et_ping);
        et.setText("想回复");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("您当前还没有认证，不能进行该操作", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        idleFor(200);
        // The post's reply counter on the server is still zero, so the refused reply never reached
        // it.
        assertEquals(0, tocao().posts.get(0).getIntValue("comment"));
    }

    @Test
    public void doctorCardListsHisNamedPosts() {
        JSONObject a = otherDoctor("蒋医生");
        post(a, "实名一", 0);
        post(a, "匿名一", 1);
        int p = post(a, "实名二", 0);
        JSONObject me = otherDoctor("沈医生");
        MainActivity main = signInAs(me);
        ListView lv = feed(tocaoTab(main));
        row(lv, rowOf(lv, p)).findViewById(R.id.comment_item_avatar).performClick();
        Intent cardIntent = nextStarted(main, CommentDoctorInfoActivity.class);
        // The card is opened with the author's phone as its hxid extra.
        assertEquals(a.getString("phone"), cardIntent.getStringExtra("hxid"));
        CommentDoctorInfoActivity card = open(cardIntent, CommentDoctorInfoActivity.class);
        idleUntil(() -> "蒋医生".equals(((TextView) card.findViewById(R.id.comment_doctorinfo_name)).getText().toString()));
        // The count covers the author's two named posts; the anonymous one is left out.
        assertEquals("2条", ((TextView) card.findViewById(R.id.comment_doctorinfo_hiscomment_tv)).getText().toString());

        click(card, R.id.comment_doctorinfo_hiscomment_rl);
        HisCommentsActivity his = follow(card, HisCommentsActivity.class);
        final ListView hl = (ListView) his.findViewById(R.id.hiscomment_lv);
        idleUntil(() -> hl.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, hl.getVisibility());
        assertEquals("实名二", text(hl.getAdapter().getView(0, null, hl), R.id.comment_item_content));
        // The list is newest first and holds only the named posts.
        assertEquals("实名一", text(hl.getAdapter().getView(1, null, hl), R.id.comment_item_content));
    }

    @Test
    public void myTocaoListsOwnPostsAndDeletesThem() {
        JSONObject me = otherDoctor("韩医生");
        post(me, "我的实名", 0);
        int anon = post(me, "我的匿名", 1);
        MainActivity main = signInAs(me);
        click(main, R.id.main_tab_me);
        // Idling lets the me tab's views and handlers settle before its row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.me_myComment_rl);
        MycommentsActivity my = follow(main, MycommentsActivity.class);
        final ListView lv = (ListView) my.findViewById(R.id.hiscomment_lv);
        // The doctor's own list includes the anonymous post as well as the named one.
        idleUntil(() -> lv.getAdapter().getCount() == 2);
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("我的匿名", text(first, R.id.comment_item_content));
        assertNull(first.findViewById(R.id.comment_item_hospital));
        assertEquals("第一人民医院", text(lv.getAdapter().getView(1, null, lv), R.id.comment_item_hospital));

        for (int left = 1; left >= 0; left--) {
            shadowOf(Looper.getMainLooper()).idle();
            // getChildAt takes an attached row, so the list must have laid out after the previous
            // deletion; the idle above lets it.
            lv.getChildAt(0).findViewById(R.id.mycomment_item_delete).performClick();
            AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("确定要删除此条吐槽?", shadowOf(dlg).getMessage().toString());
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            final int n = left;
            idleUntil(() -> {
                // Each check also advances the looper clock by 100 ms, so any delayed list update
                // runs before the count is compared.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return lv.getAdapter().getCount() == n;
            });
        }
        // Deleting both posts brought the server's post count for this doctor back to zero.
        assertEquals(0, me.getIntValue("tocao_count"));
        assertEquals(View.VISIBLE, my.findViewById(R.id.mycomment_nomsg_rl).getVisibility());
        assertEquals(View.GONE, lv.getVisibility());
        for (JSONObject t : tocao().posts) assertTrue(t.getIntValue("uid") != me.getIntValue("id"));

        // with nothing posted, the empty state comes straight from the server
        MycommentsActivity again = open(new Intent(main, MycommentsActivity.class), MycommentsActivity.class);
        // A screen opened when nothing is left shows the empty state from the server's answer, not
        // only after a local delete.
        idleUntil(() -> again.findViewById(R.id.mycomment_nomsg_rl).getVisibility() == View.VISIBLE);
    }

    @Test
    public void replyBannerOpensTheNotificationsAndClearsTheCount() {
        JSONObject me = otherDoctor("杨医生");
        JSONObject b = otherDoctor("朱医生");
        int p = post(me, "求回复", 0);
        MainActivity main = signInAs(me);
        CommentFragment f = tocaoTab(main);
        final View banner = f.getView().findViewById(R.id.hasComment_rl);
        // No replies yet, so the banner stays hidden.
        assertEquals(View.GONE, banner.getVisibility());

        tocao().reply(b.getIntValue("id"), p, "实名的回复", me.getIntValue("id"), 0);
        tocao().reply(b.getIntValue("id"), p, "匿名的回复", me.getIntValue("id"), 1);
        // The refresh asks for the unread count again; the 2 s advance lets the delayed reload
        // start.
        f.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        // The banner text carries the count of the two unread replies.
        assertEquals("2条吐槽通知", ((TextView) f.getView().findViewById(R.id.hasComment_tv)).getText().toString());

        banner.performClick();
        CommentNotifyActivity n = follow(main, CommentNotifyActivity.class);
        final ListView lv = (ListView) n.findViewById(R.id.comment_notify_lv);
        idleUntil(() -> lv.getAdapter().getCount() == 2);
        View anon = lv.getAdapter().getView(0, null, lv);
        // The newest reply, the anonymous one, is listed first.
        assertEquals("匿名的回复", text(anon, R.id.notify_item_content));
        assertEquals("匿名医生", text(anon, R.id.notify_item_name));
        View named = lv.getAdapter().getView(1, null, lv);
        assertEquals("朱医生", text(named, R.id.notify_item_name));
        assertEquals("第一人民医院", text(named, R.id.notify_item_hospital_item));
        // Opening the notifications marked every reply to this doctor as read on the server.
        for (JSONObject c : tocao().replies) {
            if (c.getIntValue("comment_to") == me.getIntValue("id")) assertTrue(c.getBooleanValue("read"));
        }

        lv.performItemClick(named, 1, 1);
        // Tapping the named reply opens the detail of the post it answers, passing that post's id.
        assertEquals(p, nextStarted(n, DetailCommentActivity.class).getExtras().getInt("id"));
    }
}
