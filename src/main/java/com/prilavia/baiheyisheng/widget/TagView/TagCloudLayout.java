/*
 * Shows each adapter tag as a child view and arranges the tags left to right, wrapping to a new
 * row when the next tag would pass the right padding edge. onMeasure and onLayout apply the same
 * wrapping rule so the measured height matches the rows placed. Children are rebuilt from the
 * adapter on setAdapter and on each onChanged notification; setAdapter must come first, since
 * drawLayout reads the adapter.
 */
package com.prilavia.baiheyisheng.widget.TagView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 标签云：把适配器的标签按行排开，一行放不下就换行。isUnClickable 为 false 时点击标签回调 itemClick
 */
public class TagCloudLayout extends ViewGroup {
	/**
	 * Gap in pixels between tags in a row and between rows.
	 */
	private static final int SPACE = 10;
	private TagBaseAdapter mAdapter;
	private boolean isUnClickable;
	private TagItemClickListener mListener;
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			drawLayout();
		}
	};

	public TagCloudLayout(Context context) {
		super(context);
	}

	public TagCloudLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagCloudLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setAdapter(TagBaseAdapter adapter, boolean isUnClickable) {
		if (mAdapter != null) {
			// The old adapter is unregistered so only the current one triggers rebuilds.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		this.mAdapter = adapter;
		this.isUnClickable = isUnClickable;
		mAdapter.registerDataSetObserver(mObserver);
		drawLayout();
	}

	public void setItemClickListener(TagItemClickListener listener) {
		this.mListener = listener;
	}

	private void drawLayout() {
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View view = mAdapter.getView(i, null, this);
			final int position = i;
			if (isUnClickable) {
				// With isUnClickable no listener is set and the tag is marked not clickable.
				view.setClickable(false);
			} else {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is read at click time, so setItemClickListener may be
						// called before or after setAdapter.
						if (mListener != null) {
							mListener.itemClick(position);
						}
					}
				});
			}
			addView(view);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an unspecified width nothing wraps and the width becomes the widest row plus
		// padding; that widest value includes the gap after the last tag.
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = 0;
		int lineHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A row breaks only when it already holds a tag, so a tag wider than the space still
			// gets a row of its own. Example with 200 px of space and three 80 px tags: x goes 0,
			// 90, 180; the third gives 180 + 80 = 260 > 200, so it starts a second row and height
			// adds the first row's height plus 10.
			if (!unbounded && x > 0 && x + w > maxWidth) {
				height += lineHeight + SPACE;
				x = 0;
				lineHeight = 0;
			}
			x += w + SPACE;
			widest = Math.max(widest, x);
			lineHeight = Math.max(lineHeight, h);
		}
		// The last row is added here because the loop adds a row's height only when the next row
		// starts.
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		int width = unbounded ? widest + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Same break rule as onMeasure, using the final width, so with an exact or at-most width
		// spec the rows placed here match those measured.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				y += lineHeight + SPACE;
				x = 0;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
			x += w + SPACE;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	public interface TagItemClickListener {
		void itemClick(int position);
	}
}
