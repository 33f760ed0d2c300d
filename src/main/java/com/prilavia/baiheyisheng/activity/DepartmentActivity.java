/*
 * Lets the user pick a hospital department from a two-level list loaded from the server, then uses
 * the choice in one of three ways chosen by intent extras. initData fetches departments for
 * category1_id; 0 gives the top level. Tapping a top-level entry reloads the list one level down,
 * and back returns to the top level. Tapping a lower entry does one of three things. It saves the
 * department to the server and local store (isMeinfo), stores it as a temporary local choice, or
 * appends it to a tag list returned as a result (isTag). dlist is shared with the adapter, so each
 * fetch refills it in place.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prilavia.baiheyisheng.Bean.DepartmentBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TagView.TagBaseAdapter;
import com.prilavia.baiheyisheng.widget.TagView.TagCloudLayout;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DepartmentActivity extends BaseActivity {

    @Bind(R.id.top_bar)
    TopBar topBar;
    @Bind(R.id.deparment_type_tag)
    TagCloudLayout deparmentTypeTag;
    @Bind(R.id.meinfo_department_lv)
    ListView meinfoDepartmentLv;
    @Bind(R.id.deparment_type_rl)
    RelativeLayout deparment_type_rl;

    /**
     * Same list object the adapter reads; it is only ever cleared and refilled, never replaced, so
     * notifyDataSetChanged shows new data.
     */
    List<DepartmentBean> dlist;
    /**
     * Holds the tags passed in under "tagList", or stays an empty list. It is returned under
     * "keshi_tags" in tag mode.
     */
    List<String> tagList;
    DepartmentAdapter adapter;
    TagBaseAdapter tagAdapter;

    boolean isMeinfo;
    boolean isTag;
    /**
     * Parent category for the next fetch: 0 asks for the top level, and a tapped top-level entry's
     * id asks for its children.
     */
    int category1_id = 0;
    /**
     * True while the top level is showing; back then leaves the screen instead of going up a
     * level.
     */
    boolean isFirst = true;

    /**
     * Order matters: the extras must be read before event(), which decides from tagList whether to
     * show the tag cloud. event() must also create the adapter before initData, because the fetch
     * callback notifies it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department);
        ButterKnife.bind(this);
        ViewInjectUtils.inject(this);
        initView();
        dlist = new ArrayList<>();
        tagList = new ArrayList<>();
        isMeinfo = getIntent().getBooleanExtra("isMeinfo", false);
        isTag = getIntent().getBooleanExtra("isTag", false);
        if (getIntent().getStringArrayListExtra("tagList") != null) {
            tagList = getIntent().getStringArrayListExtra("tagList");
        }
        event();
        initData();
    }

    private void event() {
        // The tag cloud is only shown when tags were passed in; with an empty list both views keep
        // their layout visibility.
        if (tagList.size() > 0) {
            deparment_type_rl.setVisibility(View.VISIBLE);
            deparmentTypeTag.setVisibility(View.VISIBLE);
            tagAdapter = new TagBaseAdapter(DepartmentActivity.this, tagList);
            deparmentTypeTag.setAdapter(tagAdapter, false);
            deparmentTypeTag.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
                @Override
                public void itemClick(int position) {
                    Log.d("LONGLONG", tagList.size() + "    " + position);
                    // Removing is refused when one tag is left, so the list never becomes empty
                    // here. For example, with 3 tags, tapping position 1 leaves 2. With 1 tag, it
                    // shows the toast instead.
                    if (tagAdapter.getCount() > 1) {
                        tagList.remove(position);
                        tagAdapter.notifyDataSetChanged();
                    } else {
                        activitutils.MyToast(DepartmentActivity.this, "必须保留一个", false);
                    }
                }
            });
        }

        adapter = new DepartmentAdapter(dlist, DepartmentActivity.this);
        meinfoDepartmentLv.setAdapter(adapter);
        meinfoDepartmentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A parent_id of 0 marks a top-level entry, which is drilled into rather than
                // chosen. The fetch is asynchronous, so setting isFirst after initData still takes
                // effect before the new list arrives.
                if (dlist.get(position).getParent_id() == 0) {
                    category1_id = dlist.get(position).getId();
                    initData();
                    isFirst = false;
                } else if (isMeinfo) {
                    updateDoctorInfo(dlist.get(position).getId(), dlist.get(position).getName());
                } else if (!isTag) {
                    //传入科室
                    LocalUserInfo.getInstance(DepartmentActivity.this).setUserInfo("keshi_temp", dlist.get(position).getName());
                    LocalUserInfo.getInstance(DepartmentActivity.this).setUserInfo("keshi_id_temp", dlist.get(position).getId());
                    finish();
                } else {
                    // The cast works because tagList is always an ArrayList, either built in
                    // onCreate or taken from the intent extra.
                    tagList.add(dlist.get(position).getName());
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("keshi_tags", (ArrayList<String>) tagList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Without a network it only shows a toast and leaves the current list untouched. Otherwise it
     * shows a progress dialog, and onFinished closes it after success, error or cancel alike.
     */
    private void initData() {
        if (HttpUtils.hasActiveNet(this)) {
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("正在加载..请稍等");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "show_list");
            params.addBodyParameter("type", "get_keshi");
            params.addBodyParameter("category1_id", category1_id + "");

            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("LONGLONG", result);
                    String state = JsonExplainUtils.josnstate(result);
                    // The state string drives four outcomes. Only "true" replaces the list, and
                    // every other outcome keeps the old entries and shows a toast.
                    if (state.equals("true")) {
                        //正确
                        dlist.clear();
                        dlist.addAll(JsonExplainUtils.getDepartmentList(result));
                        adapter.notifyDataSetChanged();
                    } else if (state.equals("error")) {
                        //失败
                        String msg = JsonExplainUtils.JsonErrorMsg(result);
                        activitutils.MyToast(x.app(), msg, false);
                    } else if (state.equals("jsonerror")) {
                        //json解析失败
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
                public void onCancelled(Callback.CancelledException cex) {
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
     * The title bar's back button repeats onBackPressed, so the two back paths behave the same.
     */
    private void initView() {
        topBar.setTitle("选择科室");
        topBar.getTitleleft_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the top level the screen closes; in tag mode it first returns the current,
                // possibly edited, tag list. Below the top level it resets to category 0 and
                // reloads instead of closing.
                if (isFirst) {
                    if (isTag) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("keshi_tags", (ArrayList<String>) tagList);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        finish();
                    }
                } else {
                    category1_id = 0;
                    isFirst = true;
                    initData();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isFirst) {
            if (isTag) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("keshi_tags", (ArrayList<String>) tagList);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        } else {
            category1_id = 0;
            isFirst = true;
            initData();
        }
    }

    /**
     * Displays each department's name; getItemId returns the position, not the department id.
     */
    class DepartmentAdapter extends BaseAdapter {

        List<DepartmentBean> departmentList;
        private LayoutInflater layoutInflater;

        public DepartmentAdapter(List<DepartmentBean> departmentList, Context mContext) {
            this.departmentList = departmentList;
            layoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return departmentList.size();
        }

        @Override
        public Object getItem(int position) {
            return departmentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, without reusing convertView.
            View view = layoutInflater.inflate(R.layout.item_position, null);
            TextView item_position_tv = (TextView) view.findViewById(R.id.item_position_tv);
            DepartmentBean db = departmentList.get(position);
            String keshi = db.getName();
            item_position_tv.setText(keshi);
            return view;
        }
    }



    /**
     * Requires a user id already stored locally under "id" and sends it with the chosen department
     * id. On an "ok" state the name and id are also saved locally, and the screen closes. Any
     * other outcome keeps the screen open after a toast.
     */
    private void updateDoctorInfo(final int DepartmentId, final String DepartmentName) {
        if (HttpUtils.hasActiveNet(this)) {
            int uid = LocalUserInfo.getInstance(this).getUserInfoInt("id");
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("正在加载..请稍等");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "add_info");
            params.addBodyParameter("uid", uid + "");
            params.addBodyParameter("keshi_id", DepartmentId+"");

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String state = JsonExplainUtils.josnstate(result);
                    // This reply counts success as "ok", while the list fetch in initData counts
                    // success as "true".
                    if (state.equals("ok")) {
                        //更新成功
                        activitutils.MyToast(DepartmentActivity.this, "选择科室成功...", false);
                        LocalUserInfo.getInstance(DepartmentActivity.this).setUserInfo("keshi", DepartmentName);
                        LocalUserInfo.getInstance(DepartmentActivity.this).setUserInfo("keshi_id", DepartmentId);
                        finish();
                    } else if (state.equals("error")) {
                        //失败
                        String msg = JsonExplainUtils.JsonErrorMsg(result);
                        activitutils.MyToast(x.app(), msg, false);
                    } else if (state.equals("jsonerror")) {
                        //json解析失败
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
                public void onCancelled(Callback.CancelledException cex) {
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


}
