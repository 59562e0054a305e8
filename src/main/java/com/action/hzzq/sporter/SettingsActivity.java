/*
 * Settings screen whose rows open the feedback and update-check screens or clear caches. A logout
 * menu item is offered only when the launching Intent set showExit and the user is logged in.
 * Clearing wipes the image loader's memory and disc caches and the contents of the internal and
 * external cache directories. Logout asks for confirmation and posts mine_login_out. On success it
 * calls logout and setLogout(true), broadcasts UPDATE_LOGOUT and closes.
 */
package com.action.hzzq.sporter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.action.hzzq.common.URLString;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设置：意见反馈、检查更新、清除缓存、退出登录
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout linearLayout_setting_feedback;
	private LinearLayout linearLayout_setting_version;
	private LinearLayout linearLayout_setting_clear;

	/** 是否显示退出登录 */
	private boolean showExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setTitle(R.string.app_mySettingActivity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Read once here; onCreateOptionsMenu checks it together with isLogin when the menu is
		// built.
		showExit = getIntent().getBooleanExtra("showExit", false);

		linearLayout_setting_feedback = (LinearLayout) findViewById(R.id.linearLayout_setting_feedback);
		linearLayout_setting_version = (LinearLayout) findViewById(R.id.linearLayout_setting_version);
		linearLayout_setting_clear = (LinearLayout) findViewById(R.id.linearLayout_setting_clear);
		linearLayout_setting_feedback.setOnClickListener(this);
		linearLayout_setting_version.setOnClickListener(this);
		linearLayout_setting_clear.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (showExit && isLogin()) {
			getMenuInflater().inflate(R.menu.menu_activity_mysetting, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.mysettingactivity_menu_logout) {
			logoutDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_setting_feedback:
			startActivity(new Intent(mActivity, FeedBackActivity.class));
			break;
		case R.id.linearLayout_setting_version:
			startActivity(new Intent(mActivity, CheckUpdateActivity.class));
			break;
		case R.id.linearLayout_setting_clear:
			clearCache();
			break;
		default:
			break;
		}
	}

	/**
	 * 清除图片缓存和应用缓存目录
	 */
	private void clearCache() {
		// The image caches are cleared only after ImageLoader has been initialised; the directory
		// clearing below runs either way.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
		}
		deleteContents(getCacheDir());
		// getExternalCacheDir may return null when external storage is unavailable, and
		// deleteContents skips null.
		deleteContents(getExternalCacheDir());
		// The toast is shown without checking whether any delete succeeded.
		SuccessTipToast successTipToast = new SuccessTipToast(mActivity, R.string.setting_delete_success);
		successTipToast.show();
	}

	private void deleteContents(File dir) {
		// Deletes everything inside dir but keeps dir itself; a null or non-directory argument
		// does nothing.
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		// listFiles returns null on an I/O error, which also ends the call quietly.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Children are removed first because File.delete cannot remove a non-empty
				// directory. For a/b/c.txt the order is c.txt, then b.
				deleteContents(file);
			}
			file.delete();
		}
	}

	private void logoutDialog() {
		DialogHelper dh = new DialogHelper(mActivity);
		dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
		dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Only the positive button starts the request. The dialog is cancelled right
				// after, before the reply arrives.
				loginOut();
				dialog.cancel();
			}
		});
		dh.show(getResources().getString(R.string.dialog_logout_text));
	}

	private void loginOut() {
		HashMap<String, String> outMap = new HashMap<String, String>();
		outMap.put("actioncode", "mine_login_out");
		outMap.put("user_guid", getUserGUID());
		String timeStamp = TimeInfo.getTimeString();
		outMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		outMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		// Same token scheme as the other requests: the timestamp token combined with the user
		// guid.
		mUtilVolley.onRequestPost(outMap, mActivity, URLString.URL_MINEINFORMATION, loginOutResponseListener, loginOutErrorListener);
	}

	Response.Listener<JSONObject> loginOutResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// Local logout happens only after the server confirms. The broadcast lets
				// MainActivity's receiver reset the drawer and return to the first section.
				logout();
				setLogout(true);
				Intent intent = new Intent();
				intent.setAction("com.action.hzzq.UPDATE_LOGOUT");
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
				SuccessTipToast successTipToast = new SuccessTipToast(mActivity, R.string.tip_logout_success);
				successTipToast.show();
				finish();
			} else {
				// On a server failure the user stays logged in locally and the screen stays open.
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	Response.ErrorListener loginOutErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ShowError("", error.getMessage());
		}
	};
}
