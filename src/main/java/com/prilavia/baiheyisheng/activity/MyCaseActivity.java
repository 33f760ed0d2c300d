/*
 * Shows the signed-in user's case records in a list. onCreate binds the views, then event sets the
 * title, back listener, user id and an adapter over an empty list. Only after that does
 * getCaseList post the uid to my_case behind a progress dialog. A non-empty reply is handed to the
 * adapter and the list is shown; an empty one shows the no-records layout instead.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prilavia.baiheyisheng.Bean.CaseBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.adapter.CaseListAdapter;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的病例
 */

public class MyCaseActivity extends BaseActivity implements View.OnClickListener{
    @Bind(R.id.top_bar)
    TopBar topBar;
    @Bind(R.id.myase_listview)
    ListView myaseListview;
    @Bind(R.id.mycase_nomsg_rl)
    RelativeLayout mycase_nomsg_rl;
    /**
     * Starts empty and is handed to the adapter in event; loaded cases are passed to
     * adapter.updateData rather than added here.
     */
    private List<CaseBean> datas;//病例集合
    private CaseListAdapter adapter;
    /**
     * Read from LocalUserInfo in event and sent by getCaseList; if the request ran before event,
     * the field's default of 0 would be posted.
     */
    private int uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycase);
        ButterKnife.bind(this);
        // Must come before getCaseList, which sends uid and whose callback calls the adapter; both
        // are set up here.
        event();
        getCaseList();

    }

    /**
     * 病例数据
     */
    public void getCaseList(){
        if (HttpUtils.hasActiveNet(MyCaseActivity.this)) {
            // The dialog is dismissed in onFinished, which runs when the request completes,
            // whether it succeeded, failed or was cancelled.
            final ProgressDialog pd = activitutils.getProgressDialog(MyCaseActivity.this);
            pd.setMessage("正在加载..请稍等");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "my_case");
            params.addBodyParameter("uid", uid + "");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true")) {
                        // The reply is parsed once for the size check and again for the data. With
                        // zero entries, the no-records layout becomes visible and the list's
                        // visibility is not changed.
                        if (JsonExplainUtils.getCaseList(result).size() > 0) {
                            myaseListview.setVisibility(View.VISIBLE);
                            adapter.updateData(JsonExplainUtils.getCaseList(result));
                        } else {
                            mycase_nomsg_rl.setVisibility(View.VISIBLE);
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
        }else{
            // Without a network nothing is loaded: a toast is shown and the activity closes.
            activitutils.MyToast(MyCaseActivity.this,"当前网络不可用...",false);
            finish();
        }

    }


    private void event() {
        topBar.setTitle("我的病例");
        topBar.getTitleleft_back().setOnClickListener(this);
        datas=new ArrayList<>();
        uid=LocalUserInfo.getInstance(this).getUserInfoInt("id");
        adapter=new CaseListAdapter(MyCaseActivity.this,datas);
        myaseListview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The top bar's back view, registered in event, is the only click source for this
        // listener; its id bar_back_btn closes the screen.
        switch (v.getId()){
            case R.id.bar_back_btn:
                finish();
                break;
        }
    }
}
