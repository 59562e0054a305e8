/*
 * Popup window that covers the screen with a backdrop and plays a frame animation while something
 * loads. The constructor takes an inflated view that holds relativeLayout_waitting_backgroud and
 * the loading ImageView, whose background must be an AnimationDrawable. It sizes the backdrop to
 * the display's pixel size. show and showAsActionBarDown both start the animation and paint the
 * backdrop before showing, and dismiss stops the animation before closing.
 */
package com.action.hzzq.sporter.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.action.hzzq.sporter.R;
import com.action.hzzq.util.Tool;

public class LoadingGifDialogView extends PopupWindow {

	private DisplayMetrics dm;
	private RelativeLayout relativeLayout_waitting_backgroud;
	private ImageView loading;
	private Activity activity;
	private View view;

	public LoadingGifDialogView(View view, Activity activity) {
		super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		super.setAnimationStyle(R.style.LoadingPopupAnimation);
		
		this.activity = activity;
		this.view = view;
		dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		relativeLayout_waitting_backgroud = (RelativeLayout) view.findViewById(R.id.relativeLayout_waitting_backgroud);
		loading = (ImageView) view.findViewById(R.id.loading);

		// dm keeps the width and height read at construction and show reuses them, so a later
		// change in display size does not resize the popup.
		relativeLayout_waitting_backgroud.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
	}
	
	public void dismiss(){
		AnimationDrawable anim = (AnimationDrawable)loading.getBackground(); 
		anim.stop(); 
		super.dismiss();
	}
	
	public void show() {
		relativeLayout_waitting_backgroud.setBackgroundColor(activity.getResources().getColor(R.color.act_background));
		relativeLayout_waitting_backgroud.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
		AnimationDrawable anim = (AnimationDrawable)loading.getBackground(); 
		anim.start(); 
		// With Gravity.CENTER and zero offsets the popup is centred in the window.
		super.showAtLocation(new View(activity),Gravity.CENTER, 0, 0);
	}

	public void showAsActionBarDown() { 
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Tool tool = new Tool(activity);
		
		AnimationDrawable anim = (AnimationDrawable)loading.getBackground(); 
		anim.start();
		
		relativeLayout_waitting_backgroud.setBackgroundColor(activity.getResources().getColor(R.color.act_background));
		// Starts below the status bar (frame.top) plus dip2px(50) and shrinks by the same amount;
		// with a 1920 px display, frame.top of 75 and dip2px(50) returning 150, the popup sits at
		// y 225 and is 1695 px tall.
		relativeLayout_waitting_backgroud.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels - (statusBarHeight + tool.dip2px(50))));
		super.showAtLocation(new View(activity), Gravity.TOP, 0, statusBarHeight + tool.dip2px(50));
	}
}
