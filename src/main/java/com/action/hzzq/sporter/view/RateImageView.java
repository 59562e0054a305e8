/*
 * Circular progress view: onDraw paints a grey ring and, once setRate has set a non-zero sweep, a
 * green arc that starts at the top and runs clockwise by that sweep.
 */
package com.action.hzzq.sporter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.action.hzzq.util.Tool;

public class RateImageView extends View {

	private float radius = 0;
	private final Paint paint;
	private Tool tool;

	public RateImageView(Context context) {
		this(context, null);
	}

	public RateImageView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		setWillNotDraw(false); 
		tool = new Tool(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// center comes from the width alone and is used for both coordinates, so the ring is drawn
		// as if the view were square.
		int center = getWidth() / 2;
		int innerCircle = tool.dip2px(40);
		int ringWidth = tool.dip2px(4);
		
		paint.setARGB(255, 109, 109, 109);
		paint.setStrokeWidth(ringWidth);
		
		canvas.drawCircle(center, center, innerCircle + 1 + ringWidth / 2,paint); 
		
		if(radius != 0){
			int padding = tool.dip2px(18);
			paint.setARGB(255, 123,190,48);
			RectF oval = new RectF(padding, padding, center * 2 - padding, center * 2 - padding);  
			float startPoint = -90;			
			canvas.drawArc(oval, startPoint, radius, false, paint);  
		}
		
		super.onDraw(canvas);
	}
	
	/**
	 * 设置进度
	 */
	public void setRate(double rate) {
		// radius holds a sweep angle in degrees, not a length: a rate of 0.25 gives 90, a quarter
		// arc, and invalidate schedules a redraw.
		radius = (float)rate * 360;
		this.invalidate();
	}
}
