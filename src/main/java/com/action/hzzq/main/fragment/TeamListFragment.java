/*
 * Shows the signed-in user's teams in a ListView sorted by the first letter of each team name's
 * pinyin, with a side letter bar that jumps to the first row for a letter. getTeamList posts a
 * "team_list" request. getTeamResponseListener parses the reply into the shared list, moves
 * OFFSET_ID to the last team id and hands the list to setTeamList, which tags, sorts and shows it.
 * Local broadcasts reset OFFSET_ID to "0" and reload, so the reply replaces the list instead of
 * extending it. initView must run before initPiYinViews, which uses the views initView looks up.
 */
package com.action.hzzq.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.adapter.NewTeamListAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.TeamListInfo;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.ContactsActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.TeamDetailActivity;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.htz.alphabeticalorder.CharacterParser;
import com.htz.alphabeticalorder.PinyinComparatorTeam;
import com.htz.alphabeticalorder.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private View rootView;
	private Activity activity;
	private TextView dialog;
	private SideBar sideBar;
	private ListView teamList;
	private NewTeamListAdapter teamAdapter;
	private PinyinComparatorTeam pinyinComparator;
	private String timeStamp = "";
	private String tokenString = "";
	/**
	 * Accumulates teams across replies; it is cleared when a reply arrives while OFFSET_ID is "0",
	 * or when closeListViewAction sees sign "1".
	 */
	private ArrayList<TeamListInfo> list = new ArrayList<>();
	private List<TeamListInfo> SourceDateList;
	private CharacterParser characterParser;
	
	// 接受广播
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Both actions reset OFFSET_ID before reloading, so the reply clears list and the view shows a
	 * fresh first page rather than the old teams plus new ones.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.action.hzzq.UPDATE_TEAM_LIST")) {
				OFFSET_ID = "0";
				getTeamList();
			}
			if (intent.getAction().equals("com.action.hzzq.UPDATE_DELETE_TEAM")) {
				// 退出或解散的小组不一定是列表中点击的那个（也可能从搜索进入），重新获取列表
				OFFSET_ID = "0";
				getTeamList();
			}
		}
	};
	/**
	 * Paging cursor sent as offset_id: "0" starts afresh, and each reply sets it to the id of the
	 * last team parsed. A later getTeamList without a reset therefore sends that id, and its reply
	 * is appended to list.
	 */
	private String OFFSET_ID = "0";
	private String sign = "0";
	private int onClikeTeamInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.action.hzzq.UPDATE_TEAM_LIST");
		intentFilter.addAction("com.action.hzzq.UPDATE_DELETE_TEAM");
		// The cast requires the host activity to be a ContactsActivity. The receiver stays
		// registered until onDestroy, so broadcasts reload the list even while the fragment is not
		// visible.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance((ContactsActivity) activity);
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main_teamlist_new, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView finds the views and starts the request, then initPiYinViews sets the parser and
		// comparator that setTeamList needs once the reply arrives.
		initView();
		initPiYinViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity) activity).isLogin();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(mReceiver);

	}

	public void initView() {
		teamList = (ListView) rootView.findViewById(R.id.listview_teamfragment_new_teamlist);
		sideBar = (SideBar) rootView.findViewById(R.id.sidrbar_teamlist_new_dialog);
		dialog = (TextView) rootView.findViewById(R.id.textView_teamlist_new_dialog);
		getTeamList();
		sign = "0";
	}

	private void initPiYinViews() {
		//实例化汉字到拼音的转换类
		characterParser = CharacterParser.getInstance();
		// 根据拼音来排列ListView里面的数据类
		pinyinComparator = new PinyinComparatorTeam();
		// 设置右侧触摸监听
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (teamAdapter != null) {
					// A result of -1 is treated as no matching row and leaves the list where it
					// is; before the first reply teamAdapter is null and touches are ignored.
					int position = teamAdapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						teamList.setSelection(position);
					}
				}
			}
		});
		teamList.setOnItemClickListener(this);

	}

	// 根据拼音来排列ListView里面的数据类
	@SuppressLint("DefaultLocale")
	private List<TeamListInfo> filledData(List<TeamListInfo> date) {
		// Items are changed in place by having their sort letter set; the returned list is new but
		// holds the same objects.
		List<TeamListInfo> mSortList = new ArrayList<TeamListInfo>();
		for (int i = 0; i < date.size(); i++) {
			TeamListInfo sortModel = date.get(i);
			// Upper-cases the first character of the string getSelling returns for the name, so
			// getSelling must return at least one character for substring(0, 1) to succeed. For
			// example, a pinyin beginning "lan" gives "L", while one beginning "3" fails the A-Z
			// test and gives "#".
			String sortString = (characterParser.getSelling(sortModel.getTeam_name()).substring(0, 1)).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	// 为ListView加载数据
	private void setTeamList(List<TeamListInfo> mSortList) {
		SourceDateList = filledData(mSortList);
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		// On every reply the old adapter is detached and a new one is built over the sorted
		// SourceDateList, so the rows are rebuilt rather than updated.
		if (teamAdapter != null) {
			teamList.setAdapter(null);
			teamAdapter = null;
		}
		teamAdapter = new NewTeamListAdapter(getActivity(), SourceDateList);
		teamList.setAdapter(teamAdapter);
		teamList.setOnItemClickListener(this);
		teamList.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
		if (position >= -1) {
			onClikeTeamInfo = position;
			Intent teamDetailIntent = new Intent(getActivity(), TeamDetailActivity.class);
			// The id comes from the clicked row's textView_myTeamList_list_id, so the adapter's
			// row layout must hold the team id as that view's text.
			teamDetailIntent.putExtra("team_id", ((TextView) parent.findViewById(R.id.textView_myTeamList_list_id)).getText().toString());
			startActivity(teamDetailIntent);
		}
	}

	// 请求获取数据接口
	private void getTeamList() {
		// Nothing is sent unless isLogin returns true, so a signed-out user gets no request and
		// the list keeps what it had.
		if (((BaseActivity) activity).isLogin()) {
			HashMap<String, String> teamListMap = new HashMap<String, String>();
			teamListMap.put("actioncode", "team_list");
			teamListMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
			teamListMap.put("recommend", "1");
			teamListMap.put("return_num", "10");
			teamListMap.put("offset_id", OFFSET_ID);
			timeStamp = TimeInfo.getTimeString();
			teamListMap.put("timestamp", timeStamp);
			// The token is built in two steps, from the timestamp and then together with the user
			// GUID. The timestamp put in the request is the same one used here.
			tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);
			teamListMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));
			((BaseActivity) activity).mUtilVolley.onRequestPost(teamListMap, activity, URLString.URL_TEAM, getTeamResponseListener, getTeamErrorListener);
		}
	}

	/**
	 * 刷新时，关闭Listview
	 */
	private void closeListViewAction() {
		// Clears the accumulated list only when sign is "1"; "2" and any other value leave it
		// unchanged.
		if (sign.equals("1")) {
			list.clear();
		} else if (sign.equals("2")) {

		} else {

		}
	}

	Response.Listener<JSONObject> getTeamResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (OFFSET_ID.equals("0")) {//刷新重新获取数据
				list.clear();
			}
			// 刷新时，需要调用此方法；
			closeListViewAction();
			ResponseHelper rh = new ResponseHelper(response);
			if (rh.isResponseOK()) {
				try {
					JSONArray ja = rh.getDataJsonArray();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						TeamListInfo teamListInfo = new TeamListInfo();
						teamListInfo.setTeam_city(jo.getString("team_city"));
						teamListInfo.setTeam_id(jo.getString("team_id"));
						teamListInfo.setTeam_logo(jo.getString("team_logo"));
						teamListInfo.setTeam_name(jo.getString("team_name"));
						teamListInfo.setTeam_sport_name(jo.getString("team_sport_name"));
						list.add(teamListInfo);
						// Runs once per item, so after the loop OFFSET_ID holds the last team's
						// id; an empty array leaves it unchanged.
						OFFSET_ID = teamListInfo.getTeam_id();
					}
					//更新球队列表
					setTeamList(list);
					teamAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				((BaseActivity) getActivity()).ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	Response.ErrorListener getTeamErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) activity).ShowError("", error.getMessage());
			closeListViewAction();
		}
	};
	
}
