/*
 * Hosts a two-tab doctor verification screen, with an occupation certificate tab and a badge tab,
 * each a fragment in one container. InitView creates the fragments, or finds them again by tag
 * after recreation, then shows the first and hides the second. onDoctorAuthTabClicked swaps the
 * visible fragment and moves the tab indicator. The static Instance and the public is_approved
 * expose the running screen and the approval value it was started with, and both the bar button
 * and the back key return RESULT_OK.
 */
package com.prilavia.baiheyisheng.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fragment.DoctorAuthFristFragment;
import com.prilavia.baiheyisheng.fragment.DoctorAuthSecondFragment;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;

public class DoctorAuthActivity extends BaseActivity implements View.OnClickListener {

    private DoctorAuthFristFragment doctorAuthFristFragment;//职业认证的fragment
    private DoctorAuthSecondFragment doctorAuthSecondFragment;//胸牌认证的fragment
    private Fragment[] fragments;// 碎片的数组
    /**
     * Read from the Intent extra is_approved, and 0 when that extra is absent.
     */
    public int is_approved=0;//判断该用户是否已经认证，或者正在认证中，做下一个页面的逻辑判断
    private View[] ButtonViews;// tab标签数组
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
     */
    public static DoctorAuthActivity Instance=null;
    //控件
    //TopBar
    @ViewInject(R.id.top_bar)
    private TopBar topBar;
    @ViewInject(R.id.doctor_auth_rl_VocationalId)
    private RelativeLayout doctor_auth_rl_VocationalId;
    //职业认证的view
    @ViewInject(R.id.doctor_auth_v_VocationalId)
    private View doctor_auth_v_VocationalId;

    @ViewInject(R.id.doctor_auth_rl_chestcard)
    private RelativeLayout doctor_auth_rl_chestcard;
    //胸牌认证的view
    @ViewInject(R.id.doctor_auth_v_chestcard)
    private View doctor_auth_v_chestcard;
    //framelayout视图
    @ViewInject(R.id.doctor_auth_content)
    private FrameLayout doctor_auth_content;
    /**
     * Starts at 0, matching the first tab that InitView shows. Both index and currentTabIndex are
     * 0 or 1, indexing fragments and ButtonViews.
     */
    private int currentTabIndex;// 当前tab的下标
    private int index;// 需要跳转的tab下标




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_auth);
        ViewInjectUtils.inject(this);
        is_approved=getIntent().getIntExtra("is_approved",0);
        Instance=this;
        InitView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Instance=null;
    }

    /**
     * 控件初始化
     */
    private void InitView() {
        // Only the first tab's indicator starts visible.
        doctor_auth_v_chestcard.setVisibility(View.INVISIBLE);
        topBar.setTitle("认证信息");
        topBar.getTitleleft_back().setOnClickListener(this);
        // A recreated screen gets both fragments back from the manager: they are found by their
        // tags and not added a second time.
        doctorAuthFristFragment = (DoctorAuthFristFragment) getSupportFragmentManager().findFragmentByTag("vocational");
        doctorAuthSecondFragment = (DoctorAuthSecondFragment) getSupportFragmentManager().findFragmentByTag("chestcard");
        boolean restored = doctorAuthFristFragment != null;
        if (!restored) {
            doctorAuthFristFragment = new DoctorAuthFristFragment();
            doctorAuthSecondFragment = new DoctorAuthSecondFragment();
        }
        ButtonViews=new View[2];
        ButtonViews[0] = doctor_auth_v_VocationalId;
        ButtonViews[1] = doctor_auth_v_chestcard;
        //默认显示Vocationalid
        ButtonViews[0]. setVisibility(View.VISIBLE);
        fragments=new Fragment[]{doctorAuthFristFragment,doctorAuthSecondFragment};
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        if (!restored) {
            trx.add(R.id.doctor_auth_content, doctorAuthFristFragment, "vocational")
                .add(R.id.doctor_auth_content,doctorAuthSecondFragment, "chestcard");
        }
        // This also runs on restore, so a recreated screen opens on the first tab, which matches
        // the new currentTabIndex of 0.
        trx.hide(doctorAuthSecondFragment)
                .show(doctorAuthFristFragment)
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back_btn:
                // The caller gets RESULT_OK whether the screen is left by this button or by the
                // back key.
                setResult(RESULT_OK);
                finish();
                break;

        }
    }

    /**
     * 标签点击事件
     *
     * @param v
     */
    public void onDoctorAuthTabClicked(View v) {
        // Any id other than the two tabs leaves index at its last value, which equals
        // currentTabIndex, so nothing changes. For example, on tab 0, tapping the badge tab sets
        // index to 1, hides fragments[0], shows fragments[1] and moves the indicator.
        switch (v.getId()) {
            case R.id.doctor_auth_rl_VocationalId:
                index = 0;
                break;

            case R.id.doctor_auth_rl_chestcard:
                index = 1;
                break;

        }
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager()
                    .beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            // InitView adds both fragments, so this add only runs if one of them is not attached.
            if (!fragments[index].isAdded()) {
                trx.add(R.id.doctor_auth_content, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        // The indicators are rewritten even when the current tab is tapped again.
        ButtonViews[currentTabIndex].setVisibility(View.INVISIBLE);
        ButtonViews[index].setVisibility(View.VISIBLE);
        currentTabIndex = index;
    }
    /**
     * 按下后退键
     */
    @Override
    public void onBackPressed() {
        // The result is set before the default handling finishes the activity, so it reaches the
        // caller.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }

}
