/*
 * Shows a pull-to-refresh, paged list of recommended activities for the user's city and opens a
 * detail screen when a row is tapped. The first page is requested the first time the window gains
 * focus. Pull-down, the load-more footer and onEventMainThread all go through
 * getHotEventsActivity, whose shared response listener either replaces the list (when OFFSET_ID is
 * "0") or appends to it. OFFSET_ID and canLoadMore are the shared paging state: the offset is
 * the activity_id of the last row received, and the flag blocks a second load-more while one is in
 * flight. A local broadcast removes the row that was last tapped.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.action.hzzq.adapter.HotEventsAdapter;
import com.action.hzzq.adapter.MainAcitvityListInfo;
import com.action.hzzq.common.URLString;
import com.action.hzzq.sporter.view.LoadingGifDialogView;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.widget.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotEventsActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private Activity activity;
	// 界面控件
	private XListView xlistview_hotenents_activitylist;
	private HotEventsAdapter hotEventsAdapter;
	public LoadingGifDialogView loadingGifDialog;
	private LocalBroadcastManager mLocalBroadcastManager;
	RequestQueue mRequestQueue;
	// 列表数据
	private ArrayList<MainAcitvityListInfo> list = new ArrayList<MainAcitvityListInfo>();

	private int getActivityCountEveryTime = 10;
	/**
	 * Paging cursor sent as offset_id; "0" asks for the first page and also tells the response
	 * listener to clear the list before adding rows.
	 */
	private String OFFSET_ID = "0";
	/**
	 * True while no load-more request is pending; onLoadMore clears it and the response listener
	 * sets it back, so repeated footer triggers send only one request.
	 */
	private boolean canLoadMore = true;
	private String timeStamp;
	/**
	 * Index into list of the row last tapped, recorded in onItemClick and read by the dissolution
	 * broadcast receiver.
	 */
	private int select_potion;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.action.hzzq.DISSOLUTION_ACTION")) {
				// Removes the entry at the index recorded by the last tap, then notifies the
				// adapter so the row disappears from the screen.
				list.remove(select_potion);
				hotEventsAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotevents);

		activity = this;

		// ActionBar
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.action.hzzq.DISSOLUTION_ACTION");
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);

		initView();
	}

	private boolean fristInfo = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus can be gained many times, for example after returning from other screens or
		// dialogs; fristInfo limits the initial fetch and the loading dialog to the first time.
		if (hasFocus && fristInfo) {
			fristInfo = false;
			// The dialog must exist before the request returns, because the response listener
			// dismisses it through this field.
			buildLoadingView();
			// 初始化数据
			getHotEventsActivity();

			if (loadingGifDialog != null)
				loadingGifDialog.showAsActionBarDown();

		}
	}

	private void buildLoadingView() {
		View loadingView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		loadingGifDialog = new LoadingGifDialogView(loadingView, activity);

	}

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
		super.onDestroy();
		if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
			loadingGifDialog.dismiss();
		}
		// With the field nulled, a response that arrives after destruction skips the dismiss step.
		loadingGifDialog = null;
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_nearlylist_hotenvents, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean flag = true;
		int id = item.getItemId();

		if (id == android.R.id.home) {
			keyboardForces();
			finish();
		} else {
			if (id == R.id.action_activity_hotevents_nearbylist_search) {
				Intent it = new Intent(HotEventsActivity.this, SearchHotsActionActivity.class);
				startActivity(it);
			}
			// The search item also falls through to the superclass after starting the search
			// screen, and the superclass result becomes the return value.
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	public void onEventMainThread(Object event) {
		if (event instanceof MainAcitvityListInfo) {
			// Any MainAcitvityListInfo event resets the cursor, so the list is fetched from the
			// first page and replaced.
			OFFSET_ID = "0";
			getHotEventsActivity();
		}

	}

	private void initView() {

		// 适配器
		hotEventsAdapter = new HotEventsAdapter(mActivity, list);
		// 列表
		xlistview_hotenents_activitylist = (XListView) findViewById(R.id.xlistview_hotenents_activitylist);
		// Both pull directions are enabled; the list calls back onRefresh and onLoadMore on this
		// activity.
		xlistview_hotenents_activitylist.setPullLoadEnable(true);
		xlistview_hotenents_activitylist.setPullRefreshEnable(true);
		xlistview_hotenents_activitylist.setXListViewListener(this);
		xlistview_hotenents_activitylist.setAdapter(hotEventsAdapter);
		xlistview_hotenents_activitylist.setOnItemClickListener(this);
		initAction();
	}

	private void initAction() {

	}

	/**
	 * 弹出登录对话框
	 */
	private void openGotoLoginDialog() {

		DialogHelper dh = new DialogHelper(mActivity);
		dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
		dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent it = new Intent(HotEventsActivity.this.mActivity, LoginActivity.class);
				startActivity(it);
				dialog.cancel();
				mActivity.finish();
			}
		});
		dh.show(getResources().getString(R.string.dialog_login_text));
	}

	/** 列表点记录监听器 */
	public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
		// 第 0 项为下拉刷新的表头
		if (position >= 1) {
			// Row 0 of the XListView is the refresh header, so list indices are one less than
			// positions: tapping position 3 opens list.get(2). Positions past the last data item
			// are ignored by the size check.
			int potion = position - 1;
			select_potion = potion;
			if (potion < list.size()) {
				String activityIdString = list.get(potion).getActivity_id();
				String activity_logo = list.get(potion).getActivity_logo();
				Intent it = new Intent(mActivity, ActionDetailsActivity.class);
				it.putExtra("activity_id", activityIdString);
				it.putExtra("activity_logo", activity_logo);
				startActivity(it);
			}
		}

	}

	@Override
	public void onRefresh() {
		canLoadMore = true;
		// Resetting to "0" makes the response replace the list rather than extend it.
		OFFSET_ID = "0";
		getHotEventsActivity();
	}

	@Override
	public void onLoadMore() {
		if (canLoadMore) {
			canLoadMore = false;
			getHotEventsActivity();
		}

	}

	Response.Listener<JSONObject> activityResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {

			ResponseHelper rh = new ResponseHelper(response);

			if (rh.isResponseOK()) {
				// Checked before the loop, which overwrites OFFSET_ID, so a first-page response
				// clears the old rows exactly once.
				if (OFFSET_ID.equals("0")) {
					list.clear();
				}
				JSONObject jo;

				try {
					JSONArray ja = rh.getDataJsonArray();
					for (int i = 0; i < ja.length(); i++) {
						jo = ja.getJSONObject(i);

						MainAcitvityListInfo info = new MainAcitvityListInfo();
						info.setActivity_dtime(jo.getString("activity_dtime"));
						info.setActivity_id(jo.getString("activity_id"));
						info.setActivity_logo(jo.getString("activity_logo"));
						info.setActivity_name(jo.getString("activity_name"));
						info.setActivity_user_guid(jo.getString("activity_user_guid"));
						info.setActivity_user_logo(jo.getString("activity_user_logo"));
						info.setSport_name(jo.getString("sport_name"));
						info.setTemperature(jo.getString("activity_fav_num"));
						info.setAddress(jo.getString("activity_address"));
						info.setIs_offical(jo.getString("activity_offical"));
						info.setActivity_status(jo.getString("activity_status"));
						list.add(info);
						// After the loop OFFSET_ID holds the activity_id of the last row in the
						// page, which becomes the cursor for the next load-more; an empty page
						// leaves it unchanged.
						OFFSET_ID = jo.getString("activity_id");

					}
					// If a field is missing, getString throws and control jumps to the catch, so
					// rows added before it stay in list and the catch updates the adapter and the
					// pull indicators.
					hotEventsAdapter.notifyDataSetChanged();
					xlistview_hotenents_activitylist.stopLoadMore();
					xlistview_hotenents_activitylist.stopRefresh();
				} catch (JSONException e) {
					e.printStackTrace();
					hotEventsAdapter.notifyDataSetChanged();
					xlistview_hotenents_activitylist.stopLoadMore();
					xlistview_hotenents_activitylist.stopRefresh();
				}
			} else {
				mActivity.ShowError(rh.getErrorCode(), rh.getErrorMessage());
				xlistview_hotenents_activitylist.stopLoadMore();
				xlistview_hotenents_activitylist.stopRefresh();
			}
			// Reset on both success and server error so the footer can trigger another load.
			canLoadMore = true;
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}

		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A transport failure shows its message with an empty error code and stops both pull
			// indicators.
			mActivity.ShowError("", error.getMessage());
			xlistview_hotenents_activitylist.stopLoadMore();
			xlistview_hotenents_activitylist.stopRefresh();
			canLoadMore = true;
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}

		}
	};

	// 获取推荐活动
	private void getHotEventsActivity() {

		HashMap<String, String> getActivityMap = new HashMap<String, String>();
		getActivityMap.put("actioncode", "activity_list");
		getActivityMap.put("guest_city", mActivity.getUserActionCity());
		getActivityMap.put("recommend", "1");
		// Requests ten rows per page.
		getActivityMap.put("return_num", getActivityCountEveryTime + "");
		getActivityMap.put("offset_id", OFFSET_ID + "");
		getActivityMap.put("user_guid", mActivity.getUserGUID());
		// The timestamp is sent along with a token derived from it and the user's GUID, so both
		// values in one request belong together.
		timeStamp = TimeInfo.getTimeString();
		getActivityMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		String myToken = MessageTokenEncode.getUserGuidToken(tokenString, mActivity.getUserGUID());
		getActivityMap.put("token", myToken);
		// Posted through the shared Volley helper; the result arrives on activityResponseListener
		// or errorListener.
		mActivity.mUtilVolley.onRequestPost(getActivityMap, mActivity, URLString.URL_HOMEPAGEAD, activityResponseListener, errorListener);

	}
}
