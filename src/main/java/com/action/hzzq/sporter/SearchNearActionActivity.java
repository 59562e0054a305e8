/*
 * Searches activities by title keyword and shows them in a pull-to-refresh list whose rows open
 * that activity's details. The search button, pull-to-refresh and load-more all call
 * getSearchTeam, and one response listener either replaces the shared list or appends to it. The
 * field lastString drives paging: "0" asks for the first page and makes the response clear the
 * list, while any other value is the last activity id received and is sent as the offset.
 * textChanged records edits made since the last request, so load-more can restart from the first
 * page instead of paging an old keyword.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.adapter.MainAcitvityListInfo;
import com.action.hzzq.adapter.NearbyActionListAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.TeamListInfo;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.htz.alphabeticalorder.ClearEditText;
import com.widget.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's listener interface so that pull gestures call onRefresh and onLoadMore
 * below.
 */
public class SearchNearActionActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private Activity activity;
	private ArrayList<MainAcitvityListInfo> list;
	private XListView teamlist;
	/**
	 * Paging cursor: "0" means start over; otherwise it holds the activity_id of the last row
	 * appended and is sent as offset_id.
	 */
	private String lastString = "0";
	private ClearEditText editText_friendslistfragment_search;// 搜索框
	private Button button_friendslistfragment_search;
	/**
	 * Set by any edit to the search box and cleared whenever a request starts from the button, a
	 * refresh or a restarted load-more.
	 */
	private boolean textChanged = false;// 文本变化
	private RelativeLayout relativeLayout_schedule_management_networkerror;
	private TextView textView_searchteamactivity_tip;
	private TeamListInfo onClikeTeamInfo;// 保存点击时得到的球队对象
	private NearbyActionListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchteam);
		activity = this;

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		teamlist = (XListView) findViewById(R.id.listview_searchteamactivity_teamList);
		editText_friendslistfragment_search = (ClearEditText) findViewById(R.id.editText_friendslistfragment_search);
		list = new ArrayList<MainAcitvityListInfo>();
		button_friendslistfragment_search = (Button) findViewById(R.id.button_friendslistfragment_search);
		relativeLayout_schedule_management_networkerror = (RelativeLayout) findViewById(R.id.relativeLayout_searchteamactivity_networkerror);

		textView_searchteamactivity_tip = (TextView) findViewById(R.id.textView_searchteamactivity_tip);
		textView_searchteamactivity_tip.setText(getResources().getString(
				R.string.schedule_tip));

		// list is never reassigned after this; it is changed in place and every change is followed
		// by notifyDataSetChanged.
		adapter = new NearbyActionListAdapter(mActivity, list);

		teamlist.setPullLoadEnable(true);
		teamlist.setPullRefreshEnable(true);
		teamlist.setXListViewListener(this);
		teamlist.setOnItemClickListener(searchTeamClick);
		teamlist.setAdapter(adapter);

		// Only onTextChanged does anything: any edit marks the shown results as stale for
		// onLoadMore.
		editText_friendslistfragment_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				textChanged = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		button_friendslistfragment_search
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A button search always starts from the first page, so its response
						// clears the old rows.
						lastString = "0";
						InputMethodManager imm = (InputMethodManager) editText_friendslistfragment_search
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editText_friendslistfragment_search
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						textChanged = false;
						String key = editText_friendslistfragment_search
								.getText().toString();
						// An empty keyword gets a toast and no request is sent; onRefresh makes no
						// such check and searches with whatever text the box holds.
						if (TextUtils.isEmpty(key)) {
							ErrorTipToast errorTipToast = new ErrorTipToast(
									activity, "请输入关键字");
							errorTipToast.show();
						} else
							getSearchTeam(key);
					}
				});

	}

	private AdapterView.OnItemClickListener searchTeamClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position < 1) {
				return;
			}
			Intent actionDetailIntent = new Intent(activity,
					ActionDetailsActivity.class);
			// The list view puts a header row at position 0, so adapter row N is list index N-1;
			// a tap on the header returns above.
			actionDetailIntent.putExtra("activity_id", list.get(position - 1)
					.getActivity_id());
			startActivity(actionDetailIntent);
		}
	};

	Response.Listener<JSONObject> getSearchTeamResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			// This runs before the OK check, so a first-page request clears the old rows even when
			// the server then reports an error.
			if (lastString.equals("0")) {
				list.clear();
				adapter.notifyDataSetChanged();
			}
			if (rh.isResponseOK()) {
				try {
					JSONArray ja = rh.getDataJsonArray();

					// A missing key makes getString throw and ends the loop; rows already added in
					// this pass stay, and the catch only refreshes the adapter without updating
					// visibility.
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
						// The activity_fav_num value is stored through setTemperature.
						info.setTemperature(jo.getString("activity_fav_num"));

						info.setAddress(jo.getString("activity_address"));
						info.setIs_offical(jo.getString("activity_offical"));
						info.setActivity_status(jo
								.getString("activity_status"));
						list.add(info);
						// Each row overwrites the cursor, so after the loop it holds the last id.
						// For example, a page whose last row has id 57 makes the next load-more
						// send offset_id 57. An empty page leaves the cursor unchanged.
						lastString = jo.getString("activity_id");
					}
					// This tests the whole list, not this page: an empty later page keeps the
					// existing rows visible, while an empty first page hides the list and shows
					// the tip panel.
					if (list.size() == 0) {
						teamlist.setVisibility(View.GONE);
						relativeLayout_schedule_management_networkerror
								.setVisibility(View.VISIBLE);
					} else {
						teamlist.setVisibility(View.VISIBLE);
						relativeLayout_schedule_management_networkerror
								.setVisibility(View.GONE);
					}

					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
			} else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
			// Reached after success, a server error or a JSON failure, so the refresh and
			// load-more spinners stop in each of those cases.
			stopLoadAndRefresh();
		}

	};

	Response.ErrorListener getSearchTeamErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Network-level failure: an empty code is passed with Volley's message, and the
			// spinners are stopped as on the success path.
			ShowError("", error.getMessage());
			stopLoadAndRefresh();
		}

	};

	/**
	 * Builds the activity_list_adv request. Only keyword_title carries the user's text, the city,
	 * region and sport filters are sent empty, and return_num asks for 10 rows after offset_id.
	 */
	private void getSearchTeam(String keyString) {
		HashMap<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("actioncode", "activity_list_adv");
		infoMap.put("user_guid", getUserGUID());
		infoMap.put("match_type", "0");
		infoMap.put("keyword_city", "");
		infoMap.put("keyword_title", keyString);
		infoMap.put("keyword_region", "");
		infoMap.put("recommend", "0");
		infoMap.put("keyword_sportid", "");
		infoMap.put("return_num", "10");
		infoMap.put("offset_id", lastString);
		// The token is derived from this same timestamp and then from the user GUID, so the
		// timestamp is read once and the same value is sent with its token.
		String timeStamp = TimeInfo.getTimeString();
		infoMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		infoMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mActivity.mUtilVolley.onRequestPost(infoMap, activity,
				URLString.URL_ACTIVITY, getSearchTeamResponseListener,
				getSearchTeamErrorListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up arrow enabled in onCreate just closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	Response.Listener<JSONObject> teamRelationshipResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				try {
					JSONObject jo = rh.getDataJsonArray().getJSONObject(0);
					// 跳转
					Intent actionDetailIntent = new Intent(activity,
							TeamDetailActivity.class);
					actionDetailIntent.putExtra("TEAM_INFO", onClikeTeamInfo);
					actionDetailIntent.putExtra("is_members",
							jo.getString("is_members"));
					actionDetailIntent.putExtra("user_role",
							jo.getString("user_role"));
					startActivity(actionDetailIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}

	};

	private void getTeamRelationship() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actioncode", "team_user_relationship");
		map.put("user_guid", getUserGUID());
		map.put("team_id", onClikeTeamInfo.getTeam_id());
		String timeStamp = TimeInfo.getTimeString();
		map.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		map.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mActivity.mUtilVolley.onRequestPost(map, mActivity,
				URLString.URL_TEAM, teamRelationshipResponseListener,
				teamRelationshipErrorListener);
	}

	Response.ErrorListener teamRelationshipErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			ShowError("", error.getMessage());
		}

	};

	@Override
	protected void onPause() {
		keyboardForces();
		super.onPause();
	}

	/**
	 * Pull-to-refresh always reloads the first page for the current box text and clears the edit
	 * flag.
	 */
	@Override
	public void onRefresh() {
		textChanged = false;
		lastString = "0";
		getSearchTeam(editText_friendslistfragment_search.getText().toString());
	}

	/**
	 * While the cursor is still "0", no row has been received yet, so this only stops the footer
	 * spinner. If the box was edited since the last request, the cursor is reset and the response
	 * replaces the list with the new keyword's first page. Otherwise the page after lastString is
	 * fetched with the current text.
	 */
	@Override
	public void onLoadMore() {
		if (!lastString.equals("0")) {
			if (textChanged) {
				textChanged = false;
				lastString = "0";
				getSearchTeam(editText_friendslistfragment_search.getText()
						.toString());
			} else
				getSearchTeam(editText_friendslistfragment_search.getText()
						.toString());
		} else {
			teamlist.stopLoadMore();
		}
	}

	/**
	 * Stops both spinners, because the same listeners serve refresh and load-more requests and do
	 * not record which one started them.
	 */
	private void stopLoadAndRefresh() {
		teamlist.stopLoadMore();
		teamlist.stopRefresh();
	}

}
