/*
 * Draws the labels of b in equal horizontal slots and maps the y position of a touch to one slot.
 * dispatchTouchEvent is the only input path. It updates choose, which onDraw uses to tint the
 * chosen label, shows the letter in the optional dialog TextView and notifies the listener. On
 * release it clears all of these.
 */
package com.htz.alphabeticalorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.action.hzzq.sporter.R;

/**
 * 右侧字母索引栏。手指按下或滑动时，把所在的字母告诉监听器，并在 setTextView 给出的 TextView 里显示该字母；
 * 抬起后隐藏。字母顺序与 PinyinComparator 的排序一致（# 在最前）。
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * Array order is slot order: "#" is slot 0 and "Z" is slot 26. The array is public and not
	 * final, so replacing it changes both the drawing and the touch mapping.
	 */
	public static String[] b = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1; // 当前选中的字母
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

	/** 触摸时显示当前字母的 TextView */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height == 0) {
			return;
		}
		// Slot height is an integer: a 540 px view gives 20 px slots, and the text size is 80% of
		// that (16 px) unless 14sp is smaller. Any remainder of the division stays empty at the
		// bottom.
		int singleHeight = height / b.length;
		float textSize = Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity);
		for (int i = 0; i < b.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(textSize);
			paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
			float xPos = width / 2f - paint.measureText(b[i]) / 2;
			// The baseline sits at the bottom of slot i, so in the 540 px example the text of slot
			// 0 ends at 20 px.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(b[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// 按下位置占总高度的比例乘以字母个数，即为所在字母
		final int c = getHeight() == 0 ? -1 : (int) (y / getHeight() * b.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			// Resetting choose lets the next press on the same letter notify again.
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundResource(R.drawable.sidebar_background);
			// The listener fires only when the slot changes, so sliding within one letter sends a
			// single call. Out-of-range positions are ignored, but they still set the pressed
			// background.
			if (oldChoose != c && c >= 0 && c < b.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(b[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true without calling super takes every touch for the bar itself.
		return true;
	}
}
