/*
 * NumberPicker for date, hour and minute fields; it adds nothing of its own and takes the dark
 * grey 18sp text styling from CustomNumberPicker.
 */
package com.action.hzzq.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 日期、时、分选择用的 NumberPicker，与 CustomNumberPicker 相同的输入框样式。
 */
public class DateNumberPicker extends CustomNumberPicker {

	public DateNumberPicker(Context context) {
		super(context);
	}

	public DateNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DateNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
