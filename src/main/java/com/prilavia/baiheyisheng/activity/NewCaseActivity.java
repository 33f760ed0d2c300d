/*
 * Lets the user compose and post a case: two text fields, a horizontal list of photos, tags picked
 * in DepartmentActivity, a share-or-help choice and a switch that asks for promotion. onCreate
 * binds the views, then initView and event wire up the listeners, restore any saved draft through
 * LocalUserInfo, and fetch the current credits from the get_doctor_info endpoint. On submit, the
 * inputs are checked and sendCase uploads everything as a multipart POST to add_case. On success
 * the photo files are deleted, the draft is cleared and a dialog closes the screen with RESULT_OK.
 * Leaving through either back path saves the inputs as a draft instead.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.Bean.CaseBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.adapter.HorizontalAddAdapter;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.CommonUtils;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.widget.HorizontalListView;
import com.prilavia.baiheyisheng.widget.SendCaseSuccessDialog;
import com.prilavia.baiheyisheng.widget.TagView.TagBaseAdapter;
import com.prilavia.baiheyisheng.widget.TagView.TagCloudLayout;
import com.prilavia.baiheyisheng.widget.TopBar;
import com.prilavia.baiheyisheng.widget.WhatScoreDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A single onClick switch serves every clickable view registered with this as its listener, and it
 * tells them apart by view id.
 */
public class NewCaseActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.top_bar)
    TopBar topBar;
    @Bind(R.id.case_new_hlistview)
    HorizontalListView caseNewHlistview;
    @Bind(R.id.newcase_zhusu_et)
    EditText newcaseZhusuEt;
    @Bind(R.id.newcase_zhenduan_et)
    EditText newcaseZhenduanEt;
    @Bind(R.id.newcase_type_tag)
    TagCloudLayout newcaseTypeTag;
    @Bind(R.id.newcase_type_hint)
    TextView newcaseTypeHint;
    @Bind(R.id.newcase_leixing_share_btn)
    Button newcaseLeixingShareBtn;
    @Bind(R.id.newcase_leixing_help_btn)
    Button newcaseLeixingHelpBtn;
    @Bind(R.id.newcase_isTuiguang)
    TextView newcaseIsTuiguang;
    @Bind(R.id.newcase_jifenshow)
    TextView newcaseJifenshow;
    @Bind(R.id.newcase_isjifen_switch)
    Switch newcaseIsjifenSwitch;
    @Bind(R.id.newcase_submit)
    Button newcaseSubmit;
    @Bind(R.id.newcase_type_rl)
    RelativeLayout newcase_type_rl;
    @Bind(R.id.newcase_whatjifen)
    TextView newcase_whatjifen;

    /**
     * Built over imagesList, and its getPathList supplies the file paths used both for the upload
     * and for the saved draft.
     */
    HorizontalAddAdapter adapter;
    List<PhotoInfo> imagesList;
    List<String> imagesPathList;
    TagBaseAdapter tagBaseAdapter;
    /**
     * Shared with tagBaseAdapter. It is only cleared and refilled in place, never replaced, so the
     * adapter keeps showing the current tags.
     */
    List<String> tagList;

    private WhatScoreDialog whatScoreDialog;
    private ProgressDialog pd;

    private SendCaseSuccessDialog sendCaseSuccessDialog;

    /**
     * Filled in event from the stored "id" and sent as the uid body parameter of add_case.
     */
    int uid;

    /**
     * 0 means the share button is selected, 1 means help; set by the two type buttons and the draft.
     */
    int is_help = 0;
    /**
     * Mirrors the promotion switch, 1 when checked and 0 otherwise. It changes only through the
     * switch listener set up in event.
     */
    int is_spread = 0;

    /**
     * Cached once in event from the stored "credits". Submit compares it against 500 before it
     * allows promotion.
     */
    int credits = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcase);
        // Binding has to come before initView and event, because both dereference the bound view
        // fields.
        ButterKnife.bind(this);
        initView();
        event();

    }


    private void event() {
        // Both values are read once here. The credits number shown later by getDoctorInfo does not
        // update this field.
        uid = LocalUserInfo.getInstance(this).getUserInfoInt("id");
        credits = LocalUserInfo.getInstance(this).getUserInfoInt("credits");
        sendCaseSuccessDialog = new SendCaseSuccessDialog(this);
        whatScoreDialog = new WhatScoreDialog(this);
        imagesList = new ArrayList<>();
        tagList = new ArrayList<>();
        // The adapter wraps the imagesList object itself, so the photos that loadTempCase appends
        // become visible after its notifyDataSetChanged.
        adapter = new HorizontalAddAdapter(getSupportFragmentManager(), this, imagesList);
        tagBaseAdapter = new TagBaseAdapter(this, tagList);
        caseNewHlistview.setAdapter(adapter);
        newcaseTypeTag.setAdapter(tagBaseAdapter, true);
        newcaseSubmit.setOnClickListener(this);
        newcaseLeixingShareBtn.setOnClickListener(this);
        newcaseLeixingHelpBtn.setOnClickListener(this);
        newcase_whatjifen.setOnClickListener(this);

        // The listener is registered before loadTempCase so that restoring a checked switch sets
        // is_spread to 1. Restoring an unchecked switch that is already off fires nothing and
        // leaves is_spread at its initial 0.
        newcaseIsjifenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    is_spread = 1;
                } else {
                    is_spread = 0;
                }
            }
        });
        // Tapping the success dialog's button is the only path that returns RESULT_OK to the
        // caller.
        sendCaseSuccessDialog.setKnownBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCaseSuccessDialog.dismiss();
                NewCaseActivity.this.setResult(RESULT_OK);
                NewCaseActivity.this.finish();
            }
        });

        // A placeholder that stays until getDoctorInfo gets a "true" response; on any other
        // outcome it remains as is.
        newcaseJifenshow.setText("当前积分：正在载入...");
        // The draft is restored only after both adapters and lists exist, because loadTempCase
        // appends to those lists and notifies the adapters.
        loadTempCase();
        getDoctorInfo();
    }


    /**
     * 获取积分情况
     */
    public void getDoctorInfo() {
        // With no active network the screen shows a toast and closes at once, so it is never used
        // offline.
        if (HttpUtils.hasActiveNet(NewCaseActivity.this)) {
            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_doctor_info");
            params.addQueryStringParameter("uid", "" + LocalUserInfo.getInstance(NewCaseActivity.this).getUserInfoInt("id"));
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    Log.d("LONGLONG", result);
                    // The response is classified into a state string. Only "true" updates the
                    // credit label and stores the response through saveMyInfo; "error" shows the
                    // server's message, and the other states show fixed toasts.
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true")) {
                        newcaseJifenshow.setText("当前积分：" + JsonExplainUtils.getDoctorInfo(result).getCredits() + "积分");
                        CommonUtils.saveMyInfo(result,NewCaseActivity.this);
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
                    // Shows the exception's own message as a long toast.
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    activitutils.MyToast(x.app(), "取消加载数据", false);
                }

                @Override
                public void onFinished() {

                }
            });

        } else {

            activitutils.MyToast(NewCaseActivity.this, "当前网络不可用...", false);
            NewCaseActivity.this.finish();
        }
    }

    private void initView() {
        topBar.setTitle("发布病例");
        topBar.getTv_title_right().setVisibility(View.VISIBLE);
        topBar.getTv_title_right().setOnClickListener(this);
        topBar.getTitleleft_back().setOnClickListener(this);
        newcase_type_rl.setOnClickListener(this);
        // A single progress dialog is created here and reused by every sendCase call.
        pd = activitutils.getProgressDialog(this);
    }

    @Override
    public void onBackPressed() {
        // The current inputs are saved as a draft on every back press, and then the activity
        // finishes without calling super.
        saveTempCase();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newcase_type_rl:
                Intent intent = new Intent(this, DepartmentActivity.class);
                intent.putExtra("isTag", true);
                // The cast holds because event creates tagList as an ArrayList. Request code 20 is
                // the one onActivityResult checks.
                intent.putStringArrayListExtra("tagList", (ArrayList<String>) tagList);
                startActivityForResult(intent, 20);
                break;
            case R.id.newcase_leixing_share_btn:
                // The share and help cases restyle both buttons, so the chosen one gets white text
                // on the filled background and the other gets green text on the outline
                // background.
                is_help = 0;
                newcaseLeixingShareBtn.setTextColor(getResources().getColor(R.color.common_white));
                newcaseLeixingShareBtn.setBackgroundResource(R.drawable.btn_friend_search_shape_m);

                newcaseLeixingHelpBtn.setTextColor(getResources().getColor(R.color.common_green));
                newcaseLeixingHelpBtn.setBackgroundResource(R.drawable.newcase_type_sharp);
                break;
            case R.id.newcase_leixing_help_btn:
                is_help = 1;
                newcaseLeixingHelpBtn.setTextColor(getResources().getColor(R.color.common_white));
                newcaseLeixingHelpBtn.setBackgroundResource(R.drawable.btn_friend_search_shape_m);

                newcaseLeixingShareBtn.setTextColor(getResources().getColor(R.color.common_green));
                newcaseLeixingShareBtn.setBackgroundResource(R.drawable.newcase_type_sharp);
                break;
            case R.id.newcase_whatjifen:
                whatScoreDialog.showDialog();
                break;

            case R.id.newcase_submit:
                String zhusu = newcaseZhusuEt.getText().toString().trim();
                String zhenduan = newcaseZhenduanEt.getText().toString().trim();

                // The tags are joined with spaces and trimmed. For example, ["a","b"] becomes "a b
                // " and then "a b", and an empty list gives "", which the check below rejects.
                String tag = "";
                for (String s : tagList) {
                    tag = tag + s + " ";
                }
                tag = tag.trim();
                // Posting needs a non-empty complaint, a non-empty diagnosis, at least one tag,
                // and an adapter count above 1. With a count of 1 the toast is shown and nothing
                // is sent.
                if (zhusu.isEmpty() || zhenduan.isEmpty() || tag.isEmpty() || adapter.getCount() <= 1) {
                    activitutils.MyToast(NewCaseActivity.this, "请完善病历再发布", false);
                } else {
                    // Without promotion the case is always sent. With promotion, credits must be
                    // strictly above 500: 501 passes, while 500 shows the insufficient-credits
                    // toast.
                    if (is_spread == 0) {
                        sendCase(zhusu, zhenduan, tag, is_spread);
                    } else if (is_spread == 1 && credits>500) {
                        sendCase(zhusu, zhenduan, tag, is_spread);
                    } else {
                        activitutils.MyToast(this, "您的积分不足，不能推广发送。", false);
                    }
                }
                break;
            // Same effect as onBackPressed: save the draft, then finish.
            case R.id.bar_back_btn:
                saveTempCase();
                finish();
                break;
            case R.id.tv_title_right:
                activitutils.changeview(this, CaseSimpleActivity.class, null);
                break;
        }
    }


    /**
     * Only is_spread comes in as a parameter; is_help is read from the field at the time of the
     * call. The progress dialog is made non-cancelable, so the user waits until onFinished
     * dismisses it.
     */
    public void sendCase(String zhusu, String zhenduan, String tag, final int is_spread) {
        if (HttpUtils.hasActiveNet(NewCaseActivity.this)) {
            pd.setMessage("正在发布..请稍等");
            pd.setCancelable(false);
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "add_case");
            params.setMultipart(true);
            // Each path becomes one file part under the repeated key "image[]", in adapter order.
            imagesPathList = adapter.getPathList();
            for (String s : imagesPathList) {
                params.addBodyParameter("image[]", new File(s));
            }
            params.addBodyParameter("uid", "" + uid);
            params.addBodyParameter("zhusu", zhusu);
            params.addBodyParameter("zhenduan", zhenduan);
            params.addBodyParameter("tag", tag);
            params.addBodyParameter("is_help", "" + is_help);
            params.addBodyParameter("is_spread", "" + is_spread);

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String state = JsonExplainUtils.josnstate(result);
                    Log.d("LONGLONG", result);
                    // Both the "true" and "ok" states count as success. Each deletes the local
                    // photo files listed by the adapter, clears the stored draft and shows the
                    // success dialog, and only "true" also updates the stored credits and passes
                    // the integer under the "true" key to the dialog.
                    if (state.equals("true")) {
                        {
                            for (PhotoInfo p : adapter.getList()) {
                                File f = new File(p.getPhotoPath());
                                if (f.exists()) {
                                    f.delete();
                                }
                            }
                            LocalUserInfo.getInstance(NewCaseActivity.this).setUserInfo("credits", credits - 500);

                            JSONObject jsonObj = JSONObject.parseObject(result);
                            sendCaseSuccessDialog.showDialog(jsonObj.getInteger("true"));
                            LocalUserInfo.getInstance(NewCaseActivity.this).clearTempCase();
                        }
                    } else if (state.equals("ok")) {
                        for (PhotoInfo p : adapter.getList()) {
                            File f = new File(p.getPhotoPath());
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                        sendCaseSuccessDialog.showDialog();
                        LocalUserInfo.getInstance(NewCaseActivity.this).clearTempCase();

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
                    // Runs after success, error or cancel alike, so the progress dialog is
                    // dismissed in every outcome.
                    pd.dismiss();
                }
            });

        } else {
            // The dialog has not been shown on this path, so dismissing it only makes sure it is
            // hidden.
            pd.dismiss();
            activitutils.MyToast(NewCaseActivity.this, "当前网络不可用...", false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the tag picker started with request code 20 is handled here. Its "keshi_tags" list
        // replaces the current tags in place, and the hint is shown only when the list is empty.
        if (resultCode == RESULT_OK && requestCode == 20) {
            tagList.clear();
            tagList.addAll(data.getStringArrayListExtra("keshi_tags"));
            tagBaseAdapter.notifyDataSetChanged();
            if (tagList.size() > 0) {
                newcaseTypeHint.setVisibility(View.GONE);
            } else {
                newcaseTypeHint.setVisibility(View.VISIBLE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Captures the current inputs, the type choice, the promotion flag, the tags and the image
     * paths, not the PhotoInfo objects, so loadTempCase can rebuild the screen later.
     */
    private void saveTempCase() {
        CaseBean caseBean = new CaseBean();
        caseBean.setZhusu(newcaseZhusuEt.getText().toString().trim());
        caseBean.setZhenduan(newcaseZhenduanEt.getText().toString().trim());
        caseBean.setIs_help(is_help);
        caseBean.setIs_spread(is_spread);
        caseBean.setTag(tagList);
        caseBean.setImage(adapter.getPathList());
        LocalUserInfo.getInstance(this).setTempCase(caseBean);
    }

    /**
     * Restores the saved draft into the views and fields. is_help is copied directly, while
     * is_spread is restored through the switch and its listener.
     */
    private void loadTempCase() {
        CaseBean caseBean = LocalUserInfo.getInstance(this).getTempCase();
        newcaseZhusuEt.setText(caseBean.getZhusu());
        newcaseZhenduanEt.setText(caseBean.getZhenduan());
        is_help = caseBean.getIs_help();
        if (caseBean.getIs_help() == 0) {
            newcaseLeixingShareBtn.setTextColor(getResources().getColor(R.color.common_white));
            newcaseLeixingShareBtn.setBackgroundResource(R.drawable.btn_friend_search_shape_m);

            newcaseLeixingHelpBtn.setTextColor(getResources().getColor(R.color.common_green));
            newcaseLeixingHelpBtn.setBackgroundResource(R.drawable.newcase_type_sharp);
        } else {
            newcaseLeixingHelpBtn.setTextColor(getResources().getColor(R.color.common_white));
            newcaseLeixingHelpBtn.setBackgroundResource(R.drawable.btn_friend_search_shape_m);

            newcaseLeixingShareBtn.setTextColor(getResources().getColor(R.color.common_green));
            newcaseLeixingShareBtn.setBackgroundResource(R.drawable.newcase_type_sharp);
        }

        if (caseBean.getIs_spread() == 1) {
            newcaseIsjifenSwitch.setChecked(true);
        } else {
            newcaseIsjifenSwitch.setChecked(false);
        }

        // Tags are appended without clearing first, which relies on tagList being the empty list
        // just created in event.
        tagList.addAll(caseBean.getTag());
        if (tagList.size() > 0) {
            newcaseTypeHint.setVisibility(View.GONE);
        } else {
            newcaseTypeHint.setVisibility(View.VISIBLE);
        }
        tagBaseAdapter.notifyDataSetChanged();

        // Each saved path is wrapped in a new PhotoInfo, because the adapter works on PhotoInfo
        // objects rather than plain paths.
        for (String s : caseBean.getImage()) {
            PhotoInfo p = new PhotoInfo();
            p.setPhotoPath(s);
            imagesList.add(p);
        }
        adapter.notifyDataSetChanged();
    }


}
