package com.action.hzzq.sporter.view;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.action.hzzq.sporter.R;

/**
 * 加载中浮层：铺满屏幕（或只盖住 ActionBar 下方），盖住下面的界面直到 dismiss。
 * 内容视图里 id 为 loading 的控件若以帧动画为背景，显示时播放、关闭时停止。
 */
public class LoadingDialog extends PopupWindow {

	private Activity activity;
	private View loading;

	public LoadingDialog(View contentView, Activity activity) {
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.activity = activity;
		this.loading = contentView.findViewById(R.id.loading);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		startAnim();
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * 显示在 ActionBar 下方，ActionBar 仍可点（如返回）
	 */
	public void showAsActionBarDown() {
		Rect frame = new Rect();
		View decor = activity.getWindow().getDecorView();
		decor.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int actionBarHeight = 0;
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null && actionBar.isShowing()) {
			actionBarHeight = actionBar.getHeight();
			if (actionBarHeight == 0) {
				actionBarHeight = (int) (50 * activity.getResources().getDisplayMetrics().density);
			}
		}
		int top = statusBarHeight + actionBarHeight;
		int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		setHeight(screenHeight - top > 0 ? screenHeight - top : ViewGroup.LayoutParams.MATCH_PARENT);
		startAnim();
		super.showAtLocation(decor, Gravity.TOP, 0, top);
	}

	@Override
	public void dismiss() {
		if (loading != null) {
			Drawable bg = loading.getBackground();
			if (bg instanceof AnimationDrawable) {
				((AnimationDrawable) bg).stop();
			}
		}
		super.dismiss();
	}

	private void startAnim() {
		if (loading != null) {
			Drawable bg = loading.getBackground();
			if (bg instanceof AnimationDrawable) {
				((AnimationDrawable) bg).start();
			}
		}
	}
}
