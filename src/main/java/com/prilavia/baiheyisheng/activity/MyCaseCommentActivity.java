/*
 * Shows the cases the signed-in user has commented on, fetched once when the screen is created.
 * onCreate inflates the layout and binds the views. event() then prepares an empty list adapter
 * and reads the user id, and getCaseList() posts that id to the my_comment_case endpoint. The
 * response either fills the adapter, reveals the empty-state layout or becomes a toast. With no
 * network the activity shows a toast and closes.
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
 * 我的评论
 */
public class MyCaseCommentActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.top_bar)
    TopBar topBar;
    @Bind(R.id.myase_listview)
    ListView myaseListview;
    private List<CaseBean> datas;
    private CaseListAdapter adapter;
    /**
     * Read from LocalUserInfo in event() and sent as the uid body parameter, so it is only valid
     * once event() has run.
     */
    private int uid;
    @Bind(R.id.mycasecomments_nomsg_rl)
    RelativeLayout mycasecomments_nomsg_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycase);
        // Binding fills the @Bind fields and must precede event(), which dereferences topBar and
        // myaseListview. event() in turn must precede getCaseList(), because the request reads uid
        // and the callback writes to adapter.
        ButterKnife.bind(this);
        event();
        getCaseList();
    }

    /**
     * 初始化事件
     */
    private void event() {
        topBar.setTitle("我的评论");
        topBar.getTitleleft_back().setOnClickListener(this);
        // The adapter starts on this empty list; loaded cases arrive later through updateData.
        datas = new ArrayList<CaseBean>();
        uid = LocalUserInfo.getInstance(this).getUserInfoInt("id");
        adapter = new CaseListAdapter(this, datas);
        myaseListview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's back button is given this listener, so any other id falls through
        // with no effect.
        switch (v.getId()) {
            case R.id.bar_back_btn:
                finish();
                break;
        }
    }

    public void getCaseList() {
        if (HttpUtils.hasActiveNet(MyCaseCommentActivity.this)) {
            // Dismissed in onFinished, which xUtils calls after success, error or cancellation, so
            // the dialog closes on every outcome.
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("正在加载..请稍等");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "my_comment_case");
            params.addBodyParameter("uid", "" + uid);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // josnstate reduces the response to a status string. "true" is handled as
                    // data, "error" carries a server message, "jsonerror" marks a parse failure,
                    // and any other value is reported as a network problem.
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true")) {
                        // An empty result leaves the adapter untouched and reveals the no-message
                        // layout instead.
                        if (JsonExplainUtils.getCaseList(result).size() > 0) {
                            myaseListview.setVisibility(View.VISIBLE);
                            adapter.updateData(JsonExplainUtils.getCaseList(result));
                        } else {
                            mycasecomments_nomsg_rl.setVisibility(View.VISIBLE);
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
                    // Shows the raw exception message as a long toast; the dialog is still closed
                    // by onFinished.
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
            // Without a connection the screen has nothing to load, so it closes right after the
            // toast.
            activitutils.MyToast(this, "当前网络不可用...", false);
            finish();
        }
    }

}
