/*
 * Shows the doctors who share the user's hospital and department, and lets the user switch the
 * hospital being browsed. Each time the screen resumes, initData reads the "_temp" hospital and
 * department keys. If a temp name is missing, it falls back to the profile keys and copies them
 * into the temp keys. It then queries "hospital_friend" only when the hospital id is not 0. The
 * hospital row opens SelectHospitalActivity with isMeinfo false, and tapping a doctor opens
 * CommentDoctorInfoActivity with that doctor's phone as "hxid".
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.adapter.tongxiaoOrtongyuanAdapter;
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
 * 同院好友
 *
 */
public class HospitalFriendActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.top_bar)
    private TopBar topBar;

    @ViewInject(R.id.hospitalfriend_hospitalname_tv)
    private TextView hospitalfriend_hospitalname_tv;
    @ViewInject(R.id.hospitalfriend_noFriend_rl)
    private RelativeLayout hospitalfriend_noFriend_rl;
    @ViewInject(R.id.hospitalfriend_hashospital_rl)
    private RelativeLayout hospitalfriend_hashospital_rl;
    @ViewInject(R.id.hospitalfriend_keshi_tv)
    private TextView hospitalfriend_keshi_tv;
    @ViewInject(R.id.hospitalfriend_lv)
    private ListView hospitalfriend_lv;

    String hospital, keshi;
    /**
     * Ids sent to the server. A hospital_id of 0 stops the friend query.
     */
    int hospital_id, keshi_id;

    List<DoctorBean> dlist;
    tongxiaoOrtongyuanAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitalfriend);
        ViewInjectUtils.inject(this);

        // Event builds the list and adapter once. The data itself loads in onResume, which runs
        // after onCreate and again each time the user returns from the hospital picker.
        Event();
    }

    @Override
    protected void onResume() {
        super.onResume();

        initData();

    }

    private void Event() {
        dlist = new ArrayList<DoctorBean>();
        adapter = new tongxiaoOrtongyuanAdapter(this, dlist);
        hospitalfriend_lv.setAdapter(adapter);

        topBar.setTitle("同院好友");
        topBar.getTitleleft_back().setOnClickListener(this);
        hospitalfriend_hashospital_rl.setOnClickListener(this);
        hospitalfriend_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bd = new Bundle();
                // The doctor's phone is passed under the key "hxid", which is the identifier the
                // next screen expects.
                bd.putString("hxid", dlist.get(position).getPhone());
                activitutils.changeview(HospitalFriendActivity.this,
                        CommentDoctorInfoActivity.class, bd);
            }
        });
    }

    private void initData() {

        hospital = LocalUserInfo.getInstance(this).getUserInfo("hospital_temp");
        keshi = LocalUserInfo.getInstance(this).getUserInfo("keshi_temp");
        hospital_id = LocalUserInfo.getInstance(this).getUserInfoInt("hospital_id_temp");
        keshi_id = LocalUserInfo.getInstance(this).getUserInfoInt("keshi_id_temp");

        // A null temp name means no temporary choice has been made yet. The user's profile
        // hospital is then copied into the temp keys, so later visits start from it. When a temp
        // name exists, the temp id read above is used as it is.
        if (hospital != null) {
            hospitalfriend_hospitalname_tv.setText(hospital);
        } else {
            hospital = LocalUserInfo.getInstance(this).getUserInfo("hospital");
            hospital_id = LocalUserInfo.getInstance(this).getUserInfoInt("hospital_id");
            LocalUserInfo.getInstance(this).setUserInfo("hospital_temp", hospital);
            LocalUserInfo.getInstance(this).setUserInfo("hospital_id_temp", hospital_id);
            hospitalfriend_hospitalname_tv.setText(hospital);
        }

        // The department follows the same rule independently, so a temp hospital can be paired
        // with the profile department.
        if (keshi != null) {
            hospitalfriend_keshi_tv.setText(keshi);
        } else {
            keshi = LocalUserInfo.getInstance(this).getUserInfo("keshi");
            keshi_id = LocalUserInfo.getInstance(this).getUserInfoInt("keshi_id");
            LocalUserInfo.getInstance(this).setUserInfo("keshi_temp", keshi);
            LocalUserInfo.getInstance(this).setUserInfo("keshi_id_temp", keshi_id);

            hospitalfriend_keshi_tv.setText(keshi);
        }

        // An id of 0 (for example, a hospital typed by name in HospitalActivity) sends no request,
        // and the list and empty panel keep their current state.
        if (hospital_id != 0) {
            getDoctorInfos();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hospitalfriend_hashospital_rl:
                Bundle b = new Bundle();
                b.putBoolean("isHospital", true);
                b.putBoolean("isMeinfo", false);// 是否是在我的界面
                activitutils.changeview(this, SelectHospitalActivity.class, b);
                break;
            case R.id.bar_back_btn:
                finish();
                break;
        }
    }


    /**
     * 获取同院好友
     */
    public void getDoctorInfos() {

        if (HttpUtils.hasActiveNet(this)) {
            int uid = LocalUserInfo.getInstance(this).getUserInfoInt("id");
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("正在加载..请稍等");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "hospital_friend");
            params.addBodyParameter("uid", uid + "");
            params.addBodyParameter("hospital_id", hospital_id + "");
            // Both ids go as text. A keshi_id of 0 is still sent, because only hospital_id decides
            // whether the query runs.
            params.addBodyParameter("keshi_id", keshi_id + "");

            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String state = JsonExplainUtils.josnstate(result);
                    // On "true" the list replaces the empty panel and is refilled in place,
                    // keeping the adapter's list instance.
                    if (state.equals("true")) {
                        hospitalfriend_noFriend_rl.setVisibility(View.GONE);
                        hospitalfriend_lv.setVisibility(View.VISIBLE);

                        dlist.clear();
                        dlist.addAll(JsonExplainUtils.getListDoctorInfos(result));
                        adapter.notifyDataSetChanged();
                    } else if (state.equals("error")) {
                        // On "error" the empty panel is shown, the server message is toasted, and
                        // the old rows are cleared so no previous hospital's doctors remain.
                        hospitalfriend_noFriend_rl.setVisibility(View.VISIBLE);
                        hospitalfriend_lv.setVisibility(View.GONE);

                        String msg = JsonExplainUtils.JsonErrorMsg(result);
                        activitutils.MyToast(x.app(), msg, false);
                        dlist.clear();
                        adapter.notifyDataSetChanged();//刷新listview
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
                public void onCancelled(Callback.CancelledException cex) {
                    activitutils.MyToast(x.app(), "取消加载数据", false);
                }


                @Override
                public void onFinished() {
                    // Runs on every outcome, so the progress dialog never stays open.
                    pd.dismiss();
                }
            });
        } else {
            activitutils.MyToast(this, "当前网络不可用...", false);
        }
    }
}
