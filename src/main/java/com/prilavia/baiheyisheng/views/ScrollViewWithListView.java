/*
 * ListView meant to sit inside a ScrollView; it measures itself tall enough for all rows, so it
 * never scrolls on its own.
 */
package com.prilavia.baiheyisheng.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView：按全部条目的高度测量，自己不滚动
 */
public class ScrollViewWithListView extends ListView {

    public ScrollViewWithListView(Context context) {
        super(context);
    }

    public ScrollViewWithListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge bound lets the ListView measure every row at full height.
        // The shift by 2 keeps the value inside the 30 bits MeasureSpec uses for size, since the
        // top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
