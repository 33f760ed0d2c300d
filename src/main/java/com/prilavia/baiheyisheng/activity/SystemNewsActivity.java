/*
 * Fetches the current user's system messages from the server and shows them in a list. Tapping a
 * row opens the detail screen for that message and marks it read. The activity owns smblist and
 * hands it to SystemNewsAdapter by reference. The network callback in initData then refills that
 * same list and notifies the adapter. A progress dialog covers the request and is dismissed once
 * the call ends.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.SystemMessageBean;
import com.prilavia.baiheyisheng.R;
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

public class SystemNewsActivity extends BaseActivity {

    @ViewInject(R.id.top_bar)
    private TopBar topBar;

    @ViewInject(R.id.system_news_lv)
    private ListView system_news_lv;
    /**
     * The adapter reads smblist directly, so both are created in onCreate before initData can
     * start a request.
     */
    SystemNewsAdapter adapter;
    List<SystemMessageBean> smblist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_news);
        ViewInjectUtils.inject(this);
        // The list must be created and passed to the adapter before initData runs, because the
        // callback clears and refills this instance; replacing it with a new list would leave the
        // adapter showing the old one.
        smblist = new ArrayList<SystemMessageBean>();
        adapter = new SystemNewsAdapter(this, smblist);
        system_news_lv.setAdapter(adapter);
        topBar.setTitle("系统消息");
        topBar.getTitleleft_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    private void initData() {
        // Without an active network no request is sent and no dialog is shown, so the list stays
        // empty and only a toast appears.
        if (HttpUtils.hasActiveNet(SystemNewsActivity.this)) {
            final ProgressDialog pd = activitutils.getProgressDialog(SystemNewsActivity.this);
            pd.setMessage("获取系统消息中...");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_message_list");
            // The user id comes from locally stored user info and is sent as the uid parameter in
            // string form.
            params.addBodyParameter("uid", "" + LocalUserInfo.getInstance(this).getUserInfoInt("id"));
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("LONGLONG", result);
                    // josnstate reduces the response to a state string: "true" means success here,
                    // "error" carries a server message, "jsonerror" marks a parse failure, and any
                    // other value gets a generic network toast.
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true")) {
                        // Clearing before addAll makes a repeated load replace the rows instead of
                        // appending duplicates.
                        smblist.clear();
                        smblist.addAll(JsonExplainUtils.getSystemMessage(result));
                        adapter.notifyDataSetChanged();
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
                    // Transport failures show the throwable's own message in a long toast.
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    activitutils.MyToast(x.app(), "取消加载数据", false);
                }

                @Override
                public void onFinished() {
                    // The xUtils CommonCallback calls onFinished after success, error or cancel,
                    // so dismissing the dialog here covers every outcome.
                    pd.dismiss();
                }
            });
        } else {
            activitutils.MyToast(SystemNewsActivity.this, "当前网络不可用...", false);
        }

    }


    /**
     * Wraps the list it is given without copying it, so changes the activity makes show up after
     * notifyDataSetChanged.
     */
    public class SystemNewsAdapter extends BaseAdapter {
        Context context;
        List<SystemMessageBean> ulist;
        private LayoutInflater inflater;

        public SystemNewsAdapter(Context context, List<SystemMessageBean> ulist) {
            this.context = context;
            this.ulist = ulist;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return ulist.size();
        }

        @Override
        public SystemMessageBean getItem(int position) {
            return ulist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, not message ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SystemMessageBean u = ulist.get(position);
            // Rows are recycled, so every view below is set again on each call, including both
            // visibility branches; otherwise a reused row could keep another message's unread
            // mark.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_systemnews, null);
            }
            RelativeLayout item_systemnews_rl = (RelativeLayout) convertView.findViewById(R.id.item_systemnews_rl);
            ImageView item_systemnews_isread = (ImageView) convertView.findViewById(R.id.item_systemnews_isread);
            TextView item_systemnews_name = (TextView) convertView.findViewById(R.id.item_systemnews_name);
            TextView item_systemnews_time = (TextView) convertView.findViewById(R.id.item_systemnews_time);
            String title = u.getName();
            String time = u.getCtime();
            // An is_read of 0 shows the unread mark; INVISIBLE hides it while keeping its layout
            // space so the row does not shift.
            if (u.getIs_read() == 0) {
                item_systemnews_isread.setVisibility(View.VISIBLE);
            } else {
                item_systemnews_isread.setVisibility(View.INVISIBLE);
            }
            item_systemnews_name.setText(title);
            item_systemnews_time.setText(time);
            // The click listener is replaced on every bind so it captures the bean for the current
            // position rather than for the row's earlier use.
            item_systemnews_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives the message id as the system_id extra.
                    Intent intent = new Intent(SystemNewsActivity.this, SystemMessageDetailActivity.class);
                    intent.putExtra("system_id", u.getId());
                    startActivity(intent);
                    // The read flag changes only in the in-memory bean, and the redraw hides the
                    // unread mark when the list is shown again.
                    u.setIs_read(1);
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

    }
}
