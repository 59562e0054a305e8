package com.action.hzzq.sporter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.adapter.NewTeamMemberAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.TeamdetialMenberInfo;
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
 * 小组成员列表：队长在前，点击成员查看其资料；队长可从菜单邀请好友加入小组。
 */
public class TeamDetialMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TextView textView_newteammember_new_statement;
	private ListView listview_teammember_new_listmember;
	private NewTeamMemberAdapter adapter;
	private ArrayList<TeamdetialMenberInfo> list = new ArrayList<TeamdetialMenberInfo>();
	private String team_id;
	private String member_number;
	private boolean is_member;
	private boolean is_leader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newteamdetialmember);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		team_id = intent.getStringExtra("team_id");
		member_number = intent.getStringExtra("member_number");
		is_member = intent.getBooleanExtra("is_member", false);
		is_leader = intent.getBooleanExtra("is_leader", false);

		textView_newteammember_new_statement = (TextView) findViewById(R.id.textView_newteammember_new_statement);
		listview_teammember_new_listmember = (ListView) findViewById(R.id.listview_teammember_new_listmember);
		setStatement(member_number);
		adapter = new NewTeamMemberAdapter(mActivity, list);
		listview_teammember_new_listmember.setAdapter(adapter);
		listview_teammember_new_listmember.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMemberList();
	}

	private void setStatement(String number) {
		textView_newteammember_new_statement.setText(getResources().getString(R.string.textView_newteammember_new_statement_prefix)
				+ (number == null ? "0" : number) + getResources().getString(R.string.textView_newteammember_new_statement_suffix));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_team_menber, menu);
		// 只有队长可以邀请好友
		menu.findItem(R.id.action_team_member_add).setVisible(is_leader);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.action_team_member_add) {
			Intent intent = new Intent(mActivity, InviteActivity.class);
			intent.putExtra("team_id", team_id);
			intent.putExtra("is_team_invite", true);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** 成员列表来自小组详情的 team_members */
	private void getMemberList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actioncode", "team_detail");
		map.put("user_guid", getUserGUID());
		map.put("team_id", team_id);
		String timeStamp = TimeInfo.getTimeString();
		map.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		map.put("token", MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mUtilVolley.onRequestPost(map, mActivity, URLString.URL_TEAM, memberResponseListener, errorListener);
	}

	Response.Listener<JSONObject> memberResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				try {
					JSONObject jo = rh.getDataJsonArray().getJSONObject(0);
					JSONArray members = jo.getJSONArray("team_members");
					ArrayList<TeamdetialMenberInfo> parsed = new ArrayList<TeamdetialMenberInfo>();
					for (int i = 0; i < members.length(); i++) {
						JSONObject m = members.getJSONObject(i);
						TeamdetialMenberInfo info = new TeamdetialMenberInfo();
						info.setUser_guid(m.getString("user_guid"));
						info.setUser_logo(m.getString("logo"));
						info.setUser_nickname(m.getString("nickname"));
						info.setCity_name(m.getString("city_name"));
						info.setUser_role(m.getString("user_role"));
						parsed.add(info);
					}
					list.clear();
					list.addAll(parsed);
					setStatement(jo.getString("team_members_count"));
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ShowError("", error.getMessage());
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mActivity, FriendsMessageActivity.class);
		intent.putExtra("userId", list.get(position).getUser_guid());
		startActivity(intent);
	}
}
