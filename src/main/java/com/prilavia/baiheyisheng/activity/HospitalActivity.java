/*
 * Lets the user pick a hospital for one province from a server list, using an alphabet side bar to
 * jump through it. The choice is saved either to the user's profile or only as a temporary
 * selection. onCreate reads the "provinceId" and "isMeinfo" extras, hides the free-text row unless
 * isMeinfo is true, and loads the list with a GET to "show_list". Tapping a row either posts its
 * id to "add_info" (when isMeinfo is true) or writes the "_temp" keys locally without any request.
 * Typing a name sends it to "add_hospital_name". Each successful selection finishes both this
 * screen and ProvinceActivity.instance.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.HospitalAndSchoolBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.adapter.HospitalAndSchoolAdapter;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.SideBar;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 选择医院
 *
 */
public class HospitalActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.top_bar)
    private TopBar top_bar;
    @ViewInject(R.id.dialog)
    private TextView dialog;
    @ViewInject(R.id.sidrbar)
    private SideBar sideBar;
    @ViewInject(R.id.meinfo_hospital_lv)
    private ListView listview;
    @ViewInject(R.id.hospital_edit_rl)
    private RelativeLayout hospital_edit_rl;
    @ViewInject(R.id.hospital_edit_et)
    private EditText hospital_edit_et;
    @ViewInject(R.id.hospital_edit_submit)
    private Button hospital_edit_submit;

    private HospitalAndSchoolAdapter adapter;

    String category1_id;
    /**
     * The same list the adapter displays. Click handlers index into it by row position to get the
     * chosen hospital's id and name.
     */
    List<HospitalAndSchoolBean> hlist;

    /**
     * Comes from the "isMeinfo" extra and defaults to false. When true, a tapped hospital is saved
     * through the server. When false, it is only stored locally under the temporary keys.
     */
    boolean isMeinfo;

    @Override
    protected void onStart() {
        super.onStart();
        // Static, so it reflects whether any instance of this screen is between onStart and
        // onStop.
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }

    static boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital);
        ViewInjectUtils.inject(this);

        // initView runs before the adapter is created. This works because it only registers
        // listeners, and the side-bar callback reads adapter only when a letter is touched.
        initView();
        category1_id = getIntent().getStringExtra("provinceId");
        isMeinfo = getIntent().getBooleanExtra("isMeinfo", false);
        // The row for typing a hospital name is shown only when isMeinfo is true, so free-text
        // entry is limited to the profile flow.
        if (!isMeinfo) {
            hospital_edit_rl.setVisibility(View.GONE);
        }

        hlist = new ArrayList<HospitalAndSchoolBean>();
        adapter = new HospitalAndSchoolAdapter(this, hlist);

        listview.setAdapter(adapter);

        event();
        // event only registers the row-click listener. initData then starts the asynchronous load,
        // and the progress dialog stays up until that load finishes.
        initData();

    }

    private void initData() {
        if (HttpUtils.hasActiveNet(this)) {
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("正在加载..请稍等");
            pd.show();
            // Requests the hospital list for the province received in "provinceId", sent as
            // "category1_id".
            RequestParams params = new RequestParams(constant.INTERFACEURL + "show_list");
            params.addBodyParameter("type", "get_hospital");
            params.addBodyParameter("category1_id", category1_id);
            x.http().get(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.d("LONGLONG", result);
                    String state = JsonExplainUtils.josnstate(result);
                    // Only the state "true" replaces the rows. "error" shows the server's message,
                    // "jsonerror" shows a parse-failure toast, and any other state shows a generic
                    // network toast. In each of those cases the previous rows remain.
                    if (state.equals("true")) {
                        hlist.clear();
                        hlist.addAll(JsonExplainUtils.getHospitalList(result));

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

    private void event() {

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In profile mode the choice goes to the server. Otherwise it is written straight
                // to the "hospital_temp" and "hospital_id_temp" keys, which HospitalFriendActivity
                // reads when it resumes.
                if (isMeinfo) {
                    updateDoctorInfo(hlist.get(position).getId(), hlist.get(position).getName());
                } else {
                    LocalUserInfo.getInstance(HospitalActivity.this).setUserInfo("hospital_temp", hlist.get(position).getName());
                    // The id arrives as a string and is stored as an int, so an id that is not
                    // numeric throws NumberFormatException here.
                    LocalUserInfo.getInstance(HospitalActivity.this).setUserInfo("hospital_id_temp", Integer.parseInt(hlist.get(position).getId()));

                    // ProvinceActivity.instance is closed as well, so the user goes back past the
                    // province picker to the screen that opened it.
                    ProvinceActivity.instance.finish();
                    finish();
                }
            }
        });
    }

    private void initView() {
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Uses the first character of the touched letter to find a row position. A result
                // of -1 is treated as no match, and the list keeps its position.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listview.setSelection(position);
                }
            }
        });
        top_bar.setTitle("选择医院");
        top_bar.getTitleleft_back().setOnClickListener(this);
        hospital_edit_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hospital_edit_submit:
                String hospitalname = hospital_edit_et.getText().toString().trim();
                // The name is trimmed, then must be 4 to 20 characters long. For example, a
                // 4-character name such as "北京医院" passes, while a 3-character name gets the
                // warning toast.
                if (hospitalname != null && hospitalname.length() >= 4 && hospitalname.length() <= 20) {
                    updateDoctorInfoByName(hospitalname);
                } else {
                    activitutils.MyToast(this, "医院名称应不小于四个字符且不大于20个字符...", false);
                }
                break;
            case R.id.bar_back_btn:
                finish();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes only this screen and leaves ProvinceActivity open, unlike a successful pick.
        finish();
    }

    /**
     * 用户选择医院
     *
     * @param hospitalId
     */
    private void updateDoctorInfo(final String hospitalId, final String hospitalName) {

        if (HttpUtils.hasActiveNet(this)) {
            // The current user's stored id is sent as "uid" with the chosen hospital id.
            int uid = LocalUserInfo.getInstance(this).getUserInfoInt("id");
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("正在加载..请稍等");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "add_info");
            params.addBodyParameter("uid", uid + "");
            params.addBodyParameter("hospital_id", hospitalId + "");
            // This request is a POST, while the list and by-name requests use GET.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("LONGLONG", result);
                    String state = JsonExplainUtils.josnstate(result);
                    // Success here is signalled by "ok", not by the "true" the list request checks
                    // for.
                    if (state.equals("ok")) {
                        activitutils.MyToast(HospitalActivity.this, "选择医院成功...", false);
                        // The permanent "hospital" and "hospital_id" keys are written only after
                        // the server confirms, so a failed request leaves the stored profile
                        // unchanged.
                        LocalUserInfo.getInstance(HospitalActivity.this).setUserInfo("hospital", hospitalName);
                        LocalUserInfo.getInstance(HospitalActivity.this).setUserInfo("hospital_id", Integer.parseInt(hospitalId));
                        ProvinceActivity.instance.finish();
                        finish();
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
                public void onCancelled(Callback.CancelledException cex) {
                    activitutils.MyToast(x.app(), "取消加载数据", false);
                }

                @Override
                public void onFinished() {
                    // Dismisses the progress dialog after success, error or cancellation alike.
                    pd.dismiss();
                }
            });
        } else {
            activitutils.MyToast(this, "当前网络不可用...", false);
        }

    }

    /**
     * 用户根据名字选择医院
     *
     * @param hospitalname
     */
    private void updateDoctorInfoByName(final String hospitalname) {

        if (HttpUtils.hasActiveNet(this)) {
            int uid = LocalUserInfo.getInstance(this).getUserInfoInt("id");
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("正在加载..请稍等");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "add_hospital_name");
            params.addBodyParameter("uid", uid + "");
            // The trimmed name that passed the length check is sent as typed. No id from the
            // server list is involved.
            params.addBodyParameter("hospital_name", hospitalname);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("LONGLONG", result);
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("ok")) {
                        LocalUserInfo.getInstance(HospitalActivity.this).setUserInfo("hospital", hospitalname);
                        // A typed hospital has no list id, so hospital_id is stored as 0.
                        // HospitalFriendActivity sends no friend request while its hospital id is
                        // 0.
                        LocalUserInfo.getInstance(HospitalActivity.this).setUserInfo("hospital_id", 0);
                        activitutils.MyToast(HospitalActivity.this, "选择医院成功...", false);
                        ProvinceActivity.instance.finish();
                        finish();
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
