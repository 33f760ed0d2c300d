/*
 * Drives its header and footer by hand in onTouchEvent: dragging down while row 0 is visible grows
 * the header content by half the finger movement, and dragging up at the end adds to mPullUp. On
 * lift or cancel, a header taller than mThreshold starts a refresh and is held at the threshold
 * height, otherwise it collapses, and a pull-up past the threshold starts a load. mRefreshing and
 * mLoading stay true until the owner calls stopRefresh or stopLoadMore, which blocks repeat
 * requests.
 */
package com.prilavia.baiheyisheng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.baiheyisheng.R;

/**
 * ListView with a pull-to-refresh header (list row 0) and a load-more footer. Pulling down at the
 * top past the threshold and letting go calls onRefresh; pulling up at the end, or tapping the
 * footer, calls onLoadMore. The owner ends both states with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mFooterContent;
	private TextView mFooterHint;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * -1 means there is no previous point; the first move after it then measures a delta of 0.
	 */
	private float mLastY = -1;
	/**
	 * Total upward drag in pixels while the last row is visible, reset on each lift.
	 */
	private float mPullUp;
	private int mHeaderHeight;
	private int mThreshold;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 60 dp in pixels; at density 2.0 this is 120 px, the height past which letting go
		// refreshes or loads.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer starts hidden until the owner enables loading.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
		if (enable && !mLoading) {
			mFooterHint.setText("查看更多");
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		// Collapses the header back to zero height.
		setHeaderHeight(0);
		mHeaderHint.setText("下拉刷新");
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
	}

	private void setHeaderHeight(int height) {
		// Negative heights from an upward drag are clamped to 0, which hides the header.
		mHeaderHeight = Math.max(0, height);
		mHeaderContent.getLayoutParams().height = mHeaderHeight;
		mHeaderContent.requestLayout();
	}

	private void startLoadMore() {
		// These checks let repeated taps or pulls start at most one load until stopLoadMore.
		if (mEnablePullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mFooterHint.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				float delta = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
						&& (mHeaderHeight > 0 || delta > 0)) {
					// Only half the finger movement is applied. Example with a threshold of 120
					// px: a 300 px drag makes the header 150 px and the hint asks to release.
					// Returning true skips super, so the list does not scroll while the header is
					// resizing.
					setHeaderHeight(mHeaderHeight + (int) (delta / 2));
					mHeaderHint.setText(mHeaderHeight > mThreshold ? "松开刷新数据" : "下拉刷新");
					return true;
				}
				// getCount includes the header and footer rows, so this needs the footer row
				// itself on screen.
				if (mEnablePullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1 && delta < 0) {
					mPullUp -= delta;
					mFooterHint.setText(mPullUp > mThreshold ? "松开载入更多" : "查看更多");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				if (!mRefreshing) {
					if (mEnablePullRefresh && mHeaderHeight > mThreshold && mListener != null) {
						mRefreshing = true;
						// The header stays open at the threshold height while refreshing;
						// stopRefresh closes it.
						setHeaderHeight(mThreshold);
						mHeaderHint.setText("正在刷新...");
						mListener.onRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				// Goes through startLoadMore, so the pull is ignored while loading is disabled or
				// already running.
				if (mPullUp > mThreshold) {
					startLoadMore();
				} else if (!mLoading) {
					mFooterHint.setText("查看更多");
				}
				mPullUp = 0;
				break;
		}
		return super.onTouchEvent(ev);
	}
}
