/*
 * Shows the entrants of one activity, loaded from the server, and lets the user open an entrant's
 * profile or team page, open the invite screen, delete entrants with a long press, and, in team
 * matches, enter one of their own teams. onCreate reads the intent extras and adds one header row,
 * or two in a team match, and the first window focus starts getEntrantList, whose response refills
 * `list` for ParticipantsAdapter. Because the headers occupy the first list positions, every click
 * handler turns a ListView position into a `list` index by subtracting the header count. A delete
 * stores that index in `index` for its response callback, and joining with a team re-runs the
 * entrant fetch.
 */
package com.action.hzzq.sporter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.action.hzzq.adapter.HomePageMyTeamAdapter;
import com.action.hzzq.adapter.ParticipantsAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.ParticipantsInfo;
import com.action.hzzq.model.TeamListInfo;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.sporter.view.LoadingGifDialogView;
import com.action.hzzq.util.DialogHelper;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.SuccessTipToast;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click and long-click listener for the entrant ListView; both are registered in
 * initAction.
 */
public class EntrantActivity extends BaseActivity implements OnItemClickListener, OnItemLongClickListener {
	/**
	 * headView is always list position 0 (invite). secondView, which opens the own-team picker, is
	 * added only in team matches and then sits at position 1.
	 */
	private View headView, secondView; // 自定义ListView头
	private ListView listview_entrantactivity_list_entrant_listmember;
	private ParticipantsAdapter mGridAdapter;
	/**
	 * Backs mGridAdapter. It is cleared and refilled only by a successful entrant fetch, and its
	 * element i appears at ListView position i plus the header count.
	 */
	private ArrayList<ParticipantsInfo> list = new ArrayList<ParticipantsInfo>();
	private boolean is_leader;
	private boolean is_member;
	private String activity_id;
	private String activity_type;
	/**
	 * Kept so the same extras bundle can be forwarded to InviteActivity after is_team_invite is
	 * put into it.
	 */
	private Bundle data;
	/**
	 * True only when match_type is "2". It decides both the second header and the position offset
	 * of two.
	 */
	private boolean is_team_match = false;
	private String match_type;
	private LoadingGifDialogView loadwindows;
	private Activity activity;
	/**
	 * List index of the entrant whose delete request is in flight; it is written in the dialog
	 * handler and read by deleteEntrantResponseListener.
	 */
	private int index;
	private LoadingDialog loadingGifDialog;
	private String sport_name = "";
	/**
	 * Makes onWindowFocusChanged load the list only on the first focus gain.
	 */
	private boolean fristInfo = true;
	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrant);

		activity = this;

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		data = getIntent().getExtras();
		if (data != null) {
			// is_member arrives as the string "1", while is_leader is a boolean extra.
			is_member = data.getString("is_member").equals("1");
			is_leader = data.getBoolean("is_leader");
			activity_id = data.getString("activity_id");
			activity_type = data.getString("activity_type");
			sport_name = data.getString("sport_name");
			match_type = data.getString("match_type");
		}
		is_team_match = match_type.equals("2") ? true : false;

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);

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
		boolean ret = true;

		// The action-bar up arrow closes this screen instead of navigating to a parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	private void initView() {
		headView = LayoutInflater.from(activity).inflate(R.layout.activity_entrant_list_head_item, null);
		secondView = LayoutInflater.from(activity).inflate(R.layout.activity_entrant_list_head_second_item, null);

		listview_entrantactivity_list_entrant_listmember = (ListView) this
				.findViewById(R.id.listview_entrantactivity_list_entrant_listmember);
		// Headers are added here, before initAction sets the adapter, so they come first in the
		// positions the click handlers rely on.
		listview_entrantactivity_list_entrant_listmember.addHeaderView(headView);
		if (is_team_match) {
			listview_entrantactivity_list_entrant_listmember.addHeaderView(secondView);
		}

		// loadingGifDialog, used for deletes, is created now; loadwindows, used for list loads, is
		// created on first focus.
		buildLoadingView();

		initAction();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Later focus changes, such as returning from a dialog, do not reload; refreshes only
		// happen after a join succeeds.
		if (hasFocus && fristInfo) {
			fristInfo = false;
			initLoadingView();
			getEntrantList();
		}
	}

	private void initLoadingView() {
		View view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		loadwindows = new LoadingGifDialogView(view, activity);
	}

	private void buildLoadingView() {
		View view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		loadingGifDialog = new LoadingDialog(view, activity);
	}

	private void initAction() {
		mGridAdapter = new ParticipantsAdapter(activity, list);
		listview_entrantactivity_list_entrant_listmember.setAdapter(mGridAdapter);
		listview_entrantactivity_list_entrant_listmember.setOnItemClickListener(this);
		listview_entrantactivity_list_entrant_listmember.setOnItemLongClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any popup still showing is dismissed and its reference dropped so nothing stays attached
		// to the destroyed window.
		if (loadwindows != null && loadwindows.isShowing()) {
			loadwindows.dismiss();
		}
		loadwindows = null;

		if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
			loadingGifDialog.dismiss();
		}
		loadingGifDialog = null;

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupWindow = null;
	}

	/**
	 * Expects the first element of the data array to hold activity_type and a "list" array.
	 * activity_type replaces the value from the extras and is copied into each ParticipantsInfo
	 * together with id, logo, name and city_name.
	 */
	Listener<JSONObject> getEntrantListResponseListener = new Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			JSONObject jo;
			if (rh.isResponseOK()) {
				// The list is cleared only on an OK response, so an error reply keeps the rows
				// already shown.
				list.clear();
				try {
					jo = rh.getDataJsonArray().getJSONObject(0);
					activity_type = jo.getString("activity_type");
					JSONArray entrant_list = jo.getJSONArray("list");
					for (int i = 0; i < entrant_list.length(); i++) {
						jo = entrant_list.getJSONObject(i);
						ParticipantsInfo info = new ParticipantsInfo();
						info.setParticipants_guid(jo.getString("id"));
						info.setParticipants_logo(jo.getString("logo"));
						info.setParticipants_nickname(jo.getString("name"));
						info.setParticipants_loaction(jo.getString("city_name"));
						info.setActivity_type(activity_type);
						list.add(info);
					}
					mGridAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					// If parsing fails partway, the entries read before the bad one stay in the
					// list and are still shown.
					mGridAdapter.notifyDataSetChanged();
					e.printStackTrace();
				}
			} else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
			// The loading popup is hidden whether or not the response was OK.
			if (loadwindows != null && loadwindows.isShowing()) {
				loadwindows.dismiss();
			}
		}
	};

	/**
	 * Shared by all four requests. It dismisses both loading views because it cannot tell which
	 * request failed.
	 */
	ErrorListener errorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			ShowError("", error.getMessage());
			if (loadwindows != null && loadwindows.isShowing()) {
				loadwindows.dismiss();
			}
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

	/**
	 * Each request builds its own timestamp, then a token from that timestamp and the user guid,
	 * so the two always belong together.
	 */
	private void getEntrantList() {
		if (loadwindows != null) {
			loadwindows.showAsActionBarDown();
		}
		HashMap<String, String> entrantMap = new HashMap<String, String>();
		entrantMap.put("actioncode", "activity_members_list");
		entrantMap.put("user_guid", mActivity.getUserGUID());
		entrantMap.put("activity_id", activity_id);
		String timeStamp = TimeInfo.getTimeString();
		entrantMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		entrantMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, mActivity.getUserGUID()));
		mUtilVolley.onRequestPost(entrantMap, mActivity, URLString.URL_ACTIVITY, getEntrantListResponseListener,
				errorListener);
	}

	/**
	 * On success, removes the row at `index`, updates the list and sends the local broadcast
	 * "com.action.hzzq.DETELE_ENTRANT" to in-app receivers.
	 */
	Listener<JSONObject> deleteEntrantResponseListener = new Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
			if (rh.isResponseOK()) {
				SuccessTipToast successTipToast = new SuccessTipToast(mActivity,
						R.string.tip_delete_successfully);
				successTipToast.show();
				list.remove(index);
				mGridAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setAction("com.action.hzzq.DETELE_ENTRANT");
				mLocalBroadcastManager.sendBroadcast(intent);
			} else {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	private void deleteEntrant(String delete_Guid) {
		HashMap<String, String> deteleEntrantMap = new HashMap<String, String>();
		deteleEntrantMap.put("actioncode", "activity_member_delete");
		deteleEntrantMap.put("user_guid", mActivity.getUserGUID());
		deteleEntrantMap.put("activity_id", activity_id);
		// The same participant guid is sent as del_team_id in team matches and as del_user_guid
		// otherwise.
		if (is_team_match) {
			deteleEntrantMap.put("del_team_id", delete_Guid);
		} else {
			deteleEntrantMap.put("del_user_guid", delete_Guid);
		}
		String timeStamp = TimeInfo.getTimeString();
		deteleEntrantMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		deteleEntrantMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, mActivity.getUserGUID()));
		mUtilVolley.onRequestPost(deteleEntrantMap, mActivity, URLString.URL_ACTIVITY, deleteEntrantResponseListener,
				errorListener);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		if (is_team_match) {
			// The condition comes down to position > 1, which skips both headers. Example: a long
			// press at position 4 deletes list element 2.
			if (position != 0 && position != 1 && position > 1) {
				DialogHelper dh = new DialogHelper(activity);
				dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
				dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						if (loadingGifDialog != null) {
							loadingGifDialog.showAtLocation(listview_entrantactivity_list_entrant_listmember,
									Gravity.CENTER, 0, 0);
						}
						// The request is sent before `index` is set, but Volley delivers responses
						// on the main thread after this handler returns, so the callback sees the
						// new value.
						deleteEntrant(list.get(position - 2).getParticipants_guid());
						index = position - 2;
						dialog.cancel();
					}
				});
				dh.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				dh.show(getResources().getString(R.string.dialog_delete_entrant_text));
			}
		} else {
			// With one header, any position above 0 is an entrant. Example: position 3 maps to
			// list element 2.
			if (position != 0 && position > 0) {
				DialogHelper dh = new DialogHelper(activity);
				dh.setDialogType(DialogHelper.TYPE_DELETE_DIALOG);
				dh.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (loadingGifDialog != null) {
							loadingGifDialog.showAtLocation(listview_entrantactivity_list_entrant_listmember,
									Gravity.CENTER, 0, 0);
						}
						deleteEntrant(list.get(position - 1).getParticipants_guid());
						index = position - 1;
						dialog.cancel();
					}
				});
				dh.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				dh.show(getResources().getString(R.string.dialog_delete_entrant_text));
			}
		}
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Team match positions: 0 opens the invite screen, 1 opens the team picker, and 2 or more
		// are entrants offset by two.
		if (is_team_match) {
			if (position == 0) {
				Intent inviteIntent = new Intent(activity, InviteActivity.class);
				// is_team_invite is false in both modes. The flag is written into the shared
				// `data` bundle, which is then passed as the invite intent's extras.
				data.putBoolean("is_team_invite", false);
				inviteIntent.putExtras(data);
				startActivity(inviteIntent);
			} else if (position > 1) {
				// activity_type "1" lists individual users, so their profile opens; any other
				// value lists teams, so the team detail opens. The value comes from the latest
				// fetch.
				if (activity_type.equals("1")) {// 自由赛成员列表
					Intent personalDetailIntent = new Intent(activity, FriendsMessageActivity.class);
					personalDetailIntent.putExtra("userId", list.get(position - 2).getParticipants_guid());
					startActivity(personalDetailIntent);
				} else {// 团队赛成员列表
					Intent teamDetailIntent = new Intent(activity, TeamDetailActivity.class);
					teamDetailIntent.putExtra("team_id", list.get(position - 2).getParticipants_guid());
					startActivity(teamDetailIntent);
				}
			} else if (position == 1) {
				popupWindowSelectMyTeam(view);
			}
		} else {
			// Single-header layout: position 0 is the invite header, and entrants are offset by
			// one.
			if (position == 0) {
				Intent inviteIntent = new Intent(activity, InviteActivity.class);
				data.putBoolean("is_team_invite", false);
				inviteIntent.putExtras(data);
				startActivity(inviteIntent);
			} else if (position > 0) {
				if (activity_type.equals("1")) {// 自由赛比赛列表
					Intent personalDetailIntent = new Intent(activity, FriendsMessageActivity.class);
					personalDetailIntent.putExtra("userId", list.get(position - 1).getParticipants_guid());
					startActivity(personalDetailIntent);
				} else {// 团队赛比赛列表
					Intent teamDetailIntent = new Intent(activity, TeamDetailActivity.class);
					teamDetailIntent.putExtra("team_id", list.get(position - 1).getParticipants_guid());
					startActivity(teamDetailIntent);

				}
			}

		}

	}

	private TextView textView_select_my_team_no_data;
	private ImageView imageView_select_my_team_no_data;
	private ListView listView_select_my_team_listview;
	private PopupWindow popupWindow;
	private HomePageMyTeamAdapter teamAdapter;
	/**
	 * Lives as long as the activity, so teams fetched once are reused each time the picker opens.
	 */
	private ArrayList<TeamListInfo> myTeamList = new ArrayList<TeamListInfo>();

	/**
	 * Builds a new picker popup on each tap of the second header, bound to the shared myTeamList.
	 */
	private void popupWindowSelectMyTeam(View v) {
		View view = LayoutInflater.from(activity).inflate(R.layout.pop_select_my_team, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		listView_select_my_team_listview = (ListView) view.findViewById(R.id.listView_select_my_team_listview);
		imageView_select_my_team_no_data = (ImageView) view.findViewById(R.id.imageView_select_my_team_no_data);
		textView_select_my_team_no_data = (TextView) view.findViewById(R.id.textView_select_my_team_no_data);
		ImageButton imagebutton_select_my_team_exit = (ImageButton) view
				.findViewById(R.id.imagebutton_select_my_team_exit);

		teamAdapter = new HomePageMyTeamAdapter(activity, myTeamList);
		listView_select_my_team_listview.setAdapter(teamAdapter);
		// Teams are fetched only while the cached list is empty. If the server returns no teams,
		// the fetch runs again the next time the picker opens.
		if (myTeamList.size() == 0) {
			getMyteam();
		}
		listView_select_my_team_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Tapping a team sends the join request and closes the picker without waiting for
				// the reply.
				takePartInActivity(myTeamList.get(position).getTeam_id());
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		imagebutton_select_my_team_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		// A background drawable is set so that outside-touchable takes effect and taps outside the
		// popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.CenterPopupAnimation);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

	}

	/**
	 * On success, re-runs getEntrantList so the newly joined team appears, which also shows the
	 * loading popup again.
	 */
	Listener<JSONObject> partakeResponseListener = new Listener<JSONObject>() {

		@SuppressWarnings("static-access")
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				SuccessTipToast successTipToast = new SuccessTipToast(activity, "加入成功");
				successTipToast.show();
				getEntrantList();
			} else {
				((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	/**
	 * Registers the chosen team (team_id) for this activity under the current user.
	 */
	private void takePartInActivity(String team_id) {
		HashMap<String, String> partakeMap = new HashMap<String, String>();
		partakeMap.put("actioncode", "activity_myteam_add");
		partakeMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
		partakeMap.put("activity_id", activity_id);
		partakeMap.put("team_id", team_id);
		String timeStamp = TimeInfo.getTimeString();
		partakeMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		partakeMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString,
				((BaseActivity) activity).getUserGUID()));
		((BaseActivity) activity).mUtilVolley.onRequestPost(partakeMap, activity, URLString.URL_ACTIVITY,
				partakeResponseListener, errorListener);

	}

	/**
	 * Appends the returned teams to myTeamList without clearing it first. The list is only fetched
	 * while it is empty, so entries are not duplicated.
	 */
	Listener<JSONObject> getMyteamResponseListener = new Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				JSONArray ja;
				JSONObject jo;
				try {
					ja = rh.getDataJsonArray();
					for (int i = 0; i < ja.length(); i++) {
						jo = ja.getJSONObject(i);
						TeamListInfo info = new TeamListInfo();
						info.setTeam_city(jo.getString("team_city"));
						info.setTeam_id(jo.getString("team_id"));
						info.setTeam_logo(jo.getString("team_logo"));
						info.setTeam_name(jo.getString("team_name"));
						info.setTeam_sport_name(jo.getString("team_sport_name"));
						myTeamList.add(info);
					}
					teamAdapter.notifyDataSetChanged();
					// An empty result hides the list and shows the no-data image and text in the
					// picker.
					if (myTeamList.size() == 0) {
						listView_select_my_team_listview.setVisibility(View.GONE);
						textView_select_my_team_no_data.setVisibility(View.VISIBLE);
						imageView_select_my_team_no_data.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	/**
	 * Asks for the user's teams for this activity. The sport_name comes from the extras, and its
	 * initial "" is sent only when no extras bundle was given.
	 */
	private void getMyteam() {
		HashMap<String, String> myTeamMap = new HashMap<String, String>();
		myTeamMap.put("actioncode", "activity_myteam_list");
		myTeamMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
		myTeamMap.put("activity_id", activity_id);
		myTeamMap.put("sport_name", sport_name);
		String timeStamp = TimeInfo.getTimeString();
		myTeamMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		myTeamMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));
		((BaseActivity) activity).mUtilVolley.onRequestPost(myTeamMap, activity, URLString.URL_ACTIVITY,
				getMyteamResponseListener, errorListener);

	}

}
