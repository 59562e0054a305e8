/*
 * Startup screen that refreshes the locally stored city list and then hands off to SplashActivity
 * or MainActivity. With a network connection, onResume asks the server for the city list's last
 * update time. It also downloads the full list into the city_list table unless that table holds
 * exactly one row. The update-time reply may start another download when the server time is newer.
 * The hand-off runs on the first city-list reply, on an error from either request, or after two
 * seconds when offline; isJumpToMainActivity lets it open a screen only once. The "open" extra
 * received at launch is passed on to MainActivity.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.action.hzzq.common.URLString;
import com.action.hzzq.crash.CrashHandler;
import com.action.hzzq.util.DBHelper;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity{

	private static final int GOTO_MAIN_ACTIVITY = 0;
	private Activity activity;
	
	/**
	 * Value of the "open" launch extra, or 0 when there are no extras; it is forwarded to
	 * MainActivity.
	 */
	private int openExtra = 0;
	
	/**
	 * Set by the first hand-off so that later calls from replies, errors or the delayed message
	 * open no second screen.
	 */
	private Boolean isJumpToMainActivity = false;
	private Boolean isConnectedNetwork = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		
		activity = this;
		CrashHandler.start();
		
		Bundle extras = getIntent().getExtras();  
		if(extras != null){
	        if(!extras.isEmpty()){
	        	openExtra = extras.getInt("open");
	        }
		}

		// Connectivity is checked once here; onResume reuses the result on every resume.
		isConnectedNetwork = isNetworkConnected(activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (isConnectedNetwork) {
			getCityList();
		} else {
			// Offline, no request is sent, and the delayed GOTO_MAIN_ACTIVITY message hands off
			// after 2000 ms.
			handler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY, 2000);
		}
	}
	private void getCityList() {
		// The update-time request is sent first, but its reply arrives on its own and never starts
		// the hand-off.
		checkNeedUpdateCityList();

		DBHelper dbHelper = new DBHelper(activity);
		SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();

		Cursor cursorSearch = sqliteDatabase.query("city_list", null, null, null, null, null, null);

		// isLast() is false before the cursor moves unless the table is empty. With an empty table
		// it is false too, so only a single-row table skips the full download. When the download
		// is skipped, the database stays open and no handoff is started from this path.
		if (!cursorSearch.isLast()) {
			sqliteDatabase.close();
			getCityListData();
		}
		cursorSearch.close();

	}

	private void checkNeedUpdateCityList() {
		HashMap<String, String> sendMap = new HashMap<String, String>();
		sendMap.put("actioncode", "get_city_last_update_time");
		sendMap.put("user_guid", getUserGUID());
		String timeStamp = TimeInfo.getTimeString();
		sendMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		sendMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));

		mUtilVolley.onRequestPost(sendMap, mActivity, URLString.URL_SETTING, cityUpdateTimeResponseListener, noMessageErrorListener);
	}

	private void getCityListData() {
		HashMap<String, String> sendMap = new HashMap<String, String>();
		sendMap.put("actioncode", "get_city_list");
		sendMap.put("user_guid", getUserGUID());
		String timeStamp = TimeInfo.getTimeString();
		sendMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		sendMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));

		mUtilVolley.onRequestPost(sendMap, mActivity, URLString.URL_SETTING, cityResponseListener, noMessageErrorListener);
	}
	Response.Listener<JSONObject> cityUpdateTimeResponseListener = new Response.Listener<JSONObject>() {
		public void onResponse(JSONObject response) {

			ResponseHelper rHelper = new ResponseHelper(response);

			if (rHelper.isResponseOK()) {

				String updateTimeString = "";
				try {
					updateTimeString = rHelper.getDataJsonArray().getJSONObject(0).getString("city_last_update_time");
				} catch (JSONException e) {
				}

				// With no stored time, the server time is only saved and no download starts.
				// Otherwise the times are compared as integers. For example, stored "100" and
				// server "120" saves 120 and downloads the list, while equal or older server times
				// do nothing.
				if (TextUtils.isEmpty(getCityUpdateTime())) {
					setCityUpdateTime(updateTimeString);
				} else if (TextUtils.isEmpty(updateTimeString)){
					getCityListData();
				} else if(Integer.parseInt(updateTimeString) > Integer.parseInt(getCityUpdateTime())){
					setCityUpdateTime(updateTimeString);
					getCityListData();
				}
			}

		}
	};

	Response.Listener<JSONObject> cityResponseListener = new Response.Listener<JSONObject>() {
		public void onResponse(JSONObject response) {

			ResponseHelper rHelper = new ResponseHelper(response);

			if (rHelper.isResponseOK()) {
				DBHelper dbHelper = new DBHelper(mActivity);
				SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();

				JSONArray message_activity = rHelper.getDataJsonArray();
				// With no data array, the table is left untouched and the hand-off proceeds.
				if (message_activity == null) {
					sqliteDatabase.close();
					statrMainActivity();
					return;
				}

				// The table is cleared and refilled in one transaction, so a parse failure part-way
				// keeps the previous rows.
				sqliteDatabase.beginTransaction();
				sqliteDatabase.delete("city_list",null,null);
				
				try {
					// Row ids match array indexes.
					for (int i = 0; i < message_activity.length(); i++) {
						values.put("id", i);
						values.put("cityname", message_activity.getJSONObject(i).getString("city_name"));
						sqliteDatabase.insert("city_list", null, values);
					}
					sqliteDatabase.setTransactionSuccessful();
				} catch (JSONException e1) {
				}
				sqliteDatabase.endTransaction();
				
				sqliteDatabase.close();
			}
			// Runs for non-OK replies as well, so a server error still leaves the loading screen.
			statrMainActivity();
		}
	};

	Response.ErrorListener noMessageErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			ShowError("", error.getMessage());

			// Either request failing ends the loading screen, even if the other request is still
			// pending.
			statrMainActivity();
		}
	};

	private void statrMainActivity() {
		if (!isJumpToMainActivity) {
			isJumpToMainActivity = true;
			// When isFirstSetUp(false) returns true, SplashActivity is opened without the "open"
			// extra.
			if (isFirstSetUp(false)) {
				Intent introductOnIntent = new Intent(mActivity, SplashActivity.class);
				startActivity(introductOnIntent);
			} else {
				
				Intent mainActivity = new Intent(mActivity, MainActivity.class);
				mainActivity.putExtra("open", openExtra);
				startActivity(mainActivity);
			}
			// Finishing removes this screen from the back stack, so Back from the next screen does
			// not return here.
			finish();
		} else {
			isJumpToMainActivity = true;
		}
	}

	/**
	 * Returns false for a null context or when there is no active network; otherwise it reports
	 * whether the active network is available.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	/**
	 * Handles only GOTO_MAIN_ACTIVITY, which onResume posts when offline.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case GOTO_MAIN_ACTIVITY:

				statrMainActivity();
				break;
			}
		}
	};

}
