/*
 * Shows one activity's header (creator logo, banner, name) above a list of match groups loaded
 * from the server, each holding rounds of matches. The launching Intent's extras are kept in data
 * and passed on unchanged to SetupScheduleActivity (header tap) and EditScheduleDetailsActivity
 * (row tap). The first load runs once, on first window focus and with a loading dialog; later
 * reloads come from the local broadcast UPDATE_ACTION_MATCH_LIST. getMatchList posts a signed
 * request, and getMatchListListener rebuilds the list that the adapter shares.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.adapter.SelectGroupAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.MatchGroupInfo;
import com.action.hzzq.model.RoundDataInfo;
import com.action.hzzq.model.RoundInfo;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.sporter.view.LoadingGifDialogView;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectScheduleGroupActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Activity activity;
	private ImageView imageView_selectgrounpschedule_background;
	private CircleImageView imageView_selectgrounpschedule_userhead_logo;
	private TextView textView_selectgrounpschedule_tite;
	private ListView listView_selectgrounpschedule_list;

	/**
	 * May be null when the Intent carries no extras; the four ids below then stay null and are
	 * sent or displayed as null.
	 */
	private Bundle data;
	private String activity_id;
	private String activity_logo;
	private String activity_name;
	private String creator_logo;
	
	private LinearLayout linearLayout_schedulegroup_list_item,linearLayout_selectgrounpschedule_layout;
	
	public LoadingGifDialogView loadingGifDialog;

	private SelectGroupAdapter adapter;
	/**
	 * The adapter holds this same list object, so the response handler clears and refills it in
	 * place rather than replacing it.
	 */
	private ArrayList<MatchGroupInfo> list = new ArrayList<MatchGroupInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_group_schedule);

		activity = this;
		data = getIntent().getExtras();

		if (data != null) {
			activity_id = data.getString("activity_id");
			creator_logo = data.getString("creator_logo");
			activity_name = data.getString("activity_name");
			activity_logo = data.getString("activity_logo");
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.action.hzzq.UPDATE_ACTION_MATCH_LIST");
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
		// Any component that broadcasts UPDATE_ACTION_MATCH_LIST through LocalBroadcastManager
		// makes this screen reload its groups.
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);

		this.initView();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// 收到广播后的处理代码段
			if (intent.getAction().equals(
					"com.action.hzzq.UPDATE_ACTION_MATCH_LIST")) {

				getMatchList();

			}
		}
	};

	private LocalBroadcastManager mLocalBroadcastManager;
	
	/**
	 * Becomes false on the first focus gain, so later focus changes (dialogs, returning from
	 * another screen) never reload the list.
	 */
	private boolean fristInfo = true;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The request goes out before the dialog is shown; the response handler dismisses it only
		// if it is still showing.
		if (hasFocus && fristInfo) {
			
			fristInfo = false;
			buildLoadingView();
			getMatchList();
			if (loadingGifDialog != null) {
				loadingGifDialog.showAsActionBarDown();
			}
		}
	}

	private void buildLoadingView() {
		View view = activity.getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);

		loadingGifDialog = new LoadingGifDialogView(view, activity);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
		if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
			loadingGifDialog.dismiss();
		}
		// Clearing the field makes a response that arrives after destruction skip the dismiss
		// step, because of the null check there.
		loadingGifDialog = null;
	}

	private void initView() {
		this.linearLayout_selectgrounpschedule_layout = (LinearLayout) this.findViewById(R.id.linearLayout_selectgrounpschedule_layout);
		// The list area stays hidden until a successful response has been parsed.
		this.linearLayout_selectgrounpschedule_layout.setVisibility(View.GONE);
		
		this.imageView_selectgrounpschedule_background = (ImageView) this
				.findViewById(R.id.imageView_selectgrounpschedule_background);
		this.imageView_selectgrounpschedule_userhead_logo = (CircleImageView) this
				.findViewById(R.id.imageView_selectgrounpschedule_userhead_logo);
		this.textView_selectgrounpschedule_tite = (TextView) this
				.findViewById(R.id.textView_selectgrounpschedule_tite);
		this.listView_selectgrounpschedule_list = (ListView) this
				.findViewById(R.id.listView_selectgrounpschedule_list);
		this.adapter = new SelectGroupAdapter(activity, list);

		// listView 页眉
		View header = getLayoutInflater().inflate(
				R.layout.scheduleselect_head_item, null);
		linearLayout_schedulegroup_list_item = (LinearLayout) header
				.findViewById(R.id.linearLayout_schedulegroup_list_item);
		// The header is added before setAdapter and sits at list position 0, which is why
		// onItemClick subtracts one from the position.
		listView_selectgrounpschedule_list.addHeaderView(header);
		listView_selectgrounpschedule_list.setAdapter(adapter);
		listView_selectgrounpschedule_list.setOnItemClickListener(this);

		ImageLoader.getInstance().displayImage(creator_logo,
				imageView_selectgrounpschedule_userhead_logo);
		ImageLoader.getInstance().displayImage(activity_logo,
				imageView_selectgrounpschedule_background);
		textView_selectgrounpschedule_tite.setText(activity_name);

		// The header row's inner layout opens SetupScheduleActivity; it is wired with
		// OnClickListener, not as a list item.
		this.linearLayout_schedulegroup_list_item.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			keyboardForces();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_schedulegroup_list_item:
			gotoSetupScheduleActivity();
			break;
		default:
			break;
		}
	}

	private void gotoSetupScheduleActivity() {
		Intent setIntent = new Intent(mActivity, SetupScheduleActivity.class);
		if (data != null) {
			setIntent.putExtras(data);
		}
		startActivity(setIntent);
	}

	/**
	 * The token is built in two steps, first from the timestamp and then combined with the user
	 * GUID, so the timestamp field must be the same string used to make it. Results arrive only
	 * through getMatchListListener or errorListener.
	 */
	private void getMatchList() {
		HashMap<String, String> memberListMap = new HashMap<String, String>();

		memberListMap.put("actioncode", "activity_match_list");
		memberListMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
		memberListMap.put("activity_id", activity_id);
		String timeStamp = TimeInfo.getTimeString();
		memberListMap.put("timestamp", timeStamp);

		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		memberListMap.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));
		((BaseActivity) activity).mUtilVolley.onRequestPost(memberListMap, activity,
				URLString.URL_ACTIVITY, getMatchListListener, errorListener);

	}

	Response.Listener<JSONObject> getMatchListListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// 解析结果

			ResponseHelper responseHelper = new ResponseHelper(response);
			if (responseHelper.isResponseOK()) {

				// Cleared before parsing; if a group lacks group_id or group_name the outer catch
				// ends the loop, leaving the groups parsed so far in the list and notifying the
				// adapter of them.
				list.clear();
				try {
					JSONObject matchGroupObject = null;
					JSONArray matchGroupArray = responseHelper.getDataJsonArray();
					for (int i = 0; i < matchGroupArray.length(); i++) {
						matchGroupObject = matchGroupArray.getJSONObject(i);

						MatchGroupInfo info = new MatchGroupInfo();
						info.setGroup_id(matchGroupObject.getString("group_id"));
						info.setGroup_name(matchGroupObject.getString("group_name"));

						// A group with no round_data, or a bad round, is still added, holding
						// whatever rounds were parsed before the failure.
						try {
							JSONArray matchDataArray = matchGroupObject.getJSONArray("round_data");
							JSONObject roundObject = null;

							for (int m = 0; m < matchDataArray.length(); m++) {
								roundObject = matchDataArray.getJSONObject(m);

								RoundInfo roundInfo = new RoundInfo();
								roundInfo.setRound(roundObject.getString("round"));

								// A round with no list is still added with no matches; a match
								// missing any field ends that round's loop, keeping earlier
								// matches.
								try {
									JSONArray roundArray = roundObject.getJSONArray("list");
									JSONObject roundDataObject = null;

									for (int n = 0; n < roundArray.length(); n++) {

										roundDataObject = roundArray.getJSONObject(n);

										RoundDataInfo info3 = new RoundDataInfo();
										info3.setMatch_id(roundDataObject
												.getString("match_id"));

										info3.setMatch_home_guid(roundDataObject
												.getString("match_home_guid"));
										info3.setMatch_home_name(roundDataObject
												.getString("match_home_name"));
										info3.setMatch_home_logo(roundDataObject
												.getString("match_home_logo"));
										info3.setMatch_url(roundDataObject
												.getString("match_url"));

										info3.setMatch_away_guid(roundDataObject
												.getString("match_away_guid"));
										info3.setMatch_away_name(roundDataObject
												.getString("match_away_name"));
										info3.setMatch_away_logo(roundDataObject
												.getString("match_away_logo"));

										info3.setMatch_time(roundDataObject
												.getString("match_time"));
										info3.setMatch_address(roundDataObject
												.getString("match_address"));

										info3.setWinner_guid(roundDataObject
												.getString("winner_guid"));
										info3.setLoser_guid(roundDataObject
												.getString("loser_guid"));
										info3.setIs_tie(roundDataObject
												.getString("is_tie"));

										info3.setWinner_score(roundDataObject
												.getString("winner_score"));
										info3.setLoser_score(roundDataObject
												.getString("loser_score"));

										roundInfo.getList().add(info3);
									}

								} catch (JSONException ex) {
								}

								info.getRound_data().add(roundInfo);
							}
						} catch (JSONException ex) {
						}

						list.add(info);
					}

					// Reached only when every group parsed; this reveals the list area and tells
					// the adapter to redraw from the refilled list.
					linearLayout_selectgrounpschedule_layout.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					adapter.notifyDataSetChanged();
					e.printStackTrace();
				}
			} else {
				((BaseActivity) activity).ShowError(
						responseHelper.getErrorCode(),
						responseHelper.getErrorMessage());
			}

			// Runs after both the success and the server-error branch, so the loading dialog
			// closes whichever way the server answers.
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) activity).ShowError("", error.getMessage());
			if (loadingGifDialog != null && loadingGifDialog.isShowing()) {
				loadingGifDialog.dismiss();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 列表带有页眉，数据下标需减一
		Intent intent = new Intent(activity, EditScheduleDetailsActivity.class);
		// With the header at position 0, the first group row is position 1 and maps to list index
		// 0. The selected MatchGroupInfo travels as group_list alongside the original extras.
		intent.putExtra("group_list", list.get(position - 1));
		if (data != null) {
			intent.putExtras(data);
		}
		startActivity(intent);
	}
}
