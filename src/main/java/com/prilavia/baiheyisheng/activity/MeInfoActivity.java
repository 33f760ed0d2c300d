/*
 * Shows and edits a doctor's profile: on every resume it fetches the profile for the uid passed in
 * the launching intent, then fills the name field, school, hospital, keshi and zhicheng rows, the
 * portrait and the certification badge, and keeps the parsed DoctorBean for the click handlers.
 * Row clicks open picker activities unless the certification value is 2, which locks editing. A
 * hospital must be set before keshi, and both before zhicheng. The portrait picker answers through
 * onActivityResult with request code 10. Leaving by the back key or the top bar's back button goes
 * through saveName, which uploads a changed name and returns isRefresh to the caller.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.CommonUtils;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.views.CircleImg;
import com.prilavia.baiheyisheng.widget.TopBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 个人资料
 */
public class MeInfoActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.top_bar)
    private TopBar topBar;
    @ViewInject(R.id.meinfo_school_rl)
    private RelativeLayout meinfo_school_rl;
    @ViewInject(R.id.meinfo_hosptial_rl)
    private RelativeLayout meinfo_hosptial_rl;
    @ViewInject(R.id.meinfo_keshi_rl)
    private RelativeLayout meinfo_keshi_rl;
    @ViewInject(R.id.meinfo_portrait_rl)
    private RelativeLayout meinfo_portrait_rl;
    @ViewInject(R.id.meinfo_zhicheng_rl)
    private RelativeLayout meinfo_zhicheng_rl;
    @ViewInject(R.id.meinfo_name_rl)
    private RelativeLayout meinfo_name_rl;
    @ViewInject(R.id.meinfo_renzheng_rl)
    private RelativeLayout meinfo_renzheng_rl;
    @ViewInject(R.id.meinfo_name_et)
    private EditText meinfo_name_et;
    @ViewInject(R.id.meinfo_school_et)
    private TextView meinfo_school_et;
    @ViewInject(R.id.meinfo_hosptial_et)
    private TextView meinfo_hosptial_et;
    @ViewInject(R.id.meinfo_keshi_et)
    private TextView meinfo_keshi_et;
    @ViewInject(R.id.meinfo_zhicheng_et)
    private TextView meinfo_zhicheng_et;
    @ViewInject(R.id.meinfo_renzheng_et)
    private ImageView meinfo_renzheng_et;
    @ViewInject(R.id.meinfo_img_portrait)
    private CircleImg meinfo_img_portrait;
    @ViewInject(R.id.meinfo_prompt_point)
    private ImageView meinfo_prompt_point;
    @ViewInject(R.id.meinfo_name_point)
    private ImageView meinfo_name_point;
    @ViewInject(R.id.meinfo_school_point)
    private ImageView meinfo_school_point;
    @ViewInject(R.id.meinfo_hosptial_point)
    private ImageView meinfo_hosptial_point;
    @ViewInject(R.id.meinfo_keshi_point)
    private ImageView meinfo_keshi_point;
    @ViewInject(R.id.meinfo_zhicheng_point)
    private ImageView meinfo_zhicheng_point;
    @ViewInject(R.id.meinfo_renzheng_point)
    private ImageView meinfo_renzheng_point;
    /**
     * Doctor id read from the launching intent's "uid" extra, 0 when absent; it is the query key
     * for the profile fetch and is forwarded to the photo picker and the name upload.
     */
    private int uid;

    /**
     * Avatar loading options, fetched once in onCreate and used for each portrait bind after a
     * profile load.
     */
    private ImageOptions imageAvatarOptions;
    /**
     * Set once the user opens an editor or changes the name or portrait; returned to the caller as
     * the "isRefresh" extra and never reset to false in this screen.
     */
    boolean isRefresh = false;
    /**
     * Last successfully parsed profile; click handlers read its is_approved, hospital id and keshi
     * id, so it stays null until the first load succeeds.
     */
    DoctorBean doctorBean_temp;
    /**
     * Copy of the profile's certification value, handed to the certification screen; it stays 0
     * until a load succeeds.
     */
    int is_approved = 0;
    /**
     * Name as last returned by the server, the baseline against which saveName and the reload
     * decide whether the typed name changed.
     */
    String updateName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meinfo);
        // Injection must run before initView, which dereferences the injected views.
        ViewInjectUtils.inject(this);
        imageAvatarOptions = SystemUtils.getAvatarOptions();
        uid = getIntent().getIntExtra("uid", 0);
        initView();
    }


    /**
     * 刷新个人信息数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not just in onCreate, makes values chosen in the picker
        // screens appear when the user comes back.
        getDoctorInfo(uid);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is taken over and consumed; repeated events from a held key
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            saveName();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        topBar.setTitle("个人资料");
        topBar.getTitleleft_back().setOnClickListener(this);
        meinfo_school_rl.setOnClickListener(this);
        meinfo_portrait_rl.setOnClickListener(this);
        meinfo_renzheng_rl.setOnClickListener(this);
        meinfo_zhicheng_rl.setOnClickListener(this);
        meinfo_keshi_rl.setOnClickListener(this);
        meinfo_hosptial_rl.setOnClickListener(this);
        meinfo_name_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // doctorBean_temp is assigned only when getDoctorInfo gets a "true" state. Every branch
        // except certification and back reads it, so until then those rows do nothing.
        if (doctorBean_temp == null && v.getId() != R.id.meinfo_renzheng_rl && v.getId() != R.id.bar_back_btn) {
            return;
        }
        switch (v.getId()) {
            case R.id.meinfo_portrait_rl://个人头像
                // A value of 2 locks the profile fields against editing.
                if (doctorBean_temp.getIs_approved() == 2) {
                    activitutils.MyToast(this, "如修改个人资料请联系示例助手", false);
                    return;
                }
                // what=1 and cropping on are forwarded to the picker, whose answer arrives under
                // request code 10.
                callCameraOrGallery(1, true);
                isRefresh = true;
                break;

            // The name is typed straight into the text field, so this row only warns when locked;
            // the load makes the field itself unfocusable when the value is 2.
            case R.id.meinfo_name_rl://真实姓名
                if (doctorBean_temp.getIs_approved() == 2) {
                    activitutils.MyToast(this, "如修改个人资料请联系示例助手", false);
                }
                break;

            case R.id.meinfo_school_rl://毕业院校
            {
                if (doctorBean_temp.getIs_approved() == 2) {
                    activitutils.MyToast(this, "如修改个人资料请联系示例助手", false);
                } else {
                    Bundle b = new Bundle();
                    b.putBoolean("isHospital", false);
                    b.putBoolean("isMeinfo", true);
                    activitutils.changeview(this, SelectSchoolActivity.class, b);
                    isRefresh = true;
                }

            }
            break;
            case R.id.meinfo_hosptial_rl://医院
                if (doctorBean_temp.getIs_approved() == 2) {
                    activitutils.MyToast(this, "如修改个人资料请联系示例助手", false);
                } else {
                    Bundle b = new Bundle();
                    b.putBoolean("isHospital", true);
                    b.putBoolean("isMeinfo", true);
                    activitutils.changeview(this, ProvinceActivity.class, b);
                }
                isRefresh = true;
                break;
            case R.id.meinfo_keshi_rl://科室
                if (doctorBean_temp.getIs_approved() == 2) {
                    activitutils.MyToast(this, "如修改个人资料请联系示例助手", false);
                } else if (doctorBean_temp.getHospital_id() != 0) {
                    Bundle keshiBundle = new Bundle();
                    keshiBundle.putBoolean("isMeinfo", true);
                    activitutils.changeview(this, DepartmentActivity.class,
                            keshiBundle);
                    isRefresh = true;
                } else {
                    activitutils.MyToast(this, "请先选择医院...", false);
                }

                break;
            case R.id.meinfo_zhicheng_rl://职称
                // Checks run in order, so the first missing prerequisite is the one reported: with
                // hospital id 5 and keshi id 0, the keshi toast shows.
                if (doctorBean_temp.getIs_approved() == 2) {
                    activitutils.MyToast(this, "如修改个人资料请联系示例助手", false);
                } else if (doctorBean_temp.getHospital_id() == 0) {//判断是否已选择医院
                    activitutils.MyToast(this, "请先选择医院...", false);
                } else if (doctorBean_temp.getKeshi_id() == 0) {
                    activitutils.MyToast(this, "请先选择科室...", false);

                } else {
                    activitutils.changeview(this, PositionActivty.class, null);
                    isRefresh = true;
                }
                break;
            case R.id.meinfo_renzheng_rl://个人认证
                // Certification opens whatever the lock state, passing the stored is_approved (0
                // before any load); its result comes back under request code 2, which
                // onActivityResult leaves to the superclass, and the change shows after the next
                // onResume reload.
                Intent renzhengIntent = new Intent(this, DoctorAuthActivity.class);
                renzhengIntent.putExtra("is_approved", is_approved);
                startActivityForResult(renzhengIntent, 2);
                isRefresh = true;
                break;
            case R.id.bar_back_btn:
                // The top bar back button and the hardware back key share saveName, so both paths
                // apply the same name check.
                saveName();
                break;
        }
    }

    /**
     * 保存真实姓名
     */
    private void saveName() {
        // Without a network the screen closes with no result set, so the caller gets the default
        // canceled result and no isRefresh flag.
        if (HttpUtils.hasActiveNet(this)) {
            String name = meinfo_name_et.getText().toString();
            if (name != null && name.length() > 0) {
                // Only a name that differs from the last loaded one is stored locally and
                // uploaded: loaded "A" and typed "A" skips the upload but still returns RESULT_OK
                // with the current isRefresh.
                if (!name.equals(updateName)) {
                    LocalUserInfo.getInstance(this).setUserInfo("name", name);
                    // Only the uid and name carry values; the remaining arguments are null or 0.
                    HttpUtils.addDoctorInfo(this, uid, name, null, null, 0, 0, 0);
                    isRefresh = true;
                }
                Intent intent = new Intent();
                intent.putExtra("isRefresh", isRefresh);
                // The caller reads "isRefresh" to learn whether anything on this screen was touched.
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // An empty name never closes the screen directly; the dialog decides.
                ShowDialogstate();
            }

        } else {
            finish();
        }
    }

    /**
     * 开启图像选择
     */

    private void callCameraOrGallery(int what, boolean isCROP) {
        // Request code 10 is what onActivityResult matches to read the picked photo path.
        Intent in = new Intent(MeInfoActivity.this, SelectPicPopupWindow_Upload.class);
        in.putExtra("isCROP", isCROP);
        in.putExtra("uid", uid);
        in.putExtra("what", what);
        startActivityForResult(in, 10);
    }

    /**
     * 获取医生信息
     */
    public void getDoctorInfo(int uid) {
        if (HttpUtils.hasActiveNet(this)) {
            // Back cannot dismiss the dialog, so the screen stays blocked until onFinished, which
            // xUtils calls after success, error or cancel alike.
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("正在加载..请稍等");
            pd.setCancelable(false);// 设置是否可以通过点击Back键取消
            pd.show();

            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_doctor_info");
            params.addQueryStringParameter("uid", "" + uid);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The state string picks the branch: "true" fills the screen, "error" shows
                    // the server message, "jsonerror" a parse failure toast, anything else a
                    // network toast.
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true")) {
                        DoctorBean doctorbean = JsonExplainUtils.getDoctorInfo(result);
                        doctorBean_temp = doctorbean;
                        // A name typed since the last load is kept: it is saved only on leaving.
                        boolean nameEdited = !meinfo_name_et.getText().toString().equals(updateName);
                        // nameEdited has to be computed before this line replaces the baseline, or
                        // it would compare against the new server name. Example: loaded "A", user
                        // typed "B", server again says "A": the field differs from "A", so "B"
                        // stays.
                        updateName = doctorbean.getName();
                        if (doctorbean.getPicture() != null) {
                            // The picture "icon_man.png" shows the prompt dot; any other picture
                            // hides it.
                            if (doctorbean.getPicture().equals("icon_man.png")) {
                                meinfo_prompt_point.setVisibility(View.VISIBLE);
                            } else {
                                meinfo_prompt_point.setVisibility(View.INVISIBLE);
                            }
                            x.image().bind(meinfo_img_portrait, constant.bigpic + doctorbean.getPicture(), imageAvatarOptions);
                        }

                        meinfo_school_et.setText(doctorbean.getSchool());

                        // Hint dots are only hidden here, never shown again; the name dot needs a
                        // non-empty name, while the other dots only need a non-null value.
                        if (doctorbean.getName() != null && doctorbean.getName().length() > 0) {
                            meinfo_name_point.setVisibility(View.INVISIBLE);
                        }

                        if (!nameEdited) {
                            meinfo_name_et.setText(doctorbean.getName());
                        }

                        if (doctorbean.getHospital() != null) {
                            meinfo_hosptial_point.setVisibility(View.INVISIBLE);
                        }
                        if (doctorbean.getKeshi() != null) {
                            meinfo_keshi_point.setVisibility(View.INVISIBLE);
                        }
                        if (doctorbean.getZhicheng() != null) {
                            meinfo_zhicheng_point.setVisibility(View.INVISIBLE);
                        }
                        if (doctorbean.getSchool() != null) {
                            meinfo_school_point.setVisibility(View.INVISIBLE);
                        }

                        meinfo_hosptial_et.setText(doctorbean.getHospital());
                        meinfo_keshi_et.setText(doctorbean.getKeshi());
                        meinfo_zhicheng_et.setText(doctorbean.getZhicheng());
                        // Kept in its own field so the certification row can pass it on even when
                        // read there without touching doctorBean_temp.
                        is_approved = doctorbean.getIs_approved();
                        if (doctorbean.getIs_approved() == 1) {
                            meinfo_renzheng_et.setImageResource(R.mipmap.me_tobe_certified);
                        } else if (doctorbean.getIs_approved() == 2) {
                            meinfo_renzheng_point.setVisibility(View.INVISIBLE);
                            // An unfocusable field blocks typing for a locked profile; nothing in
                            // this screen makes it focusable again.
                            meinfo_name_et.setFocusable(false);
                            meinfo_renzheng_et.setImageResource(R.mipmap.me_certification);
                        } else {
                            meinfo_renzheng_et.setImageResource(R.mipmap.me_unauthorized);
                        }

                        // The full raw response is handed to saveMyInfo after the views are
                        // filled.
                        CommonUtils.saveMyInfo(result, MeInfoActivity.this);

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
                    // The exception's own message is shown as is; the progress dialog is still
                    // dismissed in onFinished.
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
     * 接收照片路径回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10, the portrait picker, is handled; other codes, including 2 from
        // certification, go only to the superclass.
        if (requestCode == 10) {
            try {
                // A null intent or absent "photoUrl" throws inside the try and is caught, leaving
                // the old portrait in place; an empty path shows a failure toast instead.
                String photo = data.getStringExtra("photoUrl");
                if (photo.length() == 0) {
                    Toast.makeText(MeInfoActivity.this, "选择图片失败", Toast.LENGTH_LONG).show();
                    return;
                }
                // The picked path is shown at once with the same base URL as loaded pictures,
                // ahead of the next resume reload.
                x.image().bind(meinfo_img_portrait, constant.bigpic + photo, SystemUtils.getAvatarOptions());
                isRefresh = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 对话框
     */
    private void ShowDialogstate() {

        // One listener serves both buttons: only the negative "确认返回" finishes with RESULT_OK and
        // isRefresh, while the positive button just lets the dialog close so the user can fill in
        // the name.
        DialogInterface.OnClickListener dialgOnclicListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Intent intent = new Intent();
                        intent.putExtra("isRefresh", isRefresh);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;

                    default:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("示例医生");
        builder.setMessage("真实姓名为空，是否确认返回。");
        builder.setPositiveButton("继续完善", dialgOnclicListener);

        builder.setNegativeButton("确认返回", dialgOnclicListener);
        builder.create().show();
    }
}
