/*
 * Shows the forum posts of an activity or a team, with their images and follow-up replies, in a
 * paged pull-to-refresh list. The launching intent chooses the target: a non-empty activity_id
 * selects activity posts, otherwise team_id is used. is_member and is_leader are handed to the
 * adapter, and is_member also decides whether the send-post menu item appears. postList sends a
 * request using the shared OFFSET_ID: a refresh sets it to "0", a load-more sets it to the
 * forum_id of the last loaded post, and the response listener clears the list only when it is "0".
 * A local broadcast with the UPDATE_POST_LIST action calls postList again.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.action.hzzq.adapter.AllPostAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.AllPostInfo;
import com.action.hzzq.model.PostDiscussInfo;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.widget.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllPostActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private Activity activity;

	private XListView listview_all_post_list;

	private AllPostAdapter adapter;
	/**
	 * Passed to the adapter when it is created. Responses fill it and then notify the adapter.
	 */
	private ArrayList<AllPostInfo> list = new ArrayList<AllPostInfo>();

	private String activity_id;
	private String team_id;

	private boolean is_member;
	private boolean is_leader;

	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Calls postList whenever a local broadcast with this action arrives; it is registered in
	 * initView.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("com.action.hzzq.UPDATE_POST_LIST")) {
				OFFSET_ID = "0";
				postList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_post);
		activity = this;

		getActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();

		if (intent != null) {
			activity_id = intent.getStringExtra("activity_id");
			team_id = intent.getStringExtra("team_id");
			is_member = intent.getBooleanExtra("is_member", false);
			is_leader = intent.getBooleanExtra("is_leader", false);
		}

		initView();
	}

	/**
	 * Runs after onCreate has read the intent, so the adapter is built with the is_member and
	 * is_leader values. It wires up the list, registers the receiver and then loads the first
	 * page.
	 */
	private void initView() {
		listview_all_post_list = (XListView) findViewById(R.id.listview_all_post_list);
		adapter = new AllPostAdapter(activity, list, is_member, is_leader);
		listview_all_post_list.setAdapter(adapter);
		listview_all_post_list.setPullLoadEnable(true);
		listview_all_post_list.setPullRefreshEnable(true);
		listview_all_post_list.setXListViewListener(this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.action.hzzq.UPDATE_POST_LIST");
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);

		postList();
	}

	/**
	 * Builds a forum_list request. A non-empty activity_id takes precedence over team_id. It asks
	 * for 10 posts after OFFSET_ID and signs the request with a token built from the same
	 * timestamp and the user GUID.
	 */
	private void postList() {
		HashMap<String, String> postListMap = new HashMap<String, String>();
		postListMap.put("actioncode", "forum_list");
		postListMap.put("user_guid", getUserGUID());
		if (!TextUtils.isEmpty(activity_id)) {
			postListMap.put("activity_id", activity_id);
			postListMap.put("forum_type", "activity");
		} else {
			postListMap.put("team_id", team_id);
			postListMap.put("forum_type", "team");
		}
		postListMap.put("return_num", "10");
		postListMap.put("offset_id", OFFSET_ID);

		String timeStamp = TimeInfo.getTimeString();
		postListMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		postListMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));

		mUtilVolley.onRequestPost(postListMap, mActivity, URLString.URL_FORUM,
				postListResponseListener, postListErrorListener);
	}

	/**
	 * "0" asks for the newest page and makes the response replace the list. Any other value is the
	 * forum_id of the last post shown, and its results are appended.
	 */
	private String OFFSET_ID = "0";
	/**
	 * Each data element maps to an AllPostInfo. forum_imgs and follow_array are parsed in their
	 * own try blocks, so a post missing either one is kept with an empty list. A missing top-level
	 * field throws to the outer catch and ends parsing for the rest of the page.
	 */
	Response.Listener<JSONObject> postListResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			listview_all_post_list.stopRefresh();
			listview_all_post_list.stopLoadMore();
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				if (OFFSET_ID.equals("0")) {  
					list.clear();
				}
				try {
					JSONArray ja = rh.getDataJsonArray();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						AllPostInfo info = new AllPostInfo();
						info.setForum_content(jo.getString("forum_content"));
						info.setForum_dtime(jo.getString("forum_dtime"));
						info.setForum_follows_num(jo
								.getString("forum_follows_num"));
						info.setForum_id(jo.getString("forum_id"));
						info.setIs_liked(jo.getString("is_liked"));
						info.setLikes_num(jo.getString("likes_num"));
						info.setNick_name(jo.getString("nick_name"));
						info.setUser_guid(jo.getString("user_guid"));
						info.setUser_logo(jo.getString("user_logo"));  
						ArrayList<String> imageList = new ArrayList<String>();
						try {
							JSONArray imageArray = jo.getJSONArray("forum_imgs");
							for (int j = 0; j < imageArray.length(); j++) {
								imageList.add(imageArray.getString(j));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						info.setForum_imgs(imageList);
						ArrayList<PostDiscussInfo> postList = new ArrayList<PostDiscussInfo>();
						try {
							JSONArray postArray = jo
									.getJSONArray("follow_array");
 							for (int j = 0; j < postArray.length(); j++) {
								JSONObject postObject = postArray
										.getJSONObject(j);

								PostDiscussInfo postDiscussInfo = new PostDiscussInfo();
								postDiscussInfo
										.setForum_follow_content(postObject
												.getString("forum_follow_content"));
								postDiscussInfo
										.setForum_follow_dtime(postObject
												.getString("forum_follow_dtime"));
								postDiscussInfo.setForum_follow_id(postObject
										.getString("forum_follow_id"));
								postDiscussInfo.setUser_guid(postObject
										.getString("user_guid"));
								postDiscussInfo.setNick_name(postObject
										.getString("nick_name"));
  								postList.add(postDiscussInfo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						info.setFollow_array(postList);
						list.add(info);
					}
					// Redraws with the updated list.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}

			} else {
				// A non-OK response shows the server's error code and message, and the list is
				// left as it was.
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	/**
	 * For transport failures, shows the Volley message only.
	 */
	Response.ErrorListener postListErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			listview_all_post_list.stopRefresh();
			listview_all_post_list.stopLoadMore();
			ShowError("", error.getMessage());
		}
	};

	/**
	 * Pull-down refresh: resets the cursor so the response replaces the list with the newest
	 * posts.
	 */
	@Override
	public void onRefresh() {
		OFFSET_ID = "0";
		postList();
	}

	/**
	 * An empty list has no cursor to continue from, so only the indicator is stopped. Otherwise
	 * the last post's forum_id becomes the offset. For example, with posts whose ids end in "57",
	 * the next request sends offset_id "57".
	 */
	@Override
	public void onLoadMore() {
		if (list.size() == 0) {
			listview_all_post_list.stopLoadMore();
		} else {
			OFFSET_ID = list.get(list.size() - 1).getForum_id();
			postList();
		}
	}

	@Override
	protected void onDestroy() {
		if (mLocalBroadcastManager != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Only members get the send-post icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (is_member) {
			getMenuInflater().inflate(R.menu.menu_all_post_send_icon, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The send item opens the posting screen and then still falls through to the superclass
	 * handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			keyboardForces();
			finish();
			return true;
		} else {
			if (item.getItemId() == R.id.action_all_post_send) {
				goToPostingActivity();
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Passes both ids so the posting screen targets the same activity or team; whichever was not
	 * supplied by the intent is passed as null.
	 */
	private void goToPostingActivity() {
		Intent myIntent = new Intent(mActivity, PostingActivity.class);
		myIntent.putExtra("activity_id", activity_id);
		myIntent.putExtra("team_id", team_id);
		startActivity(myIntent);
	}

}
