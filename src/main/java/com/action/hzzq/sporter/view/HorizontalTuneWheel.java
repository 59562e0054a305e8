package com.action.hzzq.sporter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 横向刻度尺选值控件：中间红线指示当前值，左右拖动或甩动刻度改变数值，松手后停在整数刻度上。
 * 每 model 个小格画一条带数字的长刻度。
 */
public class HorizontalTuneWheel extends View {

	public interface OnValueChangeListener {
		public void onValueChange(float value);
	}

	private static final int MIN_VALUE = 0;
	private static final int MAX_VALUE = 250;
	// 小格间距 dp
	private static final int LINE_SPACE_DP = 8;

	private float mDensity;
	private int mValue = 0;
	private int mModel = 10;
	private int mLineSpace;
	private int mLastX;
	private int mMove;
	private int mMinVelocity;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private OnValueChangeListener mListener;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HorizontalTuneWheel(Context context) {
		this(context, null);
	}

	public HorizontalTuneWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mLineSpace = (int) (LINE_SPACE_DP * mDensity);
		mScroller = new Scroller(context);
		mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(1 * mDensity);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(12 * mDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		indicatorPaint.setColor(Color.RED);
		indicatorPaint.setStrokeWidth(2 * mDensity);
	}

	/**
	 * @param defaultValue 初始值
	 * @param model 每个长刻度包含的小格数
	 */
	public void initViewParam(int defaultValue, int model) {
		mModel = model > 0 ? model : 10;
		mValue = Math.max(MIN_VALUE, Math.min(MAX_VALUE, defaultValue));
		mMove = 0;
		invalidate();
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	public float getValue() {
		return mValue;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (300 * mDensity), widthMeasureSpec),
				resolveSize((int) (60 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		float center = width / 2f;
		int half = (int) (width / 2f / mLineSpace) + 2;
		for (int i = -half; i <= half; i++) {
			int v = mValue + i;
			if (v < MIN_VALUE || v > MAX_VALUE) {
				continue;
			}
			float x = center + i * mLineSpace - mMove;
			float len;
			if (v % mModel == 0) {
				len = height / 2f;
				canvas.drawText(String.valueOf(v), x, len + textPaint.getTextSize() + 2 * mDensity, textPaint);
			} else if (mModel % 2 == 0 && v % (mModel / 2) == 0) {
				len = height / 3f;
			} else {
				len = height / 4f;
			}
			canvas.drawLine(x, 0, x, len, linePaint);
		}
		canvas.drawLine(center, 0, center, height * 0.6f, indicatorPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastX = x;
			mMove = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			mMove += (mLastX - x);
			mLastX = x;
			changeMoveAndValue();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float xVelocity = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (Math.abs(xVelocity) > mMinVelocity) {
				mLastX = 0;
				mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				invalidate();
			} else {
				countMoveEnd();
			}
			return true;
		}
		return true;
	}

	// 拖动距离每满一格就改变数值
	private void changeMoveAndValue() {
		int step = mMove / mLineSpace;
		if (step != 0) {
			int old = mValue;
			mValue = Math.max(MIN_VALUE, Math.min(MAX_VALUE, mValue + step));
			mMove -= step * mLineSpace;
			if (mValue == MIN_VALUE || mValue == MAX_VALUE) {
				mMove = 0;
				mScroller.forceFinished(true);
			}
			if (old != mValue) {
				notifyValueChange();
			}
		}
		invalidate();
	}

	// 松手后对齐到最近的刻度
	private void countMoveEnd() {
		int step = Math.round(mMove / (float) mLineSpace);
		int old = mValue;
		mValue = Math.max(MIN_VALUE, Math.min(MAX_VALUE, mValue + step));
		mMove = 0;
		mLastX = 0;
		if (old != mValue) {
			notifyValueChange();
		}
		invalidate();
	}

	private void notifyValueChange() {
		if (mListener != null) {
			mListener.onValueChange(mValue);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			if (mScroller.getCurrX() == mScroller.getFinalX()) {
				countMoveEnd();
			} else {
				int x = mScroller.getCurrX();
				mMove += (mLastX - x);
				mLastX = x;
				changeMoveAndValue();
			}
		}
	}
}
