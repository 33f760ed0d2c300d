/*
 * SwipeRefreshLayout subclass that adds no behaviour; its two constructors let it be created both
 * in code and from XML layouts.
 */
package com.prilavia.baiheyisheng.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新控件：包着 LoadListView 的 SwipeRefreshLayout
 */
public class refreshLayout extends SwipeRefreshLayout {

    public refreshLayout(Context context) {
        super(context);
    }

    public refreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
