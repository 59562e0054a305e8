/*
 * NumberPicker that restyles its text field: each addView variant calls the parent first and then
 * updateView, which gives any EditText child dark grey 18sp text however the child is added.
 */
package com.action.hzzq.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * 年月日等选择用的 NumberPicker：统一中间输入框的字号和颜色（输入框仍是第 0 个子视图）。
 */
public class CustomNumberPicker extends NumberPicker {

	public CustomNumberPicker(Context context) {
		super(context);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		updateView(child);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		updateView(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		updateView(child);
	}

	private void updateView(View view) {
		// Only EditText children are changed, and other children keep their own styling; the size
		// is in sp, so it follows the user's font scale.
		if (view instanceof EditText) {
			((EditText) view).setTextColor(Color.rgb(0x33, 0x33, 0x33));
			((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
	}
}
