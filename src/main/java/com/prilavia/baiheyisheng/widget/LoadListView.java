/*
 * A ListView that watches its own scrolling and, once the last data row comes into view, shows a
 * footer text and calls the registered onLoad. isLoading then blocks further calls until
 * loadComplete. Setting isHaveData stops loading for good and hides the footer on the next scroll
 * callback.
 */
package com.prilavia.baiheyisheng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 上拉加载更多的 ListView：滑到底部时显示“正在加载...”并回调 onLoad()，
 * 加载完由调用者调用 loadComplete()；isHaveData 为 true 表示没有更多数据
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {
    private TextView footer;
    private ILoadListener iLoadListener;
    private boolean isLoading;
    /**
     * true：数据已全部加载，不再回调 onLoad()
     */
    public boolean isHaveData;

    public LoadListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 20, 0, 20);
        footer.setText("正在加载...");
        footer.setVisibility(View.GONE);
        // Added as not selectable, so the footer row can't be picked as an item; it stays in the
        // list and only its visibility changes.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isHaveData) {
            // 没有更多数据了，底部不再显示“正在加载”
            isLoading = false;
            footer.setVisibility(View.GONE);
        } else if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()
                && !isLoading && iLoadListener != null) {
            // Example with no headers and this one footer: 10 data rows give totalItemCount 11;
            // the first check needs more rows than headers plus footers, so an empty list never
            // loads, and the second is met once firstVisibleItem + visibleItemCount reaches 10,
            // i.e. the tenth data row is on screen. isLoading is set before onLoad so later scroll
            // callbacks don't request the same page again.
            isLoading = true;
            footer.setVisibility(View.VISIBLE);
            // 有数据且最后一条数据已经露出来时加载下一页
            iLoadListener.onLoad();
        }
    }

    /**
     * 加载完毕，隐藏底部
     */
    public void loadComplete() {
        // The caller must call this when a page arrives or fails; until then isLoading stays true
        // and onLoad is not called again.
        isLoading = false;
        footer.setVisibility(View.GONE);
    }

    public void setInterface(ILoadListener iLoadListener) {
        this.iLoadListener = iLoadListener;
    }

    public interface ILoadListener {
        void onLoad();
    }
}
