/*
 * Short toast centred on the screen that shows the message in the activity_success_tip_msg layout
 * instead of the default toast look; the resource-id constructor resolves the string and
 * delegates. Callers still call show().
 */
package com.action.hzzq.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;

/**
 * 成功提示
 */
public class SuccessTipToast extends Toast {

	public SuccessTipToast(Context context, int resId) {
		this(context, context.getString(resId));
	}

	public SuccessTipToast(Context context, String message) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.activity_success_tip_msg, null);
		((TextView) view.findViewById(R.id.textview_success_tip_msg)).setText(message);
		setView(view);
		setGravity(Gravity.CENTER, 0, 0);
		setDuration(Toast.LENGTH_SHORT);
	}
}
