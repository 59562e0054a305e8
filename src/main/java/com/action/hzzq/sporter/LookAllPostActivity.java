/*
 * Lists the forum posts of one activity or team in a pull-to-refresh list, ten at a time, and
 * opens a posting screen for logged-in users. postList builds a signed forum_list request from the
 * shared OFFSET_ID. Pull-to-refresh and an "update_list" event reset that offset to "0", and
 * load-more sets it to the last loaded post's forum_id. The response listener clears the shared
 * list only for offset "0", appends the parsed posts and refreshes the adapter, which reads the
 * same list, while like events from elsewhere update one row in place.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.action.hzzq.adapter.AllPostActivityAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.PostInfo;
import com.action.hzzq.model.PostLikeInfo;
import com.action.hzzq.util.DialogHelper;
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

public class LookAllPostActivity extends BaseActivity implements XListView.IXListViewListener {
	private Activity activity;
	private XListView postlist;
	private ArrayList<PostInfo> list = new ArrayList<PostInfo>();
	private ImageButton posting;
	private AllPostActivityAdapter postAdapter;
	private String activity_id;
	private String team_id;
	/**
	 * Passed unchanged to the adapter as the raw extra string; is_leader defaults to false when
	 * the extra is absent.
	 */
	private String is_member;
	private boolean is_leader;
	private ImageView imageView_lookallpost_no_data;
	
	View.OnClickListener postListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// An empty or null user GUID counts as logged out, and the dialog then offers the
			// login screen instead of posting.
			if (TextUtils.isEmpty(getUserGUID())) {
				// 跳转至登录界面
				openGotoLoginDialog();
			} else {
				// Both ids are forwarded even if one is null, so PostingActivity gets the same
				// scope this list was opened with.
				Intent myIntent = new Intent(mActivity, PostingActivity.class);
				myIntent.putExtra("activity_id", activity_id);
				myIntent.putExtra("team_id", team_id);
				startActivity(myIntent);
			}
		}
	};
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookallpost);
		activity = this;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		if (intent != null) {
			activity_id = intent.getStringExtra("activity_id");
			team_id = intent.getStringExtra("team_id");
			is_member = intent.getStringExtra("is_member");
			is_leader = intent.getBooleanExtra("is_leader", false);
		}
		
		initView();
	}
			
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Event receiver: "update_list" reloads from the first page. A PostLikeInfo carries a row
	 * position as a string, parsed with Integer.parseInt. A non-numeric position throws
	 * NumberFormatException, and one past the current list size throws IndexOutOfBoundsException.
	 */
	public void onEventMainThread(Object o) {
		if (o instanceof String) {
			if (((String) o).equals("update_list")) {
				OFFSET_ID = "0";
				postList();
			}
		} else if (o instanceof PostLikeInfo) {
			PostLikeInfo plInfo = (PostLikeInfo) o;
			int position = Integer.parseInt(plInfo.getPosition());
			list.get(position).setIs_liked(plInfo.getIs_liked());
			list.get(position).setLikes_num(plInfo.getLikes_num());
			postAdapter.notifyDataSetChanged();
		}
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rlt = false;
		int id = item.getItemId();
		// The action-bar Up arrow just closes this screen.
		if (id == android.R.id.home) {
			finish();
			rlt = true;
		} else {
			rlt = super.onOptionsItemSelected(item);
		}
		return rlt;

	}

	private void initView() {
		postlist = (XListView) findViewById(R.id.listview_lookallpostactivity_allpost);
		posting = (ImageButton) findViewById(R.id.imageButton_lookallpost_newposting);
		
		imageView_lookallpost_no_data = (ImageView) findViewById(R.id.imageView_lookallpost_no_data);
		
		initAction();
	}
	
	private void initAction() {
		posting.setOnClickListener(postListener);
		// The adapter holds this same list, so later changes to it show only after
		// notifyDataSetChanged.
		postAdapter = new AllPostActivityAdapter(mActivity, list, is_member, is_leader);

		postlist.setAdapter(postAdapter);
		postlist.setPullLoadEnable(true);
		postlist.setPullRefreshEnable(true);
		postlist.setXListViewListener(this);
		// Initial load, with OFFSET_ID still "0".
		postList();
	}

	private void openGotoLoginDialog() {
		DialogHelper dh = new DialogHelper(mActivity);
		dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
		dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Starts LoginActivity from the outer activity, then dismisses the dialog.
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
				dialog.cancel();
			}

		});
		dh.show("尚未登录！是否跳转到登录界面");
	}
	
	/**
	 * "0" asks for the newest page and makes the next response replace the list; any other value
	 * is the forum_id of the last loaded post, and the results are then appended.
	 */
	private String OFFSET_ID = "0";
	
	private void postList() {
		HashMap<String, String> postListMap = new HashMap<String, String>();
		postListMap.put("actioncode", "forum_list");
		postListMap.put("user_guid", getUserGUID());
		// activity_id takes priority: the request is scoped to the team only when no activity id
		// was passed.
		if (!TextUtils.isEmpty(activity_id)) {
			postListMap.put("activity_id", activity_id);
			postListMap.put("forum_type", "activity");
		} else {
			postListMap.put("team_id", team_id);
			postListMap.put("forum_type", "team");
		}
		// Page size of ten posts per request.
		postListMap.put("return_num", "10");
		postListMap.put("offset_id", OFFSET_ID);
		// The token is built from this same timestamp and the user GUID, so the timestamp sent is
		// the one the token was derived from.
		String timeStamp = TimeInfo.getTimeString();
		postListMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		postListMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString,getUserGUID()));
		mUtilVolley.onRequestPost(postListMap, mActivity,URLString.URL_FORUM, postListResponseListener, postListErrorListener);
	}
	
	Response.Listener<JSONObject> postListResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				// OFFSET_ID is read when the response arrives, not when the request was sent;
				// clearing here replaces the list with a fresh first page.
				if (OFFSET_ID.equals("0")) {
					list.clear();
				}
				try {
					JSONArray ja = rh.getDataJsonArray();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						PostInfo info = new PostInfo();
						info.setForum_dtime(jo.getString("forum_dtime"));
						info.setForum_follows_num(jo.getString("forum_follows_num"));
						info.setForum_id(jo.getString("forum_id"));
						info.setUser_guid(jo.getString("user_guid"));
						info.setForum_content(jo.getString("forum_content"));
						info.setUser_logo(jo.getString("user_logo"));
						info.setIs_liked(jo.getString("is_liked"));
						info.setLikes_num(jo.getString("likes_num"));
						ArrayList<String> infoList = new ArrayList<String>();
						// A missing or malformed forum_imgs is caught here, so the post is still
						// added with an empty image list. A missing string field above instead
						// throws to the outer catch, and any posts parsed before it stay in the
						// list.
						try {
							JSONArray infoArray = jo.getJSONArray("forum_imgs");
							for (int j = 0; j < infoArray.length(); j++) {
								infoList.add(infoArray.getString(j));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						info.setForum_imgs(infoList);
						list.add(info);
					}
					// An empty list after a first-page load shows the no-data image; otherwise the
					// footer is hidden and then shown again, and the image is hidden.
					if (list.size() == 0) {
						postlist.setFooterViewGone();
						imageView_lookallpost_no_data.setVisibility(View.VISIBLE);
					} else {
						postlist.setFooterViewGone();
						postlist.setFooterViewVisibility();
						imageView_lookallpost_no_data.setVisibility(View.GONE);
					}
					postAdapter.notifyDataSetChanged();
					// On a JSONException or a non-OK response these are not reached; those
					// branches stop the refresh/load-more spinners themselves.
					postlist.stopRefresh();
					postlist.stopLoadMore();
				} catch (JSONException e) {
					e.printStackTrace();
					postAdapter.notifyDataSetChanged();
					postlist.stopRefresh();
					postlist.stopLoadMore();
					ShowError("", e.getMessage());
				}
			} else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
				postlist.stopRefresh();
				postlist.stopLoadMore();
			}
		}
	};
	
	/**
	 * On a network or server failure, shows the message and stops both spinners so the list can be
	 * pulled again.
	 */
	Response.ErrorListener postListErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ShowError("", error.getMessage());
			postlist.stopRefresh();
			postlist.stopLoadMore();
		}
	};

	Response.Listener<JSONObject> deletePostResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
		}
	};
	
	Response.ErrorListener deletePostErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ShowError("", error.getMessage());
		}
	};

	@Override
	public void onRefresh() {
		// Resetting to "0" makes the response clear the list before adding the first page.
		OFFSET_ID = "0";
		postList();
	}

	@Override
	public void onLoadMore() {
		// There is no post to page past yet, so the spinner stops without a request.
		if (list.size() == 0) {
			postlist.stopLoadMore();
		} else {
			// For example, if the last loaded post has forum_id "57", the next request sends
			// offset_id "57" and its results are appended after that post.
			OFFSET_ID = list.get(list.size()-1).getForum_id();
			postList();
		}
	}
}
