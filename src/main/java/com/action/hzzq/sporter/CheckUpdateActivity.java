/*
 * Shows whether a newer app version exists and starts the download when the user asks for it. Each
 * time the screen resumes it posts a "version" request to URL_SETTING, signed with a timestamp
 * token. The response fills the server version code, description and package URL. The ViewFlipper
 * then switches to the update panel or the up-to-date panel. The update button hands the stored
 * download URL to UpdateManager, so it depends on a successful response having filled that URL
 * first.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.action.hzzq.common.URLString;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.action.hzzq.util.UpdateManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateActivity extends BaseActivity{
/** 1检查 2升级 3取消升级 4已到最新版本 */
	private ViewFlipper fristFlipper;
/** 更新内容 */
	private TextView serverInformationTextView;
	private Activity activity;
	private Button update;
	/** 本地版本号 */
	private int mLocalVersionCode = 0;

	/** 服务器版本号 */
	private int mServerVersionCode = 0;

	/** 下载地址 */
	private String downloadURLString;
	/** 版本的描述 */
	private String mServerVersionInformation = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkupdata);
		activity = this;

		getActionBar().setDisplayHomeAsUpEnabled(true);

		mLocalVersionCode = getVersionCode();
		fristFlipper = (ViewFlipper) findViewById(R.id.viewFlipper_checkupdate_checkFlipper);
		update = (Button) findViewById(R.id.button_checkupdate_update);
		serverInformationTextView = (TextView) findViewById(R.id.textview_checkupdate_server_information);
		
		update.setOnClickListener(buttonOnClickListener);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check is sent on every resume, not only once in onCreate, so coming back to the
		// screen refreshes the result.
		checkUpdate();
	}

	/**
	 * 检查版本更新
	 */
	private void checkUpdate() {
		HashMap<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("actioncode", "version");
		infoMap.put("user_guid", getUserGUID());
		String timeStamp = TimeInfo.getTimeString();
		infoMap.put("timestamp", timeStamp);
		// The token is built in two steps from the same timestamp sent in the request: first from
		// the timestamp alone, then combined with the user GUID.
		String timeStampTokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		infoMap.put("token", MessageTokenEncode.getUserGuidToken(timeStampTokenString, getUserGUID()));
		mUtilVolley.onRequestPost(infoMap, mActivity,
				URLString.URL_SETTING, responseListener, errorListener);
	}
	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			try {
				ResponseHelper rh = new ResponseHelper(response);
				if (rh.isResponseOK()) {
					JSONArray data = rh.getDataJsonArray();
					// Only the first element of the data array is read; any further entries are
					// ignored.
					JSONObject messageObject = data.getJSONObject(0);
					mServerVersionCode = Integer.parseInt(messageObject.getString("version_code"));
					mServerVersionInformation = messageObject.getString("version_information");
					downloadURLString = messageObject.getString("release_package").replace("\\", "");
					
				} else {
					ShowError(rh.getErrorCode(), rh.getErrorMessage());
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// After a JSON failure the flipper is left on whatever child it already shows.
				return;
			}
			try {
				if (isNeedUpdate()) {
					serverInformationTextView.setText(mServerVersionInformation);
					fristFlipper.setDisplayedChild(1);
				} else {
					fristFlipper.setDisplayedChild(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			ShowError("", error.getMessage());
		}
	};
	/**
	 * 是否需要升级
	 * 
	 * @return
	 */
	private Boolean isNeedUpdate() {
		// An update is offered only when the server code is strictly greater: local 5 with server
		// 5 gives false, local 5 with server 6 gives true.
		return (mLocalVersionCode >= mServerVersionCode) ? false : true;
	}

	View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Runs the update start 10 ms later on the main thread through a new Handler, and then
			// switches the flipper to child 2.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					UpdateManager mUpdateManager = new UpdateManager(
							activity);
					mUpdateManager.checkUpdateInfo(downloadURLString);
					fristFlipper.setDisplayedChild(2);
				}
			}, 10);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnBoolean = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			returnBoolean = true;
		} else {
			returnBoolean = super.onOptionsItemSelected(item);
		}
		return returnBoolean;
	}

	/**
	 * 获取当前程序的版本号
	 */
	private int getVersionCode() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		int returnInt = 0;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			returnInt = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return returnInt;
	}
}
