/*
 * Shows the groups of one activity's schedule and lets the user pick the group whose match scores
 * are to be edited. The activity id, creator logo, name and logo come from the launching intent's
 * extras and fill the header in initView. The whole extras Bundle is passed on to whichever screen
 * opens next. The group list is fetched once, the first time the window gains focus, and a loading
 * dialog shows while the request runs. getMatchListListener rebuilds the shared list of
 * MatchGroupInfo (each group holds its rounds, each round its matches) and notifies the adapter;
 * picking a group opens EditScoreScheduleDetailsActivity with that group and closes this screen.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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

public class SelectScheduleGroupEditScoreActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private Activity activity;
	private CircleImageView imageView_selectgrounpschedule_userhead_logo;
	private ImageView imageView_selectgrounpschedule_background;
	private TextView textView_selectgrounpschedule_tite;
	private String activity_id,creator_logo,activity_name,activity_logo;
	private ListView listView_selectgrounpschedule_list;
	private SelectGroupAdapter adapter;
	/**
	 * Backs the adapter directly: it is handed to SelectGroupAdapter in initView and refilled in
	 * place by the response listener, so it must be cleared and added to, never replaced by a new
	 * list.
	 */
	private ArrayList<MatchGroupInfo> list = new ArrayList<MatchGroupInfo>();
	/**
	 * Kept whole so it can be forwarded unchanged to the next screen; it is null when the activity
	 * starts without extras, and then the four string fields stay null.
	 */
	private Bundle data;
	/**
	 * True until the window first gains focus; it makes the list request and the loading dialog
	 * happen once, not on every later focus change.
	 */
	private boolean fristInfo = true;
	/**
	 * Created on first focus and cleared in onDestroy; the response listener checks it for null
	 * because a reply may arrive after the screen is destroyed.
	 */
	public LoadingGifDialogView loadingGifDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_group_schedule);
		activity = this;
		data = getIntent().getExtras();
		if(data != null)
		{
			activity_id = data.getString("activity_id");
			creator_logo = data.getString("creator_logo");
			activity_name = data.getString("activity_name");
			activity_logo = data.getString("activity_logo");
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		initView();
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Loading waits for focus instead of starting in onCreate, so the dialog is shown only
		// once the window is up. Focus regained after returning from another screen is skipped by
		// the flag.
		if(hasFocus && fristInfo)
		{
			fristInfo = false;
			buildLoadingView();
			// The request is sent before the dialog is shown. Volley delivers the reply later on
			// the main thread, so the listener still finds the dialog showing and can dismiss it.
			getMatchList();
			if(loadingGifDialog !=null)
			{
				loadingGifDialog.showAsActionBarDown();
			}
		}
	}
	
	private void buildLoadingView()
	{
		View view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		loadingGifDialog = new LoadingGifDialogView(view, activity);
	}

	

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Dropping the reference lets a late response skip the dismiss step instead of touching
		// the dialog of a destroyed screen.
		if(loadingGifDialog != null && loadingGifDialog.isShowing())
		{
			loadingGifDialog.dismiss();
		}
		loadingGifDialog = null;
	}


	private void initView() 
	{
		imageView_selectgrounpschedule_background = (ImageView) findViewById(R.id.imageView_selectgrounpschedule_background);
		imageView_selectgrounpschedule_userhead_logo = (CircleImageView) findViewById(R.id.imageView_selectgrounpschedule_userhead_logo);
		textView_selectgrounpschedule_tite = (TextView) findViewById(R.id.textView_selectgrounpschedule_tite);
		listView_selectgrounpschedule_list = (ListView) findViewById(R.id.listView_selectgrounpschedule_list);
		adapter = new SelectGroupAdapter(activity, list);
		listView_selectgrounpschedule_list.setAdapter(adapter);
		listView_selectgrounpschedule_list.setOnItemClickListener(this);
		ImageLoader.getInstance().displayImage(creator_logo, imageView_selectgrounpschedule_userhead_logo);
		ImageLoader.getInstance().displayImage(activity_logo, imageView_selectgrounpschedule_background);
		textView_selectgrounpschedule_tite.setText(activity_name);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The up arrow enabled in onCreate only closes this screen; returning true marks the item
		// handled, and other items go to the base class.
		if (item.getItemId() == android.R.id.home) 
		{
			finish();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}


	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.linearLayout_schedulegroup_list_item:
			gotoSetupScheduleActivity();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens SetupScheduleActivity with the same extras, so it receives the same activity id, name
	 * and logos, then finishes this screen so that back does not return here.
	 */
	private void gotoSetupScheduleActivity()
	{
		Intent intent = new Intent(mActivity,SetupScheduleActivity.class);
		if(data != null)
		{
			intent.putExtras(data);
		}
		startActivity(intent);
		finish();
	}
	
	/**
	 * Posts an activity_match_list request for activity_id as the current user. The token is built
	 * from the same timestamp string that is sent: getTimeStampToken first, then getUserGuidToken
	 * with the user GUID. Both values must therefore come from one call to getTimeString.
	 */
	private void getMatchList()
	{
		HashMap<String, String> memberListMap = new HashMap<String, String>();
		memberListMap.put("actioncode", "activity_match_list");
		memberListMap.put("user_guid", ((BaseActivity)activity).getUserGUID());
		memberListMap.put("activity_id", activity_id);
		String timeStamp = TimeInfo.getTimeString();
		memberListMap.put("timestamp", timeStamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
		memberListMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString,((BaseActivity)activity).getUserGUID()));
		((BaseActivity)activity).mUtilVolley.onRequestPost(memberListMap, activity, URLString.URL_ACTIVITY, getMatchListListener, errorListener);
	}
	
	/**
	 * On success, rebuilds list from the data array: for each group it reads round_data, for each
	 * round its list of matches, and every match field is read as a string.
	 */
	Response.Listener<JSONObject> getMatchListListener = new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject response) 
				{
					ResponseHelper rh = new ResponseHelper(response);
					if(rh.isResponseOK())
					{
						// Cleared before parsing, so a repeated response replaces the groups
						// instead of appending duplicates.
						list.clear();
						try 
						{
							JSONArray groupArray = rh.getDataJsonArray();
							for (int i = 0; i < groupArray.length(); i++) 
							{
								JSONObject groupObject = groupArray.getJSONObject(i);
								MatchGroupInfo matchGroupInfo = new MatchGroupInfo();
								matchGroupInfo.setGroup_id(groupObject.getString("group_id"));
								matchGroupInfo.setGroup_name(groupObject.getString("group_name"));
								// If a group has no round_data, or a round entry fails to parse,
								// this catch keeps the group with the rounds read up to that
								// point.
								try 
								{
									JSONArray roundArray = groupObject.getJSONArray("round_data");
									for (int j = 0; j < roundArray.length(); j++) 
									{
										JSONObject roundObject = roundArray.getJSONObject(j);
										RoundInfo roundInfo = new RoundInfo();
										roundInfo.setRound(roundObject.getString("round"));
										// A round whose list is missing, or whose match lacks one
										// of these keys, is still added with the matches read
										// before the failure.
										try 
										{
											JSONArray dataArray = roundObject.getJSONArray("list");
											for (int k = 0; k < dataArray.length(); k++) 
											{
												JSONObject dataObject = dataArray.getJSONObject(k);
												RoundDataInfo roundDataInfo = new RoundDataInfo();
												roundDataInfo.setMatch_id(dataObject.getString("match_id"));
												roundDataInfo.setMatch_home_guid(dataObject.getString("match_home_guid"));
												roundDataInfo.setMatch_home_name(dataObject.getString("match_home_name"));
												roundDataInfo.setMatch_home_logo(dataObject.getString("match_home_logo"));
												roundDataInfo.setMatch_url(dataObject.getString("match_url"));
												roundDataInfo.setMatch_away_guid(dataObject.getString("match_away_guid"));
												roundDataInfo.setMatch_away_name(dataObject.getString("match_away_name"));
												roundDataInfo.setMatch_away_logo(dataObject.getString("match_away_logo"));
												roundDataInfo.setMatch_time(dataObject.getString("match_time"));
												roundDataInfo.setMatch_address(dataObject.getString("match_address"));
												roundDataInfo.setWinner_guid(dataObject.getString("winner_guid"));
												roundDataInfo.setLoser_guid(dataObject.getString("loser_guid"));
												roundDataInfo.setIs_tie(dataObject.getString("is_tie"));
												roundDataInfo.setWinner_score(dataObject.getString("winner_score"));
												roundDataInfo.setLoser_score(dataObject.getString("loser_score"));
												roundInfo.getList().add(roundDataInfo);
											}
										} 
										catch (JSONException e)
										{
											
										}
										matchGroupInfo.getRound_data().add(roundInfo);
									}
								}
								catch (JSONException e) 
								{
									
								}
								list.add(matchGroupInfo);
							}
							// Reached only if every group's group_id and group_name parsed. A
							// failure there jumps to the outer catch, which notifies the adapter
							// of the partly filled list.
							adapter.notifyDataSetChanged();
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
							adapter.notifyDataSetChanged();
						} 
					}
					else
					{
						((BaseActivity)activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
					}
					
					// Runs after both a successful reply and a server-reported error, so the
					// dialog closes in either case.
					if(loadingGifDialog != null && loadingGifDialog.isShowing())
					{
						loadingGifDialog.dismiss();
					}
				}
			};
	/**
	 * Transport failures are reported through ShowError with an empty code and the Volley message.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() 
	{
		@Override
		public void onErrorResponse(VolleyError error) 
		{
			((BaseActivity)activity).ShowError("", error.getMessage());
			if(loadingGifDialog != null && loadingGifDialog.isShowing())
			{
				loadingGifDialog.dismiss();
			}
		}
	};

	/**
	 * position indexes list directly, which holds because this plain ListView has no header rows.
	 * The chosen MatchGroupInfo, with its rounds and matches, goes in the group_list extra;
	 * putExtra needs it to be Serializable or Parcelable. The forwarded extras are added alongside
	 * it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		Intent intent = new Intent(activity,EditScoreScheduleDetailsActivity.class);
		intent.putExtra("group_list", list.get(position));
		if(data != null)
		{
			intent.putExtras(data);
		}
		startActivity(intent);
		finish();
	}

}
