/*
 * Lets the logged-in user change their password. The commit button trims and MD5-hashes the old
 * password and both new entries. It checks that the new entries match and that the plain new
 * password has at least six characters, then asks for confirmation in ShowDialog. Only after the
 * user confirms does updatePwd post the hashes with the user id. When the server reports "ok", the
 * app logs out and the login screen opens. The main activity, if one exists, and this screen are
 * then closed.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.base.MyAcpplication;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.DataUtils;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;
import com.easemob.EMCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdatePwdActivity extends BaseActivity {

    @ViewInject(R.id.top_bar)
    private TopBar topBar;

    @ViewInject(R.id.updatepwd_et_oldpassword)
    private EditText updatepwd_et_oldpassword;

    @ViewInject(R.id.updatepwd_et_newpassword)
    private EditText updatepwd_et_newpassword;

    @ViewInject(R.id.updatepwd_et_newpassword_check)
    private EditText updatepwd_et_newpassword_check;

    @ViewInject(R.id.updatePwd_btn_commit)
    private Button updatePwd_btn_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepwd);
        ViewInjectUtils.inject(this);
        initView();
    }

    private void initView() {
        topBar.setTitle("修改密码");
        topBar.getTitleleft_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updatePwd_btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three inputs are trimmed before hashing, so the server only ever receives
                // MD5 hashes, never the typed text.
                String newPwd = DataUtils.stringToMD5(updatepwd_et_newpassword.getText().toString().trim());
                String newPwdCheck = DataUtils.stringToMD5(updatepwd_et_newpassword_check.getText().toString().trim());
                final String oldPwd = DataUtils.stringToMD5(updatepwd_et_oldpassword.getText().toString().trim());
                // Comparing the hashes gives the same result as comparing the trimmed entries.
                // This check runs first, so a mismatch is reported even when the new password is
                // also too short.
                if (!newPwd.equals(newPwdCheck)) {
                    activitutils.MyToast(UpdatePwdActivity.this, "两次密码输入不一致", false);
                } else if (updatepwd_et_newpassword.getText().toString().trim().length() < 6) {
                    activitutils.MyToast(UpdatePwdActivity.this, "为了您的账号安全，新密码应不少于六位", false);
                } else {
                    // Nothing is sent yet; the request waits for the user to confirm in the
                    // dialog.
                    ShowDialog(oldPwd, newPwd);
                }

            }
        });

    }

    private void updatePwd(String oldPwd, String newPwd) {
        if (HttpUtils.hasActiveNet(UpdatePwdActivity.this)) {
            activitutils.getProgressDialog(UpdatePwdActivity.this);
            // The old and new hashes and the uid go in the POST body to the update_password
            // endpoint.
            RequestParams params = new RequestParams(constant.INTERFACEURL + "update_password");
            params.addBodyParameter("uid", "" + LocalUserInfo.getInstance(this).getUserInfoInt("id"));
            params.addBodyParameter("old_password", oldPwd);
            params.addBodyParameter("new_password", newPwd);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("LONGLONG", result);
                    String state = JsonExplainUtils.josnstate(result);
                    // This endpoint signals success with the state "ok". The error, jsonerror and
                    // fallback branches mirror the toast handling used elsewhere.
                    if (state.equals("ok")) {
                        // Navigation happens only in the logout success callback. If logout fails
                        // or is still in progress, nothing happens and the user stays on this
                        // screen.
                        MyAcpplication.getInstance().logout(new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                activitutils.changeview(UpdatePwdActivity.this, LoginActivity.class, null);
                                // MainActivity.instance is a static reference that may be null
                                // when no main screen exists, hence the check before finishing it.
                                if (MainActivity.instance != null) {
                                    MainActivity.instance.finish();
                                }
                                // The login screen is started before this activity finishes, so
                                // the user lands on login rather than on an older screen.
                                finish();
                            }

                            @Override
                            public void onError(int code, String message) {

                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }
                        });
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

                }
            });
        } else {
            activitutils.MyToast(UpdatePwdActivity.this, "当前网络不可用...", false);
        }
    }

    /**
     * One listener serves both buttons: only the positive button sends the request, and the
     * negative button just lets the dialog close on its own. oldPwd and newPwd are final so the
     * listener can capture them.
     */
    private void ShowDialog(final String oldPwd, final String newPwd) {
        DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        updatePwd(oldPwd, newPwd);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    default:
                        break;
                }
            }
        };
        // The builder uses the activity as its context, so the dialog belongs to this screen's
        // window.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("修改密码后会返回到登录页面，您确定要这么做么 ?");
        builder.setPositiveButton("确认", dialogOnclicListener);
        builder.setNegativeButton("取消", dialogOnclicListener);
        builder.create().show();
    }
}
