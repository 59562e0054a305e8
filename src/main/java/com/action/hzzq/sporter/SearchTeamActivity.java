/*
 * Searches teams by keyword and shows them in a pull-to-refresh list whose rows open team details
 * by team id. The button, pull-to-refresh and load-more all call getSearchTeam, and one response
 * listener replaces or appends to the shared list depending on lastString. That cursor is "0" for
 * a first page; otherwise it is the team_id of the last row received, sent as offset_id.
 * textChanged marks edits since the last request, so load-more restarts instead of paging an old
 * keyword.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.action.hzzq.adapter.MyMessageTeamAdapter;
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

public class SearchTeamActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private Activity activity;
	private ArrayList<TeamListInfo> list;
	private XListView teamlist;
	/**
	 * Paging cursor: "0" requests and clears for a first page; otherwise it holds the last
	 * received team_id.
	 */
	private String lastString = "0";
	private ClearEditText editText_friendslistfragment_search;// 搜索框
	private Button button_friendslistfragment_search;
	/**
	 * Set by any edit and cleared whenever a search starts from the button, a refresh or a
	 * restarted load-more.
	 */
	private boolean textChanged = false;// 文本变化
	private RelativeLayout relativeLayout_searchteamactivity_networkerror;
	private MyMessageTeamAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchteam);
		activity = this;

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		teamlist = (XListView) findViewById(R.id.listview_searchteamactivity_teamList);
		editText_friendslistfragment_search = (ClearEditText) findViewById(R.id.editText_friendslistfragment_search);
		list = new ArrayList<TeamListInfo>();
		button_friendslistfragment_search = (Button) findViewById(R.id.button_friendslistfragment_search);
		relativeLayout_searchteamactivity_networkerror = (RelativeLayout) findViewById(R.id.relativeLayout_searchteamactivity_networkerror);
		adapter = new MyMessageTeamAdapter(mActivity, list);

		teamlist.setPullLoadEnable(true);
		teamlist.setPullRefreshEnable(true);
		teamlist.setXListViewListener(this);
		teamlist.setOnItemClickListener(searchTeamClick);
		teamlist.setAdapter(adapter);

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
						// Button searches always restart paging. No empty-keyword check is made
						// here, so an empty box is sent as an empty keyword.
						lastString = "0";
						InputMethodManager imm = (InputMethodManager) editText_friendslistfragment_search
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						// 没有焦点视图时 getCurrentFocus() 为 null，用搜索框的窗口
						imm.hideSoftInputFromWindow(editText_friendslistfragment_search
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						textChanged = false;
						getSearchTeam(editText_friendslistfragment_search
								.getText().toString());
					}
				});

	}

	private AdapterView.OnItemClickListener searchTeamClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are shifted down by one to index list, so position 0 maps to no team and
			// is ignored.
			if (position < 1) {
				return;
			}
			Intent actionDetailIntent = new Intent(activity,
					TeamDetailActivity.class);
			actionDetailIntent.putExtra("team_id", list.get(position - 1)
					.getTeam_id());
			startActivity(actionDetailIntent);
		}
	};

	Response.Listener<JSONObject> getSearchTeamResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			// Checked before the OK test, so a first-page request leaves the list empty even when
			// the server returns an error.
			if (lastString.equals("0")) {
				list.clear();
				adapter.notifyDataSetChanged();
			}
			if (rh.isResponseOK()) {
				try {
					JSONArray ja = rh.getDataJsonArray();

					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						TeamListInfo info = new TeamListInfo();
						info.setTeam_city(jo.getString("team_city"));
						info.setTeam_creator_guid(jo
								.getString("team_creator_guid"));
						info.setTeam_id(jo.getString("team_id"));
						info.setTeam_logo(jo.getString("team_logo"));
						info.setTeam_name(jo.getString("team_name"));
						info.setTeam_sport_name(jo.getString("team_sport_name"));
						// Set only after every field of this row has parsed, so it always names a
						// row that is added on the next line; a page ending in team_id 12 makes
						// the next load-more send offset_id 12.
						lastString = info.getTeam_id();
						list.add(info);
					}
					// The toast and the tip panel appear only when the whole list is empty; an
					// empty later page keeps the existing rows and shows no toast.
					if (list.size() == 0) {
						ErrorTipToast errorTipToast = new ErrorTipToast(
								activity, R.string.tip_search_null);
						errorTipToast.show();
						teamlist.setVisibility(View.GONE);
						relativeLayout_searchteamactivity_networkerror
								.setVisibility(View.VISIBLE);
					} else {
						teamlist.setVisibility(View.VISIBLE);
						relativeLayout_searchteamactivity_networkerror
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
			// Stops the spinners after success, a server error or a JSON failure alike.
			stopLoadAndRefresh();
		}

	};

	Response.ErrorListener getSearchTeamErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Network-level failure: an empty code is passed with Volley's message, then the
			// spinners are stopped.
			ShowError("", error.getMessage());
			stopLoadAndRefresh();
		}

	};

	/**
	 * Posts team_search with the keyword, a page size of 10 and the current cursor as offset_id.
	 * The token is built from the same timestamp that is sent and from the user GUID.
	 */
	private void getSearchTeam(String keyString) {
		HashMap<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("actioncode", "team_search");
		infoMap.put("user_guid", getUserGUID());
		infoMap.put("keyword", keyString);
		infoMap.put("return_num", "10");
		infoMap.put("offset_id", lastString);
		String timeStamp = TimeInfo.getTimeString();
		infoMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		infoMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mActivity.mUtilVolley.onRequestPost(infoMap, activity,
				URLString.URL_TEAM, getSearchTeamResponseListener,
				getSearchTeamErrorListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		keyboardForces();
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always reloads the first page for the current box text.
		textChanged = false;
		lastString = "0";
		getSearchTeam(editText_friendslistfragment_search.getText().toString());
	}

	@Override
	public void onLoadMore() {
		// Before any row has arrived the cursor is "0", and only the footer spinner is stopped.
		// After an edit the cursor is reset, so the response replaces the list; otherwise the next
		// page after lastString is appended.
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
	 * Both spinners are stopped because refresh and load-more share one pair of listeners.
	 */
	private void stopLoadAndRefresh() {
		teamlist.stopLoadMore();
		teamlist.stopRefresh();
	}

}
