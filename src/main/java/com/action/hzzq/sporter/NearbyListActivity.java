/*
 * Shows a paged list of sports activities near the user's city and opens an activity's details
 * when a row is tapped. On the first window focus the city is taken from the stored user setting,
 * or from a one-time location fix when none is stored, and then getNearByActivity posts the first
 * page request. activityResponseListener replaces or extends the shared list and advances
 * OFFSET_ID, which later refresh and load-more requests read. A local broadcast removes the row
 * the user last opened.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.action.hzzq.adapter.MainAcitvityListInfo;
import com.action.hzzq.adapter.NearbyActionListAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.view.LoadingGifDialogView;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.widget.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyListActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	RequestQueue mRequestQueue;
	private NearbyActionListAdapter myActionAdapter;// 活动适配器
	private ArrayList<MainAcitvityListInfo> list = new ArrayList<MainAcitvityListInfo>();
	private XListView xlistview_activity_nearbylist_activitylist;
	private int getActivityCountEveryTime = 10;
	/**
	 * Paging cursor: "0" asks for the first page and makes the response replace the list;
	 * otherwise it holds the activity_id of the last row received.
	 */
	private String OFFSET_ID = "0";
	/**
	 * Index into list of the row last opened from onItemClick; the dissolution receiver removes
	 * exactly this index.
	 */
	private int select_potion;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The details screen opened from here may announce a dissolution; the opened row is
			// then dropped and the adapter redrawn.
			if (intent.getAction().equals("com.action.hzzq.DISSOLUTION_ACTION")) {
				list.remove(select_potion);
				myActionAdapter.notifyDataSetChanged();

			}
		}
	};
	private LocalBroadcastManager mLocalBroadcastManager;
	public LoadingGifDialogView loadingGifDialog;
	/**
	 * Makes the first-load work in onWindowFocusChanged run only once, not on every later focus
	 * gain.
	 */
	private boolean fristInfo = true;
	private Activity activity;

	private LocationClient mLocationClient;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearbylist);
		activity = this;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.action.hzzq.DISSOLUTION_ACTION");
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
		initView();
	}

	private void getLocal() {
		// The client is stopped in MyLocationListener after its first result, so this lookup
		// yields a single city.
		mLocationClient = new LocationClient(activity);// 声明LocationClient类
		mLocationClient.registerLocationListener(new MyLocationListener());
		setLocOption();
		mLocationClient.start();
	}

	private void setLocOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果坐标系为gcj02
		// A 5000 ms scan interval is set, but the listener stops the client after the first
		// callback, so only one fix is used.
		int span = 5000;
		option.setScanSpan(span);//设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	};

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		keyboardForces();
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
			loadingGifDialog.dismiss();
		}
		loadingGifDialog = null;
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// Pairs with the registration in onCreate, so the receiver never outlives the activity.
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
		super.onDestroy();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_nearlylist_hotenvents,
				menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			keyboardForces();
			finish();
			return true;
		}
		if (id == R.id.action_activity_hotevents_nearbylist_search) {
			Intent intent = new Intent(this, SearchNearActionActivity.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Loading starts on the first focus gain rather than in onCreate; fristInfo is cleared
		// first so later focus changes skip this block.
		if (hasFocus && fristInfo) {
			fristInfo = false;
			buildLoadingView();
			// With no stored city the request is deferred: MyLocationListener fills address and
			// calls getNearByActivity itself.
			if (TextUtils.isEmpty(getUserNearActionCity())) {
				getLocal();
			} else {
				address = getUserNearActionCity();
				getNearByActivity();
			}

			if (loadingGifDialog != null) {
				loadingGifDialog.showAsActionBarDown();
			}
		}
	}

	private void buildLoadingView() {
		View view = activity.getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);
		loadingGifDialog = new LoadingGifDialogView(view, activity);
	}

	private void initView() {
		myActionAdapter = new NearbyActionListAdapter(mActivity, list);
		xlistview_activity_nearbylist_activitylist = (XListView) findViewById(R.id.xlistview_activity_nearbylist_activitylist);
		xlistview_activity_nearbylist_activitylist.setPullLoadEnable(true);
		xlistview_activity_nearbylist_activitylist.setPullRefreshEnable(true);
		xlistview_activity_nearbylist_activitylist.setXListViewListener(this);
		xlistview_activity_nearbylist_activitylist.setAdapter(myActionAdapter);
		xlistview_activity_nearbylist_activitylist.setOnItemClickListener(this);
		initAction();
	}

	private void initAction() {

	}

	private void openGotoLoginDialog() {
		DialogHelper dh = new DialogHelper(mActivity);
		dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
		dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(mActivity, LoginActivity.class);
				startActivity(intent);
				dialog.cancel();
				mActivity.finish();
			}
		});
		dh.show("尚未登录！是否跳转到登录界面");
	}

	/**
	 * Guards load-more: onLoadMore clears it so a second pull during a pending request sends
	 * nothing, and onRefresh and activityResponseListener set it back to true.
	 */
	private boolean canLoadMore = true;

	@Override
	public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
		// position 0 is the list header
		if (position >= 1) {
			select_potion = position - 1;
			if (select_potion < list.size()) {
				Intent actionDetailIntent = new Intent(mActivity,
						ActionDetailsActivity.class);
				actionDetailIntent.putExtra("activity_id", list.get(
						select_potion).getActivity_id());
				startActivity(actionDetailIntent);
			}
		}
	}

	@Override
	public void onRefresh() {
		canLoadMore = true;
		// Resetting the cursor makes the next response clear the list instead of appending.
		OFFSET_ID = "0";
		getNearByActivity();

	}

	@Override
	public void onLoadMore() {
		if (canLoadMore) {
			canLoadMore = false;
			getNearByActivity();
		}
	}

	private String timeStamp;
	Response.Listener<JSONObject> activityResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);

			if (rh.isResponseOK()) {
				// A first-page response replaces the list; later pages append below the existing
				// rows.
				if (OFFSET_ID.equals("0")) {
					list.clear();
				}
				try {
					JSONArray ja = rh.getDataJsonArray();
					for (int i = 0; i < ja.length(); i++) {

						JSONObject jo = ja.getJSONObject(i);
						MainAcitvityListInfo info = new MainAcitvityListInfo();
						info.setActivity_dtime(jo.getString("activity_dtime"));
						info.setActivity_id(jo.getString("activity_id"));
						info.setActivity_logo(jo.getString("activity_logo"));
						info.setActivity_name(jo.getString("activity_name"));
						info.setActivity_user_guid(jo
								.getString("activity_user_guid"));
						info.setActivity_user_logo(jo
								.getString("activity_user_logo"));
						info.setSport_name(jo.getString("sport_name"));
						// The temperature field is filled from the favourite count.
						info.setTemperature(jo.getString("activity_fav_num"));
						info.setAddress(jo.getString("activity_address"));
						info.setIs_offical(jo.getString("activity_offical"));
						info.setActivity_status(jo
								.getString("activity_status"));
						list.add(info);
						// After the loop the cursor holds the last row's id; with ten rows
						// returned, the tenth id becomes offset_id for the next load-more.
						OFFSET_ID = jo.getString("activity_id");
					}
					myActionAdapter.notifyDataSetChanged();
					xlistview_activity_nearbylist_activitylist.stopLoadMore();
					xlistview_activity_nearbylist_activitylist.stopRefresh();
				} catch (JSONException e) {
					e.printStackTrace();
					myActionAdapter.notifyDataSetChanged();
					xlistview_activity_nearbylist_activitylist.stopLoadMore();
					xlistview_activity_nearbylist_activitylist.stopRefresh();
				}

			} else {
				mActivity.ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
			// Runs for both accepted and rejected responses, so load-more works again after
			// either.
			canLoadMore = true;
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
			mActivity.ShowError("", error.getMessage());
			canLoadMore = true;
			xlistview_activity_nearbylist_activitylist.stopLoadMore();
			xlistview_activity_nearbylist_activitylist.stopRefresh();
		}
	};

	/**
	 * Posts one page request: return_num is 10, offset_id is the current cursor, guest_city is the
	 * chosen city.
	 */
	private void getNearByActivity() {
		HashMap<String, String> getActivityMap = new HashMap<String, String>();
		getActivityMap.put("actioncode", "activity_list");
		getActivityMap.put("guest_city", address);
		getActivityMap.put("recommend", "2");
		getActivityMap.put("return_num", "" + getActivityCountEveryTime);
		getActivityMap.put("offset_id", "" + OFFSET_ID);
		getActivityMap.put("user_guid", mActivity.getUserGUID());

		// The same timestamp is sent as a parameter and used to build the token, so both are taken
		// from this one value.
		timeStamp = TimeInfo.getTimeString();
		getActivityMap.put("timestamp", timeStamp);
		// The token is built in two steps, first from the timestamp and then combined with the
		// user GUID.
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		getActivityMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString,
						mActivity.getUserGUID()));

		mActivity.mUtilVolley.onRequestPost(getActivityMap, mActivity,
				URLString.URL_HOMEPAGEAD, activityResponseListener,
				errorListener);
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			address = location.getCity();// 获取城市
			// Storing the city lets later launches skip locating and request at once.
			setUserNearActionCity(address);
			getNearByActivity();
			mLocationClient.stop();
		}
	}

}
