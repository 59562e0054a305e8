/*
 * Lets the user pick friends from a list and send them an invitation, either to a team or to an
 * activity depending on the is_team_invite extra. On first window focus it fetches one page of
 * invitable friends from the team or activity endpoint into list. Taps toggle selection through
 * the adapter, and the confirm button joins the selected friends' GUIDs into a comma-separated
 * string and posts the matching invite request. Two separate dialogs cover the two phases:
 * loadingDialog for the list fetch and loadingGifDialog for sending. A successful invite shows a
 * tip and closes the screen.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.action.hzzq.adapter.InviteJoinAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.InviteFriendsInfo;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.sporter.view.LoadingGifDialogView;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private Activity activity;
	private ListView listview_invite_list;
	private InviteJoinAdapter adapter;
	private Button button_invite_list_ok;
	private ArrayList<InviteFriendsInfo> list = new ArrayList<InviteFriendsInfo>();
	public LoadingGifDialogView loadingDialog;
	private LoadingDialog loadingGifDialog;
	/**
	 * Comma-separated GUIDs of the selected friends, rebuilt on every confirm tap and read by
	 * inviteTeam or inviteActivity.
	 */
	private String guiIdString = "";
	private Bundle data;
	private String activity_id;
	private String team_id;
	/**
	 * True means team invite. It stays true when the intent has no extras, but becomes false when
	 * extras exist without an is_team_invite key, since Bundle.getBoolean then returns false.
	 */
	private boolean state = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);

		activity = this;
		data = this.getIntent().getExtras();
		if (data != null) {
			activity_id = data.getString("activity_id");
			state = data.getBoolean("is_team_invite");
			team_id = data.getString("team_id");
		}

		// ActionBar
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);

		// The title follows the mode chosen from the extras.
		if (state) {
			actionbar.setTitle(this.getResources().getString(R.string.app_inviteFriendsJoinTeam));
		} else {
			actionbar.setTitle(this.getResources().getString(R.string.app_inviteJoin));
		}

		initView();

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
		boolean flag = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	private void initView() {
		listview_invite_list = (ListView) findViewById(R.id.listview_invite_list);
		button_invite_list_ok = (Button) findViewById(R.id.button_invite_list_ok);
		adapter = new InviteJoinAdapter(activity, list);
		listview_invite_list.setAdapter(adapter);
		listview_invite_list.setOnItemClickListener(this);
		button_invite_list_ok.setOnClickListener(this);

		// Only the send dialog is created here; the list dialog is built later in
		// onWindowFocusChanged.
		buildLoadingView();
	}

	private boolean fristInfo = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the first focus gain, so returning to the screen does not fetch and append
		// the friend list again.
		if (hasFocus && fristInfo) {
			fristInfo = false;
			loadingView();
			// The same mode flag picks both the list request here and the invite request in
			// onClick.
			if (state) {
				getTeamInviteList();
			} else {
				getActivityInviteList();
			}
			if (loadingDialog != null)
				loadingDialog.showAsActionBarDown();
		}
	}

	private void loadingView() {
		View loadingView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		loadingDialog = new LoadingGifDialogView(loadingView, activity);

	}

	private void buildLoadingView() {
		View loadingView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		loadingGifDialog = new LoadingDialog(loadingView, activity);
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
			loadingGifDialog.dismiss();
		}
		super.onDestroy();
		// A late invite response sees null and skips the dismiss.
		loadingGifDialog = null;
	}

	// 获取活动邀请好友列表
	private void getActivityInviteList() {
		HashMap<String, String> activityListMap = new HashMap<String, String>();
		activityListMap.put("actioncode", "activity_invite_friends_list");
		activityListMap.put("user_guid", getUserGUID());
		activityListMap.put("activity_id", activity_id);
		// Only the first ten friends are requested, starting from offset 0.
		activityListMap.put("return_num", "10");
		activityListMap.put("offset_id", "0");
		String timeStamp = TimeInfo.getTimeString();
		activityListMap.put("timestamp", timeStamp);
		// The token is derived from this request's timestamp and then combined with the user GUID,
		// so each call builds a fresh pair.
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		String myToken = MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID());
		activityListMap.put("token", myToken);
		mUtilVolley.onRequestPost(activityListMap, activity, URLString.URL_ACTIVITY, getInviteFriendsListResponseListener, errorListener);

	}

	// 获取球队邀请好友列表
	private void getTeamInviteList() {
		HashMap<String, String> teamListMap = new HashMap<String, String>();
		teamListMap.put("actioncode", "team_invite_friends_list");
		teamListMap.put("user_guid", getUserGUID());
		teamListMap.put("team_id", team_id);
		teamListMap.put("return_num", "10");
		teamListMap.put("offset_id", "0");
		String timeStamp = TimeInfo.getTimeString();
		teamListMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		String myToken = MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID());
		teamListMap.put("token", myToken);
		mUtilVolley.onRequestPost(teamListMap, activity, URLString.URL_TEAM, getInviteFriendsListResponseListener, errorListener);

	}

	/**
	 * Shared by the team and activity list requests, since both read the same fields from the
	 * response.
	 */
	Response.Listener<JSONObject> getInviteFriendsListResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);

			if (rh.isResponseOK()) {

				try {
					JSONArray ja = rh.getDataJsonArray();
					JSONObject jo;
					for (int i = 0; i < ja.length(); i++) {
						jo = ja.getJSONObject(i);
						InviteFriendsInfo info = new InviteFriendsInfo();
						// Every friend starts unselected as "0"; onClick treats only "1" as
						// selected.
						info.setCheak("0");
						info.setFriends_id(jo.getString("friends_id"));
						info.setFriends_user_guid(jo.getString("friends_user_guid"));
						info.setLogo(jo.getString("logo"));
						info.setNickname(jo.getString("nickname"));
						info.setLocation(jo.getString("city_name"));
						// Rows are appended without clearing, which relies on the fetch running
						// once per screen.
						list.add(info);
					}
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				InviteActivity.this.ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	// 活动发送邀请
	private void inviteActivity() {
		// Shown before posting and dismissed by inviteResponseListener or errorListener.
		loadingGifDialog.showAtLocation(listview_invite_list, Gravity.CENTER, 0, 0);
		HashMap<String, String> groupInformationMap = new HashMap<String, String>();
		groupInformationMap.put("actioncode", "activity_invite");
		groupInformationMap.put("user_guid", getUserGUID());
		groupInformationMap.put("activity_id", activity_id);
		groupInformationMap.put("invite_user_guid", guiIdString);
		String timeStamp = TimeInfo.getTimeString();
		groupInformationMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		String myToken = MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID());
		groupInformationMap.put("token", myToken);
		mUtilVolley.onRequestPost(groupInformationMap, mActivity, URLString.URL_ACTIVITY, inviteResponseListener, errorListener);

	}

	// 球队发送邀请
	private void inviteTeam() {
		loadingGifDialog.showAtLocation(listview_invite_list, Gravity.CENTER, 0, 0);
		HashMap<String, String> groupInformationMap = new HashMap<String, String>();
		groupInformationMap.put("actioncode", "team_member_invite");
		groupInformationMap.put("user_guid", getUserGUID());
		groupInformationMap.put("team_id", team_id);
		// The team endpoint takes the selected GUIDs as to_user_guid, while the activity request
		// sends the same string as invite_user_guid.
		groupInformationMap.put("to_user_guid", guiIdString);
		String timeStamp = TimeInfo.getTimeString();
		groupInformationMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		String myToken = MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID());
		groupInformationMap.put("token", myToken);
		mUtilVolley.onRequestPost(groupInformationMap, mActivity, URLString.URL_TEAM, inviteResponseListener, errorListener);

	}

	Response.Listener<JSONObject> inviteResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);

			if (rh.isResponseOK()) {
				SuccessTipToast successTipToast = new SuccessTipToast(activity, R.string.tip_invite_success);
				successTipToast.show();
				// Closes the screen on success; the dismiss below still runs after finish is
				// requested.
				finish();

			} else {
				InviteActivity.this.ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}

		}
	};

	/**
	 * Shared by all four requests, so it dismisses whichever of the two dialogs is showing.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			InviteActivity.this.ShowError("", error.getMessage());

			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The holder comes from the row's tag as set by the adapter; rows without one are ignored.
		InviteJoinAdapter.InviteHolder vh = (InviteJoinAdapter.InviteHolder) view.getTag();
		if (vh != null) {
			vh.isChecked = !vh.isChecked;
			// Selection is flipped on the holder and passed to the adapter with the position;
			// onClick later reads selection only from each item's getCheak value.
			adapter.chooseView(vh, position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_invite_list_ok:
			guiIdString = "";
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getCheak().equals("1")) {
					// Each selected GUID is prefixed with a comma: selecting a and b gives ",a,b",
					// and the replaceFirst below drops the leading comma to give "a,b".
					guiIdString += "," + list.get(i).getFriends_user_guid();
				}
			}
			guiIdString = guiIdString.replaceFirst(",", "");
			// With nothing selected the string is empty, so a toast is shown and no request is
			// sent.
			if (guiIdString.length() == 0) {
				Toast.makeText(activity, "选取至少一个好友！", Toast.LENGTH_LONG).show();
				break;
			}
			if (state) {
				inviteTeam();
			} else {
				inviteActivity();
			}
			break;

		default:
			break;
		}
	}
}
