/*
 * Tests the monthly red bag screens and the forum list against the stub server's RedBagApi area.
 * meTab registers a doctor, books entries for this month and last month, and signs in; redBag and
 * month open the red bag screen and step between months, waiting each time for the shown month
 * label. Month strings come from YearMonth.now(), so the tests follow the clock: last month can be
 * withdrawn, the current one cannot yet. The forum helpers page the list through its footer,
 * refresh it with a pull-down gesture, and read rows at list positions that count the header.
 */
package com.prilavia.baiheyisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.activity.FindDetailActivity;
import com.prilavia.baiheyisheng.activity.FindListActivity;
import com.prilavia.baiheyisheng.activity.MainActivity;
import com.prilavia.baiheyisheng.activity.MyRedBagActivity;
import com.prilavia.baiheyisheng.activity.RedBagPayActivity;
import com.prilavia.baiheyisheng.activity.WebViewActivity;
import com.prilavia.baiheyisheng.utils.constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.time.YearMonth;
import java.util.Scanner;

import stubserver.RedBagApi;

public class RedBagForumTest extends TestSupport {
    /**
     * YearMonth prints as "yyyy-MM", the form the month label shows; booking dates add a day such
     * as "-02" to it.
     */
    private static final String THIS_MONTH = YearMonth.now().toString();
    private static final String LAST_MONTH = YearMonth.now().minusMonths(1).toString();

    /**
     * uid is set by meTab and used to find this doctor's withdrawal records.
     */
    private final RedBagApi redBag = server.area(RedBagApi.class);
    private int uid;

    /** A doctor signed in on the me tab, with entries booked this month (8 yuan) and last month (12). */
    private MainActivity meTab() {
        String phone = newPhone();
        JSONObject d = registeredDoctor(phone, "secret1", "王医生");
        uid = d.getIntValue("id");
        // This month adds up to 5 + 3 = 8 yuan in two rows; last month has one row of 12.
        redBag.book(uid, "病例被推广", 5, THIS_MONTH + "-02");
        redBag.book(uid, "医聊被点赞", 3, THIS_MONTH + "-01");
        redBag.book(uid, "病例被推广", 12, LAST_MONTH + "-15");
        MainActivity main = signIn(phone, "secret1");
        click(main, R.id.main_tab_me);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private MyRedBagActivity redBag(MainActivity main) {
        click(main, R.id.me_redEnvelope_rl);
        final MyRedBagActivity a = follow(main, MyRedBagActivity.class);
        // The month label shows only once the current month has loaded, so callers get a filled
        // screen.
        idleUntil(() -> THIS_MONTH.equals(text(a, R.id.myredbag_show_date)));
        return a;
    }

    private static void month(final MyRedBagActivity a, int button, final String ym) {
        click(a, button);
        idleUntil(() -> ym.equals(text(a, R.id.myredbag_show_date)));
    }

    private static int submitColour(Activity a) {
        // Assumes the button's background is a plain colour drawable; any other drawable makes the
        // cast fail.
        return ((ColorDrawable) a.findViewById(R.id.myredbag_submitBtn).getBackground()).getColor();
    }

    @Test
    public void redBagShowsThisMonthAndItsRules() {
        MyRedBagActivity a = redBag(meTab());
        assertEquals("8.00", text(a, R.id.myredbag_show_money));
        ListAdapter rows = ((ListView) a.findViewById(R.id.myredbag_lv)).getAdapter();
        assertEquals(2, rows.getCount());
        TextView reason = (TextView) rows.getView(0, null, null).findViewById(R.id.item_redbag_reason);
        assertEquals("病例被推广 +5元", reason.getText().toString());
        assertTrue(a.findViewById(R.id.myredbag_prev_month_btn).isClickable());
        // On the current month there is no later month to go to.
        assertFalse(a.findViewById(R.id.myredbag_next_month_btn).isClickable());
        // this month is not over: no withdrawal yet
        assertEquals("未到领取时间", text(a, R.id.myredbag_submitBtn));
        click(a, R.id.myredbag_submitBtn);
        assertEquals("请查看右上角提现规则", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(a).getNextStartedActivity() == null);

        click(a, R.id.tv_title_right);
        Intent rules = nextStarted(a, WebViewActivity.class);
        // The rules link opens a web page at the app's configured withdrawal rules address.
        assertEquals(constant.REDBAG_TIXIAN, rules.getStringExtra("url"));
    }

    @Test
    public void monthChangeShowsThatMonthAndGivesTheButtonItsColourBack() {
        MyRedBagActivity a = redBag(meTab());
        int grey = a.getResources().getColor(R.color.btn_gray_normal);
        assertEquals(grey, submitColour(a));

        month(a, R.id.myredbag_prev_month_btn, LAST_MONTH);
        assertEquals("12.00", text(a, R.id.myredbag_show_money));
        assertEquals(1, ((ListView) a.findViewById(R.id.myredbag_lv)).getAdapter().getCount());
        // On last month, the earliest one in these tests, previous is disabled and next is
        // enabled.
        assertFalse(a.findViewById(R.id.myredbag_prev_month_btn).isClickable());
        assertTrue(a.findViewById(R.id.myredbag_next_month_btn).isClickable());
        assertEquals("领取红包", text(a, R.id.myredbag_submitBtn));
        // A month that can be withdrawn turns the button green; going back to this month must turn
        // it grey again.
        assertEquals(a.getResources().getColor(R.color.common_green), submitColour(a));

        month(a, R.id.myredbag_next_month_btn, THIS_MONTH);
        assertEquals("8.00", text(a, R.id.myredbag_show_money));
        assertEquals(grey, submitColour(a));
    }

    @Test
    public void monthButtonsAndSubmitDoNothingWhileNoMonthCouldBeLoaded() {
        MainActivity main = meTab();
        // A one-item array lets the lambda hand the opened activity back out.
        final MyRedBagActivity[] a = new MyRedBagActivity[1];
        unreachable(() -> {
            click(main, R.id.me_redEnvelope_rl);
            a[0] = follow(main, MyRedBagActivity.class);
            Dialog pd = ShadowDialog.getLatestDialog();
            // Waits for the loading dialog to close; no month has loaded after that.
            idleUntil(() -> !pd.isShowing());
        });
        click(a[0], R.id.myredbag_prev_month_btn);
        click(a[0], R.id.myredbag_next_month_btn);
        click(a[0], R.id.myredbag_submitBtn);
        // Gives any delayed work time to run before checking that nothing changed.
        idleFor(200);
        // The date label stays empty, so none of the three taps loaded a month or opened a screen.
        assertEquals("", text(a[0], R.id.myredbag_show_date));
        assertNull(shadowOf(a[0]).getNextStartedActivity());
    }

    @Test
    public void withdrawalIsPendingThenPaidWithItsTimes() {
        MainActivity main = meTab();
        MyRedBagActivity a = redBag(main);
        month(a, R.id.myredbag_prev_month_btn, LAST_MONTH);
        click(a, R.id.myredbag_submitBtn);
        final RedBagPayActivity pay = follow(a, RedBagPayActivity.class);
        assertEquals("我的红包金额：12.00", text(pay, R.id.redbag_pay_hasMoney_show));
        type(pay, R.id.redbag_pay_alipay_et, "wang@example.com");
        click(pay, R.id.redbag_pay_submitBtn);
        // The request time shows once the server has accepted the request; the pending panel then
        // appears.
        idleUntil(() -> text(pay, R.id.redbag_pay_takemoney_ing_time).length() > 0);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.redbag_pay_takemoney_ing_rl).getVisibility());
        assertEquals("确定", text(pay, R.id.redbag_pay_submitBtn));
        // Withdrawals are keyed by "uid/yyyy-MM".
        JSONObject request = redBag.withdrawals.get(uid + "/" + LAST_MONTH);
        assertEquals("wang@example.com", request.getString("pay"));
        // is_send 1 marks the request as pending.
        assertEquals(1, request.getIntValue("is_send"));
        assertEquals(request.getString("shenqing_time"), text(pay, R.id.redbag_pay_takemoney_ing_time));

        // the operator transfers the money; the red bag then shows it paid
        redBag.transfer(uid, LAST_MONTH);
        // A new red bag screen is opened so it loads the month after the transfer.
        final MyRedBagActivity again = redBag(main);
        month(again, R.id.myredbag_prev_month_btn, LAST_MONTH);
        assertEquals("提现成功，查看明细", text(again, R.id.myredbag_submitBtn));
        click(again, R.id.myredbag_submitBtn);
        final RedBagPayActivity paid = follow(again, RedBagPayActivity.class);
        // The paid view fills the account field from the stored request.
        assertEquals("wang@example.com", text(paid, R.id.redbag_pay_alipay_et));
        idleUntil(() -> text(paid, R.id.redbag_pay_takemoney_success_time2).length() > 0);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.redbag_pay_takemoney_success_rl).getVisibility());
        assertEquals("申请时间" + request.getString("shenqing_time"), text(paid, R.id.redbag_pay_takemoney_success_time1));
        // Both times shown come from the stored request: shenqing_time for the request and utime
        // for the transfer.
        assertEquals("转账时间" + request.getString("utime"), text(paid, R.id.redbag_pay_takemoney_success_time2));
    }

    @Test
    public void withdrawalWithoutAlipayAccountIsRefused() {
        MyRedBagActivity a = redBag(meTab());
        month(a, R.id.myredbag_prev_month_btn, LAST_MONTH);
        click(a, R.id.myredbag_submitBtn);
        RedBagPayActivity pay = follow(a, RedBagPayActivity.class);
        // Spaces only count as no account: the request is refused and nothing is stored.
        type(pay, R.id.redbag_pay_alipay_et, "   ");
        click(pay, R.id.redbag_pay_submitBtn);
        idleFor(200);
        assertEquals("请填写支付宝账号", ShadowToast.getTextOfLatestToast());
        assertFalse(redBag.withdrawals.containsKey(uid + "/" + LAST_MONTH));
    }

    // ---- forum ----

    private static int rows(ListView lv) {
        // The list is wrapped with header and footer; only the wrapped adapter counts article
        // rows.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    private static void loadMore(ListView lv) {
        ListAdapter ad = lv.getAdapter();
        // The last adapter item is the footer; tapping its content asks for the next page.
        ad.getView(ad.getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content).performClick();
    }

    private static void pullDown(ListView lv) {
        long t = SystemClock.uptimeMillis();
        // A straight 300-pixel drag down in three moves, released at the bottom, triggers the
        // list's refresh.
        float[] ys = {100, 200, 300, 400};
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, ys[3], 0));
        // the list waits 2 s before it asks again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private FindListActivity forum(MainActivity main) {
        click(main, R.id.me_medicalTribune_rl);
        FindListActivity f = follow(main, FindListActivity.class);
        final ListView lv = (ListView) f.findViewById(R.id.find_listview);
        // A full first page holds 10 rows.
        idleUntil(() -> rows(lv) == 10);
        return f;
    }

    @Test
    public void forumPagesByTenRefreshesAndKeepsTheLastPageAfterARefresh() {
        FindListActivity f = forum(meTab());
        final ListView lv = (ListView) f.findViewById(R.id.find_listview);
        // Position 1 because the header takes position 0.
        FindBeanRow first = new FindBeanRow(lv, 1);
        assertEquals(redBag.articles.get(0).getString("title"), first.title);

        loadMore(lv);
        // The second page adds 3 rows, 13 in all; asking again only shows the last-page toast and
        // adds nothing.
        idleUntil(() -> rows(lv) == 13);
        loadMore(lv);
        awaitToast("最后一页啦～");
        assertEquals(13, rows(lv));

        pullDown(lv);
        // The refresh drops back to the first 10 rows.
        idleUntil(() -> rows(lv) == 10);
        ShadowToast.reset();
        loadMore(lv);
        idleUntil(() -> rows(lv) == 13);
        // No last-page toast this time, so the refresh reset the paging and the next page loaded
        // as usual.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // an article opens its page
        lv.performItemClick(first.view, 1, 1);
        Intent detail = nextStarted(f, FindDetailActivity.class);
        // The detail address is built from the server address, the article id and the user id.
        assertTrue(detail.getStringExtra("url").startsWith(server.url() + "/jyly/app_app.php/faxian/zhuanti_detail/id/"
                + redBag.articles.get(0).getString("id") + "/userid/" + uid));
    }

    @Test
    public void articlePageSharesWithTheServersTitle() throws Exception {
        MainActivity main = meTab();
        FindListActivity f = forum(main);
        ListView lv = (ListView) f.findViewById(R.id.find_listview);
        lv.performItemClick(new FindBeanRow(lv, 2).view, 2, 2);
        Intent i = nextStarted(f, FindDetailActivity.class);
        JSONObject article = redBag.articles.get(1);
        String page;
        try (InputStream in = new URL(i.getStringExtra("url")).openStream()) {
            // The "\\A" delimiter makes the Scanner return the whole page as a single token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(page.contains("<title>" + article.getString("title") + "</title>"));

        FindDetailActivity d = open(i, FindDetailActivity.class);
        WebView wv = (WebView) d.findViewById(R.id.findDetail_wv);
        // The detail screen loads exactly the address it was given.
        assertEquals(i.getStringExtra("url"), shadowOf(wv).getLastLoadedUrl());
        int shares = article.getIntValue("shares");
        click(d, R.id.bar_btn_share);
        // ProgressDialog is itself an AlertDialog, so the share board is only reached once the
        // latest dialog is some other kind.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The share is counted on the server before the board appears.
        assertEquals(shares + 1, article.getIntValue("shares"));
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, shadowOf(board).getItems().length);
        // Tapping the second of the five share targets ends in the success toast.
        shadowOf(board).clickOnItem(1);
        assertEquals(" 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    /** A forum row as the list shows it at a list position (1 = first article, after the header). */
    private static class FindBeanRow {
        final View view;
        final String title;

        FindBeanRow(ListView lv, int position) {
            // A fresh view is built from the adapter, so a row can be read and clicked without
            // being laid out on screen.
            view = lv.getAdapter().getView(position, null, lv);
            title = ((TextView) view.findViewById(R.id.find_item_title)).getText().toString();
        }
    }
}
