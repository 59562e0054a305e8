/*
 * Lets the user search other users by keyword, page through the matches in a pull-to-refresh list,
 * and open a user's profile screen by tapping a row. The search button and pull-down refresh both
 * read the text box, clear the adapter and request the first page with offset "0". Pull-up
 * load-more asks for the next page, using the "user_id" of the last received row, which is kept in
 * lastUserGuidString. The response listener appends rows to the adapter, switches between the list
 * and the error layout, and then ends the list's loading indicators. textChanged records edits
 * made since the last search, so paging can start again from the first page.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.action.hzzq.adapter.RecommendFriendsListAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.UserInfoModel;
import com.action.hzzq.util.ErrorTipToast;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.htz.alphabeticalorder.ClearEditText;
import com.widget.listview.XListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFriendsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener  {

	/**
	 * Number of users asked for per page; it is sent as "return_num".
	 */
	private int pageSize = 20;

	private Button searchButton;
	private ClearEditText searchText;
	
	private RelativeLayout mylayout;
	

	private RelativeLayout  relativeLayout_schedule_management_networkerror;
	private String searchString;
	private XListView recommendFriendsList;
	private RecommendFriendsListAdapter myRecommendAdapter;

	/**
	 * Paging cursor: "0" means no page has been received yet. After each response it holds the
	 * "user_id" of the last row, and onLoadMore sends it as "offset_id".
	 */
	private String lastUserGuidString = "0";
	
	/**
	 * Set by the text watcher on any edit. It is cleared whenever a search starts from the button,
	 * a refresh or a load-more.
	 */
	private boolean textChanged=false;
	
	private Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriends);
		activity=this; 
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		relativeLayout_schedule_management_networkerror = (RelativeLayout) findViewById(R.id.relativeLayout_schedule_management_networkerror);
		
		mylayout=(RelativeLayout) findViewById(R.id.relativeLayout_addFriendsActivity_myDraw);
		recommendFriendsList = (XListView) findViewById(R.id.listView_addFriendsActivity_recommendation);
		searchText = (ClearEditText) findViewById(R.id.editText_addFriendsActivity_search);
		searchButton = (Button) findViewById(R.id.button_addFriendsActivity_search);
		searchButton.setOnClickListener(this);

		myRecommendAdapter = new RecommendFriendsListAdapter(this);
		recommendFriendsList.setPullLoadEnable(true);
		recommendFriendsList.setPullRefreshEnable(true);

		recommendFriendsList.setXListViewListener(this);
		recommendFriendsList.setOnItemClickListener(this);
		recommendFriendsList.setAdapter(myRecommendAdapter);
		recommendFriendsList.setOnItemClickListener(this);

		searchText.addTextChangedListener(new TextWatcher() {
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

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			keyboardForces();
			finish();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	/**
	 * Each element of the data array becomes a UserInfoModel that is appended to the adapter. Rows
	 * add to what is already shown, which is why first-page searches clear the adapter first. A
	 * missing field throws into the catch and ends parsing at that element, so earlier rows stay.
	 * An adapter that is still empty afterwards shows a tip toast and swaps the list for the error
	 * layout.
	 */
	Response.Listener<JSONObject> searchFriendResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rHelper = new ResponseHelper(response);
			if (rHelper.isResponseOK()) {
				JSONArray ja = rHelper.getDataJsonArray();
				try {
					for (int i = 0; i < ja.length(); i++) {
						UserInfoModel uim = new UserInfoModel();
						uim.mUserGuid = ja.getJSONObject(i).getString("user_guid");
						uim.mName = ja.getJSONObject(i).getString("nickname");
						uim.mLogoURL = ja.getJSONObject(i).getString("logo");
						uim.mGender = ja.getJSONObject(i).getString("sex");
						uim.mLocation = ja.getJSONObject(i).getString("city_name");
						myRecommendAdapter.addData(uim);
						lastUserGuidString = ja.getJSONObject(i).getString("user_id");
					}
					if(myRecommendAdapter.getCount()==0){
						ErrorTipToast errorTipToast=new ErrorTipToast(activity, R.string.tip_search_null);
						errorTipToast.show();
						recommendFriendsList.setVisibility(View.GONE);
						relativeLayout_schedule_management_networkerror.setVisibility(View.VISIBLE);
					}else{
						recommendFriendsList.setVisibility(View.VISIBLE);
						relativeLayout_schedule_management_networkerror.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					
				}
			}
			// Runs even when the response is not OK, so the list is redrawn and the pull
			// indicators are released in every case.
			myRecommendAdapter.notifyDataSetChanged();
			stopLoadAndRefresh();
		}
	};

	/**
	 * For network or server failures, shows the Volley message and releases both pull indicators
	 * so the list does not stay in its loading state.
	 */
	Response.ErrorListener searchFriendErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			ShowError("",error.getMessage());
			stopLoadAndRefresh();
		}
	};

	/**
	 * Moves focus from the search box to the outer layout before pausing.
	 */
	@Override
	protected void onPause() {
		mylayout.setFocusable(true);
		mylayout.setFocusableInTouchMode(true);
		mylayout.requestFocus();
		keyboardForces();
		super.onPause();
	}

	/**
	 * Posts one page request for searchString, starting after offsetId ("0" for the first page).
	 * An empty keyword shows a tip and releases the indicators without sending anything. The token
	 * is built from the same timestamp that is sent with the request.
	 */
	private void searchUser(String offsetId) {

		if (TextUtils.isEmpty(searchString)) {
			ErrorTipToast errorTipToast=new ErrorTipToast(this, R.string.tip_search_content_cannot_be_empty);
			errorTipToast.show();
			stopLoadAndRefresh();
		}else{
		HashMap<String, String> searchMap = new HashMap<String, String>();
		searchMap.put("actioncode", "search_user_list");
		searchMap.put("user_guid", getUserGUID());
		searchMap.put("keyword", searchString);
		searchMap.put("return_num", pageSize+"");
		searchMap.put("offset_id", offsetId);
		String timeStamp = TimeInfo.getTimeString();
		searchMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		searchMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mUtilVolley.onRequestPost(searchMap, mActivity, URLString.URL_USER,
				searchFriendResponseListener, searchFriendErrorListener);
		}
	}

	private void stopLoadAndRefresh() {
		recommendFriendsList.stopLoadMore();
		recommendFriendsList.stopRefresh();
	}

	/**
	 * Search button: starts a new search from the first page and discards the rows shown before.
	 */
	@Override
	public void onClick(View v) {
		keyboardForces();
		textChanged = false;
		searchString = searchText.getText().toString();
		myRecommendAdapter.clearData();
		lastUserGuidString = "0";
		searchUser("0");
	}

	/**
	 * Takes the GUID from the tapped row's view-holder tag. If there is no tag, it falls back to
	 * the adapter item at position - 1. If no GUID is found, nothing opens.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String guid = "";
		RecommendFriendsListAdapter.ViewHolder vh=(RecommendFriendsListAdapter.ViewHolder)view.getTag();
		if (vh!=null) {
			guid = vh.guidString;
		}else{
			if(myRecommendAdapter.getCount()!=0){
				UserInfoModel uim= myRecommendAdapter.getItem(position-1);
				guid = uim.mUserGuid;
			}
		}
		
		if(!TextUtils.isEmpty(guid)){
			Intent intent=new Intent(mActivity, FriendsMessageActivity.class);
			intent.putExtra("userId", guid);
			startActivity(intent);
		}
	}

	/**
	 * Pull-down refresh: re-reads the box and reloads from the first page, the same as the search
	 * button.
	 */
	@Override
	public void onRefresh() {
		searchString = searchText.getText().toString();
		textChanged = false;
		myRecommendAdapter.clearData();
		lastUserGuidString = "0";
		searchUser("0");
	}

	/**
	 * Pull-up load-more: if a previous page exists, it continues after the last received user. If
	 * the text changed since then, the offset is reset to "0" so the new keyword is searched from
	 * the beginning. With no previous page it only stops the load-more indicator.
	 */
	@Override
	public void onLoadMore() {

		searchString = searchText.getText().toString();
		if (!lastUserGuidString.equals("0")) {
			if (textChanged) {
				textChanged = false;
				lastUserGuidString = "0";
				myRecommendAdapter.clearData();
				searchUser(lastUserGuidString);
			} else {
				searchUser(lastUserGuidString);
			}
		} else {
			recommendFriendsList.stopLoadMore();
		}
	}

}
