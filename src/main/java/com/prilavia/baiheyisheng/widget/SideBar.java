/*
 * Draws the 27 index letters stacked from top to bottom, each in an equal slice of the height, and
 * turns a touch position into one of those slices. A new slice under the finger is reported to the
 * listener and shown in the optional text view. The chosen letter stays highlighted until the
 * finger lifts or the gesture is cancelled.
 */
package com.prilavia.baiheyisheng.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引栏：触摸某个字母时把它交给监听器，并在 textView 中显示该字母
 */
public class SideBar extends View {
	public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted letter, or -1 when no touch is in progress.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Example: a height of 540 px gives 20 px per letter and a text size of 16 px; the letter
		// at index 2 is drawn with its baseline at 60 px, the bottom of its slice, and centred by
		// its measured width.
		int singleHeight = height / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setAntiAlias(true);
			paint.setTextSize(singleHeight * 0.8f);
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		// Splits the height the same way onDraw does: with height 540, y = 100 gives 100 / 540 *
		// 27 = 5.0, index 5, which is "F". Indexes outside 0 to 26, from touches above or below
		// the bar, fail the range check below and are ignored.
		final int touchedIndex = (int) (y / getHeight() * letters.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (choose != touchedIndex && touchedIndex >= 0 && touchedIndex < letters.length) {
			// The listener fires only when the slice changes, so moving within one letter does not
			// repeat the callback.
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[touchedIndex]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(letters[touchedIndex]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			choose = touchedIndex;
			invalidate();
		}
		// Every event is consumed so this view keeps getting the move and up events of the
		// gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
