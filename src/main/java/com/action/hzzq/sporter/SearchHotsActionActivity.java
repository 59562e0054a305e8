/*
 * Searches events by title keyword and shows the results in a paged pull-to-refresh list.
 * lastString is the paging cursor. "0" means start from the first page; after each reply it holds
 * the activity_id of the last item received and is sent as offset_id. The search button and
 * onRefresh reset the cursor, while onLoadMore continues from it unless the text was edited since
 * the last search, in which case it starts over. The response listener replaces the list when the
 * cursor was "0" and appends otherwise, and tapping a row opens that event's details.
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

import com.action.hzzq.adapter.HotEventsAdapter;
import com.action.hzzq.adapter.MainAcitvityListInfo;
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
 * 此类为热门活动搜索
 */
public class SearchHotsActionActivity extends BaseActivity implements XListView.IXListViewListener{
	/**
	 * This instance, used as the Context for toasts, intents and the search request.
	 */
	private Activity activity;  
	private XListView teamlist;
	/**
	 * Backs the adapter and is changed in place; each change becomes visible only after
	 * notifyDataSetChanged.
	 */
	private ArrayList<MainAcitvityListInfo> list;
	private HotEventsAdapter adapter;
	private ClearEditText editText_friendslistfragment_search;
	private Button button_friendslistfragment_search;
	private RelativeLayout relativeLayout_schedule_management_networkerror;
	private TextView textView_searchteamactivity_tip; 
	/**
	 * Paging cursor: "0" for the first page, otherwise the last received activity_id.
	 */
	private String lastString = "0";
	/**
	 * Set by any edit since the last search, so onLoadMore can restart instead of appending
	 * results for a different keyword.
	 */
	private boolean textChanged = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_searchteam);
		activity = this; 
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		teamlist= (XListView) findViewById(R.id.listview_searchteamactivity_teamList);
		editText_friendslistfragment_search = (ClearEditText)findViewById(R.id.editText_friendslistfragment_search);
		list = new ArrayList<MainAcitvityListInfo>();
		button_friendslistfragment_search = (Button) findViewById(R.id.button_friendslistfragment_search); 
		relativeLayout_schedule_management_networkerror = (RelativeLayout) findViewById(R.id.relativeLayout_searchteamactivity_networkerror); 
		textView_searchteamactivity_tip = (TextView) findViewById(R.id.textView_searchteamactivity_tip); 
		textView_searchteamactivity_tip.setText(getResources().getString(R.string.schedule_tip));
		// The adapter is given this same list reference, which is why later clear and add calls on
		// list show up after a notify.
		adapter = new HotEventsAdapter(mActivity,list);   
		// Pulling down calls onRefresh and pulling up calls onLoadMore through the listener set on
		// the next lines.
		teamlist.setPullLoadEnable(true);
		teamlist.setPullRefreshEnable(true);
		teamlist.setXListViewListener(this);
		teamlist.setOnItemClickListener(searchTeamClick);  
		teamlist.setAdapter(adapter);   
		editText_friendslistfragment_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Any edit counts, even one that returns the text to the previous keyword.
				textChanged = true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			 
			@Override
			public void afterTextChanged(Editable s) { }
		});
		button_friendslistfragment_search.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) { 
				// The cursor is reset before the request so the response listener clears the old
				// results instead of appending to them.
				lastString="0";
				InputMethodManager imm = (InputMethodManager) editText_friendslistfragment_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(editText_friendslistfragment_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				textChanged = false;
				String key = editText_friendslistfragment_search.getText().toString();
				// An empty keyword shows a tip and sends nothing; onRefresh has no such check and
				// will send an empty keyword.
				if(TextUtils.isEmpty(key)){
					ErrorTipToast errorTipToast = new ErrorTipToast(activity, "请输入关键字");
					errorTipToast.show();
				}else{
					getSearchTeam(key);
				}
			}
		});
		
	}   
	
	
	private void getSearchTeam(String keyString){
		HashMap<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("actioncode", "activity_list_adv");
		infoMap.put("user_guid", getUserGUID());
		  
		// Only keyword_title and offset_id vary between calls; the other filters are fixed, and
		// each page asks for 10 items.
		infoMap.put("match_type", "0");
		infoMap.put("keyword_city", "");
		infoMap.put("keyword_title", keyString);
		infoMap.put("keyword_region", "");
		infoMap.put("recommend", "1");
		infoMap.put("keyword_sportid", "");
		infoMap.put("return_num", "10");
		infoMap.put("offset_id", lastString);
		String timeStamp = TimeInfo.getTimeString();
		infoMap.put("timestamp", timeStamp);
		// The token is derived from the same timestamp and combined with the user GUID, so both
		// map entries must come from this one value.
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		infoMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mActivity.mUtilVolley.onRequestPost(infoMap, activity,URLString.URL_ACTIVITY, this.getSearchTeamResponseListener, this.getSearchTeamErrorListener);	
	}
	 
	Response.Listener<JSONObject> getSearchTeamResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			// The clear happens before success is checked, so a failed first-page search also
			// empties the list.
			if(lastString.equals("0")){
				list.clear();
				adapter.notifyDataSetChanged();
			}
			if (rh.isResponseOK()) {
				try {
					// Each field is read with getString; a missing key throws, which ends the loop
					// while keeping the items already added.
					JSONArray ja = rh.getDataJsonArray();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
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
						// Updated per item, so it ends as the last item's id: if a page returns
						// ids 31 then 27, the next load sends offset_id 27. An empty first page
						// leaves it at "0".
						lastString =  jo.getString("activity_id");
					}
					// With no results, the list is hidden and the layout with the network-error id
					// is shown in its place.
					if(list.size()==0){
						teamlist.setVisibility(View.GONE);
						relativeLayout_schedule_management_networkerror.setVisibility(View.VISIBLE);
					}else{
						teamlist.setVisibility(View.VISIBLE);
						relativeLayout_schedule_management_networkerror.setVisibility(View.GONE);
					} 
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					SearchHotsActionActivity.this.ShowError("", e.getMessage());
				}
			} else {
				SearchHotsActionActivity.this.ShowError(rh.getErrorCode(),rh.getErrorMessage());
			}
			// Called on every reply, success or not, so neither the header nor the footer spinner
			// is left running.
			stopLoadAndRefresh();
		}
	};
	Response.ErrorListener getSearchTeamErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			SearchHotsActionActivity.this.ShowError("", error.getMessage());
			stopLoadAndRefresh();
		}
	};
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;;
		if(item.getItemId() == android.R.id.home){
			finish();
			ret = true;
		}else{
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	private AdapterView.OnItemClickListener searchTeamClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions are shifted by one: position 0 is not a result and is ignored, and
			// position 1 maps to list index 0.
			if (position < 1) {
				return;
			}
			Intent actionDetailIntent = new Intent(activity,ActionDetailsActivity.class); 
			actionDetailIntent.putExtra("activity_id", list.get(position-1).getActivity_id());
			startActivity(actionDetailIntent);
		}
	};
	
	private TeamListInfo onClikeTeamInfo;
	
	/**
	 * Asks the server how the current user relates to the team in onClikeTeamInfo, which must be
	 * set before the call.
	 */
	private void getTeamRelationship(){
		HashMap<String, String> map = new HashMap<String, String>(); 
		map.put("actioncode", "team_user_relationship");
		map.put("user_guid", getUserGUID());
		map.put("team_id",onClikeTeamInfo.getTeam_id());
		String timeStamp = TimeInfo.getTimeString();
		map.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		map.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mActivity.mUtilVolley.onRequestPost(map, mActivity,URLString.URL_TEAM, this.teamRelationshipResponseListener,this.teamRelationshipErrorListener);
	}
	
	Response.Listener<JSONObject> teamRelationshipResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				try {
					// Only the first element of the data array is used; an empty array throws
					// here, and the catch leaves the screen where it is.
					JSONObject jo = rh.getDataJsonArray().getJSONObject(0);
					Intent actionDetailIntent = new Intent(activity,TeamDetailActivity.class); 
					actionDetailIntent.putExtra("TEAM_INFO", onClikeTeamInfo);
					actionDetailIntent.putExtra("is_members", jo.getString("is_members"));
					actionDetailIntent.putExtra("user_role", jo.getString("user_role"));   
					startActivity(actionDetailIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			} else {
				SearchHotsActionActivity.this.ShowError(rh.getErrorCode(),rh.getErrorMessage());
			}
		}
	};
	Response.ErrorListener teamRelationshipErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			SearchHotsActionActivity.this.ShowError("", error.getMessage());
		}
	};
	
	@Override
	protected void onPause() {
		keyboardForces();
		super.onPause(); 
	}

	@Override
	public void onRefresh() {
		 // A refresh always restarts from the first page with the current text, even when that
		 // text is empty.
		 textChanged = false;
		 lastString="0";
		 getSearchTeam(editText_friendslistfragment_search.getText().toString());
	}

	@Override
	public void onLoadMore() {
		// A cursor of "0" means no items have been received since the last reset, so there is
		// nothing to continue from and only the footer is stopped.
		if(!lastString.equals("0")){
			// If the text changed, paging restarts and the new keyword's results replace the list
			// instead of being appended.
			if (textChanged) {
				textChanged = false;
				lastString = "0";
				getSearchTeam(editText_friendslistfragment_search.getText().toString());
			} else {
				// Same keyword: the next page is requested from the current cursor.
				getSearchTeam(editText_friendslistfragment_search.getText().toString());
			}
		}else{
			teamlist.stopLoadMore();
		}
	}
	
	 
	private void stopLoadAndRefresh(){
		// Both are stopped because the shared listeners do not know whether a refresh or a
		// load-more started the request.
		teamlist.stopLoadMore();
		teamlist.stopRefresh();
		 
	}
}
