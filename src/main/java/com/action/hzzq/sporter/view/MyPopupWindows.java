/*
 * A PopupWindow over the given content view, with full width and a height that fits the content.
 */
package com.action.hzzq.sporter.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 选择用弹出窗：宽度铺满、高度随内容，由调用方设置背景/可触摸后 showAtLocation（多为屏幕底部）。
 */
public class MyPopupWindows extends PopupWindow {

	public MyPopupWindows(View contentView, Activity activity) {
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
