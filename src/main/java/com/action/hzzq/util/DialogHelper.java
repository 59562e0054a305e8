/*
 * Builds a new AlertDialog on each show call from the type and listeners set beforehand. The
 * delete type adds a cancel button, and any other type shows only confirm; setters called after
 * show do not change a dialog already shown.
 */
package com.action.hzzq.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.action.hzzq.sporter.R;

/**
 * 确认对话框
 */
public class DialogHelper {

	public static final int TYPE_DELETE_DIALOG = 1;

	private Context context;
	/**
	 * Starts at 0, so without setDialogType the dialog has only the confirm button.
	 */
	private int dialogType;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;

	public DialogHelper(Context context) {
		this.context = context;
	}

	public void setDialogType(int type) {
		dialogType = type;
	}

	public void setPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
		positiveListener = listener;
	}

	public void setNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
		negativeListener = listener;
	}

	public void show(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
		if (dialogType == TYPE_DELETE_DIALOG) {
			builder.setPositiveButton(R.string.pop_window_textview_confirm, positiveListener);
			// With no negative listener set, the cancel button falls back to one that cancels the
			// dialog.
			builder.setNegativeButton(R.string.pop_window_textview_cancel, negativeListener != null
					? negativeListener : new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
		} else {
			builder.setPositiveButton(R.string.pop_window_textview_confirm, positiveListener);
		}
		builder.show();
	}
}
