package com.prilavia.baiheyisheng.base;

import android.support.v4.app.FragmentActivity;

/**
 * 所有页面的基类：support 的 FragmentActivity，子类用 getSupportFragmentManager 管理 Fragment
 */
public class BaseActivity extends FragmentActivity {
}
