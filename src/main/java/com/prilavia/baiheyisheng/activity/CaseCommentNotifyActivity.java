/*
 * Shows the signed-in user's reply notifications in a list and opens the matching case when one is
 * tapped. onCreate binds views, creates an empty list, and wires the title bar and adapter. It
 * then asks the server for notifications using the user's id. The xUtils callback replaces the
 * adapter's list on a successful reply. A progress dialog covers the request and closes however
 * the request ends.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prilavia.baiheyisheng.Bean.commentNotifyBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.views.CircleImg;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CaseCommentNotifyActivity extends BaseActivity {


    @Bind(R.id.top_bar)
    TopBar topBar;
    @Bind(R.id.case_notify_lv)
    ListView caseNotifyLv;
    CaseCommentNotifyAdapter adapter;
    /**
     * Read by the item-click handler, and replaced by updateList.
     */
    List<commentNotifyBean> cnbList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casecomment_notify);
        ButterKnife.bind(this);
        // Must exist before initView, because the adapter is built around it and getCount would
        // fail on null.
        cnbList = new ArrayList<>();
        initView();
        // Runs after initView because the request's success callback writes into adapter.
        initData();

    }

    /**
     * Without a network it only shows a toast and returns, leaving the list empty. Otherwise it
     * starts an asynchronous GET and returns at once.
     */
    private void initData() {
        if (!HttpUtils.hasActiveNet(this)) {
            activitutils.MyToast(x.app(), "当前网络不可用...", false);
            return;
        }else{
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("请稍等...");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_commenter_list2");
            // The stored user id is turned into a string by concatenation, so an id of 42 is sent
            // as "42".
            params.addBodyParameter("uid", LocalUserInfo.getInstance(this).getUserInfoInt("id")+"");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Only a reply whose state reads "true" replaces the list. Any other state
                    // leaves the current rows in place and shows nothing.
                    if (JsonExplainUtils.josnstate(result).equals("true")) {
                        adapter.updateList(JsonExplainUtils.getCommentsNotifyList(result));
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

                // xUtils calls this after success, error or cancellation alike, so the dialog
                // closes on every path.
                @Override
                public void onFinished() {
                    pd.dismiss();
                }
            });
        }
    }





    private void initView() {
        topBar.setTitle("回复通知");
        topBar.getTitleleft_back().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter first receives the same empty list object as cnbList.
        adapter = new CaseCommentNotifyAdapter(cnbList,this);
        caseNotifyLv.setAdapter(adapter);
        caseNotifyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                       @Override
                                       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                           Bundle bundle = new Bundle();
                                           // Position indexes cnbList, which matches the adapter's
                                           // rows only because updateList reassigns both fields.
                                           bundle.putInt("id",cnbList.get(position).getFrom_id());
                                           activitutils.changeview(CaseCommentNotifyActivity.this,CaseDetailsActivity.class,bundle);
                                       }
                                   }
        );


    }
    /**
     * Adapter over commentNotifyBean items. Its row count and item lookups read clist, which
     * updateList replaces wholesale.
     */
    class CaseCommentNotifyAdapter extends BaseAdapter {

        private List<commentNotifyBean> clist;
        private LayoutInflater inflater;

        public CaseCommentNotifyAdapter(List<commentNotifyBean> clist,Context context) {
            this.clist = clist;
            this.inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return clist.size();
        }

        @Override
        public Object getItem(int position) {
            return clist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is returned as the id, so ids change meaning when the list is
            // replaced.
            return position;
        }

        /**
         * Inflates a fresh row on each call and fills it from the item and its doctor_info. It
         * then starts the avatar load from constant.bigpic plus the picture name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            commentNotifyBean cdl = clist.get(position);
            ViewHolder viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_case_notify, null, false);
            viewHolder.notifycase_item_avatar = (CircleImg) convertView.findViewById(R.id.notifycase_item_avatar);

            viewHolder.notifycase_item_name = (TextView) convertView.findViewById(R.id.notifycase_item_name);
            viewHolder.notifycase_item_content = (TextView) convertView.findViewById(R.id.notifycase_item_content);
            viewHolder.notifycase_item_time = (TextView) convertView.findViewById(R.id.notifycase_item_time);
            viewHolder.notifycase_item_hospital_item = (TextView) convertView.findViewById(R.id.notifycase_item_hospital_item);
            viewHolder.notifycase_item_department = (TextView) convertView.findViewById(R.id.notifycase_item_department);
            viewHolder.notifycase_item_position = (TextView) convertView.findViewById(R.id.notifycase_item_position);

            convertView.setTag(viewHolder);
            String time = cdl.getCtime();
            String content = cdl.getContent();
            // doctor_info is read without a null check, so each item must carry one.
            String doctorname = cdl.getDoctor_info().getName();
            String keshi = cdl.getDoctor_info().getKeshi();
            String zhiwei = cdl.getDoctor_info().getZhicheng();
            viewHolder.notifycase_item_time.setText(time);
            viewHolder.notifycase_item_content.setText(content);
            viewHolder.notifycase_item_name.setText(doctorname);
            String hospital = cdl.getDoctor_info().getHospital();
            // Names longer than 10 characters are cut to their first 8 plus "...", so a
            // 12-character name becomes 11 characters. A name of exactly 10 is shown in full, and
            // a null name goes to the else branch.
            if (hospital != null && hospital.length() > 10) {
                hospital = hospital.substring(0, 8) + "...";
                viewHolder.notifycase_item_hospital_item.setText(hospital);
            } else {
                viewHolder.notifycase_item_hospital_item.setText(cdl.getDoctor_info().getHospital());
            }
            viewHolder.notifycase_item_department.setText(keshi);
            viewHolder.notifycase_item_position.setText(zhiwei);

            //拼接头部图片字段
            x.image().bind(viewHolder.notifycase_item_avatar, constant.bigpic + cdl.getDoctor_info().getPicture(), SystemUtils.getAvatarOptions());


            return convertView;
        }
        /**
         * Holds the row's views and is attached to the row as its tag.
         */
        class ViewHolder{
            private CircleImg notifycase_item_avatar;
            private TextView notifycase_item_name;
            private TextView notifycase_item_time;
            private TextView notifycase_item_hospital_item;
            private TextView notifycase_item_department;
            private TextView notifycase_item_position;
            private TextView notifycase_item_content;
        }

        /**
         * Points both clist and the activity's cnbList at tempList, then asks the ListView to
         * redraw, so clicks and rows stay in step.
         */
        public void updateList(List<commentNotifyBean> tempList) {
            cnbList = tempList;
            this.clist = tempList;
            notifyDataSetChanged();
        }

    }
}
