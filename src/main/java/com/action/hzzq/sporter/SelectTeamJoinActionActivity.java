/*
 * Lets the user choose one of their own teams for a given sport and reports the choice to another
 * screen through a local broadcast. The sport name comes from the launching intent. initView sets
 * up a list with no pull actions and immediately requests the user's teams in their current city,
 * and the response listener fills myTeamList for the adapter. Tapping a row broadcasts the team id
 * with the POST_TEAM_JOIN_ACTION action and closes the screen, so the receiving screen must
 * already be registered with the same LocalBroadcastManager.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.action.hzzq.adapter.HomePageMyTeamAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.TeamListInfo;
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

/**
 * 选择球队参加活动
 *
 */
public class SelectTeamJoinActionActivity extends BaseActivity
{
	private Activity activity;
	private String sport_name;
	/**
	 * Process-local broadcaster; the selected team id is delivered through it rather than as an
	 * activity result.
	 */
	private LocalBroadcastManager mLocalBroadcastManager;
	
	private XListView listview_select_team_list;
	private HomePageMyTeamAdapter teamAdapter;
	/**
	 * Shared with the adapter and only appended to; it is filled once, because getMyteam runs once
	 * from initView.
	 */
	private ArrayList<TeamListInfo> myTeamList = new ArrayList<TeamListInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_team_join_action);
		activity = this;
		
		Intent intent = getIntent();
		if(intent != null)
		{
			sport_name = intent.getStringExtra("sport_name");
		}
		
		getActionBar().setDisplayHomeAsUpEnabled(true);

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
		
		initView();
	}

	private void initView()
	{
		listview_select_team_list = (XListView) findViewById(R.id.listview_select_team_list);
		teamAdapter = new HomePageMyTeamAdapter(activity, myTeamList);
		// With pull-to-load and pull-to-refresh both off, the list shows only the single response.
		listview_select_team_list.setPullLoadEnable(false);
		listview_select_team_list.setPullRefreshEnable(false);
		listview_select_team_list.setAdapter(teamAdapter);
		listview_select_team_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (position < 1)
				{
					return;
				}
				Intent intent = new Intent();
				intent.setAction("com.action.hzzq.POST_TEAM_JOIN_ACTION");
				// the XListView header takes position 0
				intent.putExtra("team_id", myTeamList.get(position - 1).getTeam_id());
				// Only receivers registered with this process's LocalBroadcastManager get the
				// intent; finishing right after returns control to the screen that listens for it.
				mLocalBroadcastManager.sendBroadcast(intent);
				finish();
			}

		});
		
		getMyteam();
	}
	
	/**
	 * 获取自己的球队
	 */
	private void getMyteam()
	{
		// Asks the user endpoint for get_user_team, with the current user as both requester and
		// target, filtered by city and sport_name with type 1. The token is derived from the exact
		// timestamp string that is sent.
		HashMap<String, String> myTeamMap = new HashMap<String, String>();
		myTeamMap.put("actioncode", "get_user_team");
		myTeamMap.put("user_guid", getUserGUID());
		myTeamMap.put("target_user_guid", getUserGUID());
		myTeamMap.put("city_name", getUserCity());
		myTeamMap.put("sport_name", sport_name);
		myTeamMap.put("type", "1");
		String timeStamp = TimeInfo.getTimeString();
		myTeamMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		myTeamMap.put(
				"token",
				MessageTokenEncode.getUserGuidToken(tokenString,
						((BaseActivity) activity).getUserGUID()));
		mUtilVolley.onRequestPost(myTeamMap, activity, URLString.URL_USER,
				getMyteamResponseListener, getMyteamErrorListener);
	}

	/**
	 * Each data entry becomes a TeamListInfo. A missing key stops the loop at that entry, which
	 * keeps the earlier teams in myTeamList, refreshes the adapter and shows the error.
	 */
	Response.Listener<JSONObject> getMyteamResponseListener = new Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject response)
		{
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK())
			{
				try
				{
					JSONArray ja = rh.getDataJsonArray();
					for (int i = 0; i < ja.length(); i++)
					{
						TeamListInfo info;
						JSONObject jo = ja.getJSONObject(i);
						info = new TeamListInfo();
						info.setTeam_city(jo.getString("team_city"));
						info.setTeam_id(jo.getString("team_id"));
						info.setTeam_logo(jo.getString("team_logo"));
						info.setTeam_name(jo.getString("team_name"));
						info.setTeam_sport_name(jo.getString("team_sport_name"));
						myTeamList.add(info);
					}
					teamAdapter.notifyDataSetChanged();
					if (myTeamList.size() == 0)
					{
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					teamAdapter.notifyDataSetChanged();
					ShowError("", e.getMessage());
				}
			} else
			{
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	/**
	 * Transport failures are shown with an empty error code and the Volley message.
	 */
	Response.ErrorListener getMyteamErrorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			ShowError("", error.getMessage());
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up closes the screen; returning true marks the item handled, and anything else goes to
		// the base class.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		} else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
