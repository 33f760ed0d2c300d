/*
 * Shows a read-only list of the comments left by one user, who is identified by the "hxid" extra
 * passed in by the launching screen. onCreate injects the views, builds the adapter over the
 * shared datas list and reads the id. initView then attaches the adapter, and event starts a
 * single HTTP GET. The success callback of that request refills datas in place and notifies the
 * adapter.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.commentBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.adapter.HisCommentAdapter;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 他的吐槽
 */
public class HisCommentsActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.top_bar)
    private TopBar topBar;

    private HisCommentAdapter mAdapter;

    /**
     * Backing list given to mAdapter when it is built. The request callback changes this same
     * instance, so it is cleared and refilled rather than replaced; a new list object would never
     * reach the adapter.
     */
    private List<commentBean> datas;
    @ViewInject(R.id.hiscomment_lv)
    private ListView hiscomment_lv;

    String hxid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiscomments);
        ViewInjectUtils.inject(this);
        datas = new ArrayList<>();
        // The adapter is created here because initView, called below, sets it on the list view.
        mAdapter = new HisCommentAdapter(this, datas);

        // The id of the user whose comments are shown. It is sent unchanged as the "hxid" request
        // parameter.
        hxid = getIntent().getExtras().getString("hxid");

        initView();
        event();
    }

    private void event() {
        getCommentList(hxid);
    }

    private void initView() {
        topBar.getTitleleft_back().setOnClickListener(this);
        topBar.setTitle("他的吐槽");

        hiscomment_lv.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back_btn:
                finish();
                break;
        }
    }

    /**
     * 获取他的评论列表
     *
     * @param hxid
     */
    public void getCommentList(String hxid) {
        // With no active network, only a toast appears and the list stays empty.
        if (HttpUtils.hasActiveNet(this)) {
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("请稍等...");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_tocao_list_by_id");
            params.addBodyParameter("hxid", hxid);
            // The viewer's own stored id is sent as "uid". Concatenating it with an empty string
            // turns the int into text.
            params.addBodyParameter("uid", "" + LocalUserInfo.getInstance(this).getUserInfoInt("id"));
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Clearing and then adding keeps the list identity the adapter holds. The list
                    // view is made visible before the adapter is notified, so the new rows show.
                    datas.clear();
                    datas.addAll(JsonExplainUtils.getCommentsInfo(result));
                    hiscomment_lv.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    activitutils.MyToast(x.app(), "取消加载数据", false);
                }

                @Override
                public void onFinished() {
                    // onFinished runs after success, error or cancellation, so the progress dialog
                    // is dismissed on every path.
                    pd.dismiss();
                }
            });
        } else {
            activitutils.MyToast(x.app(), "当前网络不可用...", false);
        }
    }
}
