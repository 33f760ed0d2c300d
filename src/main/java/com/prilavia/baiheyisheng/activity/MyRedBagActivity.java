/*
 * Shows the user's red-packet balance and monthly entries, lets them step between months, and
 * opens the withdrawal screen. initView wires the buttons and an empty RedBagAdapter once.
 * onResume then calls getRedBagInfo with no month, so the data reloads whenever the screen returns
 * to the foreground. Each successful response is stored in redBagBean, which onClick reads to
 * choose the neighbouring month and to decide whether withdrawal may start.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prilavia.baiheyisheng.Bean.RedBagBean;
import com.prilavia.baiheyisheng.Bean.RedBagListBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.views.ScrollViewWithListView;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的红包
 */
public class MyRedBagActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.top_bar)
    TopBar topBar;
    @Bind(R.id.myredbag_hint)
    TextView myredbagHint;
    @Bind(R.id.myredbag_show_money)
    TextView myredbagShowMoney;
    @Bind(R.id.myredbag_show_date)
    TextView myredbagShowDate;
    @Bind(R.id.myredbag_prev_month_btn)
    RelativeLayout myredbagPrevMonthBtn;
    @Bind(R.id.myredbag_next_month_btn)
    RelativeLayout myredbagNextMonthBtn;
    @Bind(R.id.myredbag_lv)
    ScrollViewWithListView myredbagLv;
    @Bind(R.id.myredbag_submitBtn)
    Button myredbag_submitBtn;
    @Bind(R.id.myredbag_prev_month_tv)
    TextView myredbag_prev_month_tv;
    @Bind(R.id.myredbag_next_month_tv)
    TextView myredbag_next_month_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myredbag);
        ButterKnife.bind(this);
        // Must run before the first load in onResume, because the request callback writes to
        // adapter and to the bound views.
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes balance and button state after returning
        // from the withdrawal or rules screen. It also jumps back to whatever month the server
        // returns when no ym is sent.
        initData();
    }


    private void initView() {
        // rList must exist before the adapter is built, because getCount reads the list the
        // adapter is given.
        rList = new ArrayList<RedBagListBean>();
        topBar.setTitle("我的红包");
        topBar.getTitleleft_back().setOnClickListener(this);
        topBar.getTv_title_right().setText("提现规则");
        topBar.getTv_title_right().setVisibility(View.VISIBLE);
        topBar.getTv_title_right().setOnClickListener(this);
        myredbagPrevMonthBtn.setOnClickListener(this);
        myredbagNextMonthBtn.setOnClickListener(this);
        myredbag_submitBtn.setOnClickListener(this);
        adapter = new RedBagAdapter(rList, MyRedBagActivity.this);
        myredbagLv.setAdapter(adapter);
    }

    private void initData() {
        // Passing null omits the ym parameter, leaving the choice of month to the server.
        getRedBagInfo(null);
    }

    /**
     * 获取红包模块信息
     *
     * @param month 月份，为 null 时不传
     */
    public void getRedBagInfo(final String month) {
        if (HttpUtils.hasActiveNet(this)) {
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("正在加载..请稍等");
            // The user cannot dismiss the dialog, so further taps, including on the month buttons,
            // are blocked until onFinished closes it.
            pd.setCancelable(false);
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_gift_list");
            if (month != null) {
                params.addBodyParameter("ym", month);
            }
            // The user id is read from LocalUserInfo on every request rather than kept in a field.
            params.addBodyParameter("uid", "" + LocalUserInfo.getInstance(this).getUserInfoInt("id"));
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true")) {
                        // Later clicks read pre_month, next_month and the withdrawal fields from
                        // this object, so each navigation step starts from the most recently
                        // loaded month.
                        redBagBean = JsonExplainUtils.getRedBagInfo(result);
                        rList = redBagBean.getList();
                        adapter.updateList(redBagBean.getList());
                        // The score is an int shown with ".00" appended, so a score of 12 reads
                        // "12.00".
                        myredbagShowMoney.setText(redBagBean.getScore() + ".00");
                        myredbagShowDate.setText(redBagBean.getThis_month());

                        // A flag of 0 makes the layout unclickable, so onClick never fires for it,
                        // and greys its label. Any other value re-enables the button and restores
                        // the normal colour.
                        if (redBagBean.getPre_button() == 0) {//不可点击
                            myredbagPrevMonthBtn.setClickable(false);
                            myredbag_prev_month_tv.setTextColor(getResources().getColor(R.color.redbagnoclick));
                        } else {
                            myredbagPrevMonthBtn.setClickable(true);
                            myredbag_prev_month_tv.setTextColor(getResources().getColor(R.color.comment_text_color));
                        }
                        if (redBagBean.getNext_button() == 0) {
                            myredbagNextMonthBtn.setClickable(false);
                            myredbag_next_month_tv.setTextColor(getResources().getColor(R.color.redbagnoclick));
                        } else {
                            myredbagNextMonthBtn.setClickable(true);
                            myredbag_next_month_tv.setTextColor(getResources().getColor(R.color.comment_text_color));
                        }

                        // is_send values 0, 1 and 2 choose the claim, pending and succeeded
                        // labels. Any other value leaves whatever text the button already had.
                        if (redBagBean.getIs_send() == 0) {
                            myredbag_submitBtn.setText("领取红包");
                        } else if (redBagBean.getIs_send() == 1) {
                            myredbag_submitBtn.setText("申请中...");
                        } else if (redBagBean.getIs_send() == 2) {
                            myredbag_submitBtn.setText("提现成功，查看明细");
                        }

                        // Checked after is_send, so "未到领取时间" overrides that label whenever
                        // gift_button is 0; otherwise the button gets its own colour back.
                        if (redBagBean.getGift_button() == 0) {
                            //不能领取
                            myredbag_submitBtn.setText("未到领取时间");
                            // The background is a colour resource, so the grey or green replaces
                            // any drawable the layout gave the button.
                            myredbag_submitBtn.setBackgroundResource(R.color.btn_gray_normal);
                        } else {
                            myredbag_submitBtn.setBackgroundResource(R.color.common_green);
                        }

                    } else if (state.equals("error")) {
                        String msg = JsonExplainUtils.JsonErrorMsg(result);
                        activitutils.MyToast(x.app(), msg, false);
                    } else if (state.equals("jsonerror")) {
                        activitutils.MyToast(x.app(), "json解析失败", false);
                    } else {
                        activitutils.MyToast(x.app(), "网络异常", false);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Shows the raw exception message; the dialog is still dismissed by
                    // onFinished.
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    activitutils.MyToast(x.app(), "取消加载数据", false);
                }

                @Override
                public void onFinished() {
                    pd.dismiss();
                }
            });
        } else {
            // Without a network only a toast appears, and the screen keeps whatever data it
            // already shows.
            activitutils.MyToast(this, "当前网络不可用...", false);
        }
    }

    /**
     * rList holds the latest entries and redBagBean the latest response, which stays null until
     * the first success. adapter is created once in initView.
     */
    List<RedBagListBean> rList;
    RedBagBean redBagBean;
    RedBagAdapter adapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myredbag_submitBtn:
                // Before the first successful load there is nothing to submit, so the click is
                // ignored.
                if (redBagBean == null) {
                    break;
                }
                // Withdrawal needs gift_button 1 and a true_score above 0. The bundle hands
                // RedBagPayActivity the pay account, send state, displayed score and month. For
                // example, gift_button 1 with true_score 0 only shows "暂时无法提现", and gift_button 0
                // points to the rules instead.
                if (redBagBean.getGift_button() == 1) {
                    if (redBagBean.getTrue_score() > 0) {
                        Bundle submitBundle = new Bundle();
                        submitBundle.putString("alipay", redBagBean.getPay());
                        submitBundle.putInt("is_send", redBagBean.getIs_send());
                        submitBundle.putInt("score", redBagBean.getScore());
                        submitBundle.putString("ym", redBagBean.getThis_month());
                        activitutils.changeview(this, RedBagPayActivity.class, submitBundle);
                    } else {
                        activitutils.MyToast(this, "暂时无法提现", false);
                    }

                } else {
                    activitutils.MyToast(this, "请查看右上角提现规则", false);
                }
                break;
            case R.id.myredbag_prev_month_btn:
                // Months come from the last response, so navigation follows the server's
                // pre_month/next_month and not local date math; before a month has loaded
                // there is none to move from.
                if (redBagBean == null) {
                    break;
                }
                getRedBagInfo(redBagBean.getPre_month());
                break;
            case R.id.myredbag_next_month_btn:
                if (redBagBean == null) {
                    break;
                }
                getRedBagInfo(redBagBean.getNext_month());
                break;
            case R.id.bar_back_btn:
                finish();
                break;
            case R.id.tv_title_right:
                // 提现相关规则
                Bundle b = new Bundle();
                // The rules page is a web page whose address comes from constant.REDBAG_TIXIAN,
                // opened in WebViewActivity.
                b.putString("url", constant.REDBAG_TIXIAN);
                activitutils.changeview(this, WebViewActivity.class, b);
                break;
        }
    }

    /**
     * Backs the entry list. updateList replaces the list reference instead of copying it, and
     * notifyDataSetChanged makes the ListView redraw its rows.
     */
    class RedBagAdapter extends BaseAdapter {
        List<RedBagListBean> adapterList;
        private LayoutInflater inflater;

        public RedBagAdapter(List<RedBagListBean> adapterList, Context context) {
            this.adapterList = adapterList;
            inflater = LayoutInflater.from(context);
        }

        public void updateList(List<RedBagListBean> tempList) {
            adapterList = tempList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return adapterList.size();
        }

        @Override
        public Object getItem(int position) {
            return adapterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh row from item_redbag, which must contain both TextViews
            // looked up below.
            View view = inflater.inflate(R.layout.item_redbag, null, false);
            RedBagListBean item = adapterList.get(position);
            TextView item_redbag_reason = (TextView) view.findViewById(R.id.item_redbag_reason);
            TextView item_redbag_time = (TextView) view.findViewById(R.id.item_redbag_time);
            // Joins category, " +", score and "元", so an entry with category A and score 5 reads
            // "A +5元".
            item_redbag_reason.setText(item.getCategory() + " +" + item.getScore() + "元");
            // Adding "" turns the value into a string, so setText never receives a bare int, which
            // it would treat as a resource id.
            item_redbag_time.setText(item.getYmd() + "");
            return view;
        }
    }
}
