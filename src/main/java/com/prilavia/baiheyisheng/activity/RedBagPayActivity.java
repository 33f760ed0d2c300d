/*
 * Lets the user withdraw a red-packet balance to an account entered on screen, or view the state
 * of an earlier request. onCreate binds the views, then initView reads alipay, ym, is_send and
 * score from the launching intent. event then picks a layout from is_send: 0 leaves the form
 * editable, while 1 and 2 lock the account field and call getRedBagTime to load times for month
 * ym. Submitting in state 0 calls addpay, and a successful reply replaces is_send and reruns
 * event. Both requests share these state fields and block the screen with a progress dialog until
 * they finish.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.widget.TopBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RedBagPayActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.top_bar)
    TopBar topBar;
    @Bind(R.id.redbag_pay_takemoney_ing_time)
    TextView redbagPayTakemoneyIngTime;
    @Bind(R.id.redbag_pay_takemoney_ing_rl)
    RelativeLayout redbagPayTakemoneyIngRl;
    @Bind(R.id.redbag_pay_takemoney_success_time1)
    TextView redbagPayTakemoneySuccessTime1;
    @Bind(R.id.redbag_pay_takemoney_success_time2)
    TextView redbagPayTakemoneySuccessTime2;
    @Bind(R.id.redbag_pay_takemoney_success_rl)
    RelativeLayout redbagPayTakemoneySuccessRl;
    @Bind(R.id.redbag_pay_alipay_et)
    EditText redbagPayAlipayEt;
    @Bind(R.id.redbag_pay_money_et)
    EditText redbagPayMoneyEt;
    @Bind(R.id.redbag_pay_hasMoney_show)
    TextView redbagPayHasMoneyShow;
    @Bind(R.id.redbag_pay_submitBtn)
    Button redbagPaySubmitBtn;
    /**
     * Account text, taken first from the intent extra. In state 0 it is replaced by the trimmed
     * field text at submit.
     */
    String alipay;
    /**
     * Month key, sent as ym with both requests; only the intent sets it.
     */
    String ym;
    /**
     * State selector read by event and onClick: 0 shows the editable form, 1 the in-progress panel
     * and 2 the success panel.
     */
    int is_send;
    /**
     * Balance from the intent, default 0. Here 5 is shown as 5.00 in the balance line and as 5 in
     * the amount field.
     */
    int score;

    /**
     * initView must run before event, because event reads the is_send and ym values that initView
     * loads from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redbag_pay);
        ButterKnife.bind(this);
        initView();
        event();


    }

    /**
     * Sets panel visibility, the button label and whether the account can be edited, all from
     * is_send. It runs from onCreate and again after addpay succeeds, so each branch sets both
     * panels explicitly.
     */
    private void event() {
        if (is_send == 0) {
            // Only state 0 writes the balance line; states 1 and 2 hide it.
            redbagPayHasMoneyShow.setText("我的红包金额：" + score + ".00");
            redbagPayTakemoneyIngRl.setVisibility(View.GONE);
            redbagPayTakemoneySuccessRl.setVisibility(View.GONE);
        } else if (is_send == 1) {
            redbagPayTakemoneyIngRl.setVisibility(View.VISIBLE);
            redbagPayTakemoneySuccessRl.setVisibility(View.GONE);
            redbagPayHasMoneyShow.setVisibility(View.GONE);
            redbagPaySubmitBtn.setText("确定");
            // The account stays fixed once a request exists, and the relabelled button then just
            // closes the screen (see onClick).
            redbagPayAlipayEt.setEnabled(false);
            // Loads the application time for ym; the reply also overwrites the amount field with
            // the server's score.
            getRedBagTime(ym);
        } else if (is_send == 2) {
            redbagPayTakemoneySuccessRl.setVisibility(View.VISIBLE);
            redbagPayTakemoneyIngRl.setVisibility(View.GONE);
            redbagPayHasMoneyShow.setVisibility(View.GONE);
            redbagPaySubmitBtn.setText("确定");
            redbagPayAlipayEt.setEnabled(false);

            getRedBagTime(ym);
        }
    }

    /**
     * Missing int extras default to 0, so a launch without is_send opens the editable form with a
     * balance of 0.
     */
    private void initView() {
        topBar.setTitle("领取红包");
        topBar.getTitleleft_back().setOnClickListener(this);
        redbagPaySubmitBtn.setOnClickListener(this);
        alipay = getIntent().getStringExtra("alipay");
        ym = getIntent().getStringExtra("ym");
        is_send = getIntent().getIntExtra("is_send", 0);
        score = getIntent().getIntExtra("score", 0);
        redbagPayAlipayEt.setText(alipay);
        redbagPayMoneyEt.setText(score + "");

    }

    /**
     * Submit sends a request only in state 0. In states 1 and 2 it finishes the activity, which
     * matches the label event sets.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.redbag_pay_submitBtn:
                if (is_send == 0) {
                    alipay = redbagPayAlipayEt.getText().toString().trim();
                    // Empty or whitespace-only input is rejected with a toast, and no request is
                    // sent.
                    if (alipay.length() > 0) {
                        addpay(alipay, ym);
                    } else {
                        activitutils.MyToast(this, "请填写支付宝账号", false);
                    }
                } else {
                    finish();
                }
                break;
            // Back control registered in initView; it closes the screen without sending anything.
            case R.id.bar_back_btn:
                finish();
                break;
        }
    }

    /**
     * 获取红包时间
     */
    public void getRedBagTime(String month) {
        if (HttpUtils.hasActiveNet(this)) {
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("正在加载..请稍等");
            // Not cancelable, so the user waits until onFinished dismisses it.
            pd.setCancelable(false);
            pd.show();

            RequestParams params = new RequestParams(constant.INTERFACEURL + "waitting");
            params.addBodyParameter("ym", month);
            // The user id is read from local storage as an int and sent as text.
            params.addBodyParameter("uid", LocalUserInfo.getInstance(this).getUserInfoInt("id") + "");

            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // josnstate classifies the reply, and the code checks for true, error and
                    // jsonerror; any other result counts as a network problem.
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true")) {
                        JSONObject j = JSONObject.parseObject(result);
                        // The payload is nested: the value under true is parsed again as an object
                        // holding score, shenqing_time and utime.
                        JSONObject jsonObj = JSONObject.parseObject(j.getString("true"));
                        redbagPayMoneyEt.setText(jsonObj.getString("score") + "");
                        // is_send is read when the reply arrives, so a value just set by addpay
                        // picks the branch.
                        if (is_send == 1) {
                            redbagPayTakemoneyIngTime.setText(jsonObj.getString("shenqing_time") + "");
                        } else if (is_send == 2) {
                            redbagPayTakemoneySuccessTime1.setText("申请时间" + jsonObj.getString("shenqing_time"));
                            redbagPayTakemoneySuccessTime2.setText("转账时间" + jsonObj.getString("utime"));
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
            activitutils.MyToast(this, "当前网络不可用...", false);
        }
    }

    /**
     * 提现
     */
    public void addpay(String pay, String month) {
        if (HttpUtils.hasActiveNet(this)) {
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("正在提现..请稍等");
            pd.setCancelable(false);
            pd.show();

            RequestParams params = new RequestParams(constant.INTERFACEURL + "add_pay");
            params.addBodyParameter("ym", month);
            params.addBodyParameter("pay", pay);
            params.addBodyParameter("uid", LocalUserInfo.getInstance(this).getUserInfoInt("id") + "");

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true")) {
                        JSONObject j = JSONObject.parseObject(result);
                        JSONObject jsonObj = JSONObject.parseObject(j.getString("true"));
                        // Replacing the state moves the screen to the pending or done layout, and
                        // the next submit then closes the screen.
                        is_send = jsonObj.getInteger("is_send");
                        event();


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
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    activitutils.MyToast(x.app(), "取消加载数据", false);
                }

                @Override
                public void onFinished() {
                    // The dialog is local to each call, so each request dismisses only its own
                    // dialog here.
                    pd.dismiss();
                }
            });
        } else {
            activitutils.MyToast(this, "当前网络不可用...", false);
        }
    }


}
