/*
 * Lists the notices of one activity, fetched from the server in pages of ten keyed by OFFSET_ID
 * and shown through ActionNoticeAdapter. Extras from the launching intent supply the activity id,
 * the member flag copied onto every row, and the leader flag. The leader flag decides whether the
 * add menu appears and is also passed to the adapter. A local receiver, live from onCreate to
 * onDestroy, reloads from offset "0" when notices change and hides the header image on a second
 * action.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.action.hzzq.adapter.ActionNoticeAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.ActionNoticeInfo;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动通知显示
 * 
 */
public class ActionNoticeActivity extends BaseActivity {
	private ArrayList<ActionNoticeInfo> list = new ArrayList<ActionNoticeInfo>();
	private Activity activity;
	private ListView listView_actionNoticeActivity_noticelist;
	private ImageView imageView_actionNoticeActivity_image;
	private LocalBroadcastManager mLocalBroadcastManager;
	private ActionNoticeAdapter adapter;
	private int selectItem;
	/**
	 * Static, so it is shared by every instance; when the intent has no extras, it keeps whatever
	 * value was set last.
	 */
	public static boolean is_leader;// 判断是否为创建者
	private Bundle data;
	private String activity_id;
	private String is_member;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.action.hzzq.UPDATE_ACTION_NOTICE")) {
				// Resetting the offset before the request makes the response handler clear the
				// list, so the reload replaces rows instead of appending them.
				OFFSET_ID = "0";
				getNoticeList();
			} else if(intent.getAction().equals("com.action.hzzq.UPDATE_ACTION_NOTICE_LINE")){
				imageView_actionNoticeActivity_image.setVisibility(View.GONE);
			}
		}
	};
	private String OFFSET_ID = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actionnotice);
		this.activity = this;
		getActionBar().setDisplayHomeAsUpEnabled(true);

		data = getIntent().getExtras();
		if (data != null) {
			activity_id = data.getString("activity_id");
			is_member = data.getString("is_member");
			is_leader = data.getBoolean("is_leader", false);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.action.hzzq.UPDATE_ACTION_NOTICE");
		intentFilter.addAction("com.action.hzzq.UPDATE_ACTION_NOTICE_LINE");
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(mReceiver);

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
	public boolean onCreateOptionsMenu(Menu menu) {
		// The add action is inflated only for leaders, so other users have no menu path to
		// ReleaseNoticeActivity here.
		if (is_leader) {
			getMenuInflater()
					.inflate(R.menu.menu_activity_actionnotice, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.actionbar_activity_actionnotice_add) {
			Intent myIntent = new Intent(mActivity, ReleaseNoticeActivity.class);
			// Only the activity id is forwarded, not the whole bundle.
			myIntent.putExtra("activity_id", activity_id);
			startActivity(myIntent);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		listView_actionNoticeActivity_noticelist = (ListView) findViewById(R.id.listView_actionNoticeActivity_noticelist);
		imageView_actionNoticeActivity_image = (ImageView) findViewById(R.id.imageView_actionNoticeActivity_image);
		// Hidden until a response brings at least one notice.
		imageView_actionNoticeActivity_image.setVisibility(View.GONE);
		// The adapter holds the same list object, so the handler's changes to list appear after
		// notifyDataSetChanged.
		adapter = new ActionNoticeAdapter(activity, list,is_leader);
		listView_actionNoticeActivity_noticelist.setAdapter(adapter);
		getNoticeList();
	}

	private void getNoticeList() {
		HashMap<String, String> noticeMap = new HashMap<String, String>();
		noticeMap.put("actioncode", "activity_notice_list");
		noticeMap.put("user_guid", getUserGUID());
		noticeMap.put("activity_id", activity_id);
		// Page size is ten; offset "0" marks the first page, which the handler treats as a full
		// refresh.
		noticeMap.put("return_num", "10");
		noticeMap.put("offset_id", OFFSET_ID);
		String timeStamp = TimeInfo.getTimeString();
		noticeMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		noticeMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mUtilVolley.onRequestPost(noticeMap, mActivity,
				URLString.URL_ACTIVITY, getNoticeListResponseListener,
				getNoticeListErrorListener);
	}

	/**
	 * 获取活动通知列表监听
	 */
	Response.Listener<JSONObject> getNoticeListResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// At offset "0" earlier rows are dropped; any other offset appends, so rows from
				// several pages accumulate.
				if (OFFSET_ID.equals("0")) {
					list.clear();
				}
				try {
					JSONArray ja = rh.getDataJsonArray();
					// getString throws when a field is missing. Rows added before the failure stay
					// in list, and the catch below shows them.
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						ActionNoticeInfo info = new ActionNoticeInfo();
						info.setNotice_content(jo.getString("notice_content"));
						info.setNotice_id(jo.getString("notice_id"));
						info.setNotice_time(jo.getString("notice_time"));
						info.setIs_member(is_member);
						list.add(info);
					}
					// The image is only ever made visible here; an empty result leaves its
					// visibility as it was.
					if(list.size() != 0){
						imageView_actionNoticeActivity_image.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}

			} else {
				mActivity.ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	/**
	 * 请求通知错误返回
	 */
	Response.ErrorListener getNoticeListErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// The empty code marks a transport failure; the list keeps its previous rows.
			mActivity.ShowError("", error.getMessage());

		}
	};

}
