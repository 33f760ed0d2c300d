/*
 * Settings screen whose rows open the password change screen, the feedback screen or the about
 * page, and whose button logs out. The layout is inflated first, then ViewInjectUtils.inject fills
 * the annotated fields, and only then can initView attach listeners to them. The activity is the
 * one click listener for all of these and dispatches on the view id. Logging out goes through the
 * application's logout. Only on success does it clear local user data, open the login screen and
 * finish both this screen and the main screen.
 */
package com.prilavia.baiheyisheng.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.base.MyAcpplication;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;
import com.easemob.EMCallBack;

/**
 * 设置中心：修改密码、意见反馈、关于我们、退出登录
 */
public class SettingCenterActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.top_bar)
    private TopBar topBar;

    @ViewInject(R.id.setting_updatePwd_rl)
    private RelativeLayout setting_updatePwd_rl;

    @ViewInject(R.id.setting_feedback_rl)
    private RelativeLayout setting_feedback_rl;

    @ViewInject(R.id.setting_about_rl)
    private RelativeLayout setting_about_rl;

    @ViewInject(R.id.setting_logout_btn)
    private Button setting_logout_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_center);
        // Injection finds the annotated ids in the content view, so it has to follow
        // setContentView, and initView needs the fields it fills.
        ViewInjectUtils.inject(this);
        initView();
    }

    private void initView() {
        topBar.setTitle("设置中心");
        // The back arrow inside the top bar is matched in onClick by its id, bar_back_btn.
        topBar.getTitleleft_back().setOnClickListener(this);
        setting_updatePwd_rl.setOnClickListener(this);
        setting_feedback_rl.setOnClickListener(this);
        setting_about_rl.setOnClickListener(this);
        setting_logout_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back_btn:
                finish();
                break;
            //修改密码
            case R.id.setting_updatePwd_rl:
                activitutils.changeview(this, UpdatePwdActivity.class, null);
                break;
            //意见反馈
            case R.id.setting_feedback_rl:
                activitutils.changeview(this, FeedBackActivity.class, null);
                break;
            //关于我们
            case R.id.setting_about_rl:
                // The about page opens as a web page, with its address passed under the key "url".
                Bundle bundle = new Bundle();
                bundle.putString("url", constant.ABOUT_PRILAVIA);
                activitutils.changeview(this, WebViewActivity.class, bundle);
                break;
            //退出登录
            case R.id.setting_logout_btn:
                logout();
                break;
        }
    }

    private void logout() {
        MyAcpplication.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                // The work that clears data, starts an activity and finishes screens is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LocalUserInfo.getInstance(SettingCenterActivity.this).deleteAllUserInfo();
                        activitutils.changeview(SettingCenterActivity.this, LoginActivity.class, null);
                        // MainActivity.instance is a static reference that can be null here;
                        // finishing it stops the main screen from staying under the login screen.
                        if (MainActivity.instance != null) {
                            MainActivity.instance.finish();
                        }
                        finish();
                    }
                });
            }

            // A failed logout does nothing: the user stays on this screen and local data is kept.
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }
}
