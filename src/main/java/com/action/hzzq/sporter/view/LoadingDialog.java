/*
 * Loading overlay that adds nothing to LoadingGifDialogView and only passes its arguments up.
 */
package com.action.hzzq.sporter.view;

import android.app.Activity;
import android.view.View;

/**
 * 加载中的浮层（pop_waitting_for），即 LoadingGifDialogView。
 */
public class LoadingDialog extends LoadingGifDialogView {

	public LoadingDialog(View view, Activity activity) {
		super(view, activity);
	}
}
