/*
 * Shows a match schedule, one round at a time. getMatchList posts a request and
 * getMatchListListener parses a three-level JSON reply (groups, rounds, matches) into list. It
 * also builds title_list, a flat list with one entry per round, or one per group that has no
 * rounds. selectBottomIndex points into title_list, and the last/next buttons, the bottom popup
 * list and the reply handler all move it. Each of them then refills round_list from list and
 * notifies adapter. Tapping a match row opens MatchDetailsActivity with that match's URL.
 */
package com.action.hzzq.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.adapter.ScheduleBottomAdapter;
import com.action.hzzq.adapter.ScheduleGroupAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.MatchGroupInfo;
import com.action.hzzq.model.MatchTitleInfo;
import com.action.hzzq.model.RoundDataInfo;
import com.action.hzzq.model.RoundInfo;
import com.action.hzzq.sporter.BaseActivity;
import com.action.hzzq.sporter.MatchDetailsActivity;
import com.action.hzzq.sporter.R;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.action.hzzq.util.Tool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.widget.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛程
 */
public class ActionPagerAgendaFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private View view;
	private Activity activity;//所属Activity
	private String activity_id;//活动id
	private LinearLayout linearLayout_actionpager_agenda_last,       //赛程切换按钮
			linearLayout_actionpager_agenda_center, linearLayout_actionpager_agenda_next;
	private TextView textView_actionpager_agenda_center;////当前赛事
	private RelativeLayout relativeLayout_actionpager_agenda_fragment_networkerror;      //无数据界面
	private XListView listview_actionpager_agenda_fragment_list;//listview
	/**
	 * Owned by adapter from onActivityCreated on. It is only cleared and refilled in place, never
	 * replaced, so the adapter keeps seeing the current round.
	 */
	private ArrayList<RoundDataInfo> round_list = new ArrayList<RoundDataInfo>();      //Listview数据集合
	private ScheduleGroupAdapter adapter;//Listview适配器
	
	private ScheduleBottomAdapter select_adapter;//底部弹出框适配器
	private LinearLayout linearLayout_select_agendabottom_layout00, linearLayout_select_agendabottom_layout01;
	/**
	 * Created on the first tap of the center button and reused for every later tap.
	 */
	private PopupWindow bottomWindow;
	private ListView listView_select_agendabottom_list;//底部弹出框listview	
	/**
	 * Index into title_list of the round on screen. It stays -1 until a reply with at least one
	 * title arrives.
	 */
	private int selectBottomIndex = -1;// 分组选中index
	/**
	 * Groups in reply order, so an entry's position equals the group_index stored in title_list.
	 */
	private ArrayList<MatchGroupInfo> list = new ArrayList<MatchGroupInfo>();
	/**
	 * Shared with select_adapter. Each entry holds a group index and a round index, and round
	 * index -1 means the group had no round_data.
	 */
	private ArrayList<MatchTitleInfo> title_list = new ArrayList<MatchTitleInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// Without arguments activity_id stays null and is sent as null in the request.
		Bundle data = getArguments();//获得数据
		if (data != null) {
			activity_id = data.getString("activity_id");
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with no parent, so no layout params come from the container.
		view = inflater.inflate(R.layout.fragment_action_page_agenda, null);
		return view;
	}

	/**
	 * Views are looked up here because view only exists after onCreateView. The load starts only
	 * after the adapter and listeners are bound, so the reply always finds them in place.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		linearLayout_actionpager_agenda_last = (LinearLayout) view.findViewById(R.id.linearLayout_actionpager_agenda_last);
		linearLayout_actionpager_agenda_center = (LinearLayout) view.findViewById(R.id.linearLayout_actionpager_agenda_center);
		linearLayout_actionpager_agenda_next = (LinearLayout) view.findViewById(R.id.linearLayout_actionpager_agenda_next);
		
		textView_actionpager_agenda_center = (TextView) view.findViewById(R.id.textView_actionpager_agenda_center);
		
		relativeLayout_actionpager_agenda_fragment_networkerror = (RelativeLayout) view.findViewById(R.id.relativeLayout_actionpager_agenda_fragment_networkerror);

		listview_actionpager_agenda_fragment_list = (XListView) view.findViewById(R.id.listview_actionpager_agenda_fragment_list);
		adapter = new ScheduleGroupAdapter(activity, round_list);
		listview_actionpager_agenda_fragment_list.setAdapter(adapter);
		listview_actionpager_agenda_fragment_list.setPullLoadEnable(false);// 禁止上拉加载更多
		listview_actionpager_agenda_fragment_list.setPullRefreshEnable(false);// 禁止下拉刷新
		listview_actionpager_agenda_fragment_list.setOnItemClickListener(this);// listview点击事件
		linearLayout_actionpager_agenda_last.setOnClickListener(this);
		linearLayout_actionpager_agenda_center.setOnClickListener(this);
		linearLayout_actionpager_agenda_next.setOnClickListener(this);
		
		getMatchList();// 获取赛事
	}

	/**
	 * One handler serves the three page buttons and the two popup areas. The popup cases only run
	 * after initBottomView has created bottomWindow.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.linearLayout_actionpager_agenda_last:// 上一场赛事
				gotoLastAgenda();
				break;
			case R.id.linearLayout_actionpager_agenda_center:// 选择赛事
				initBottomView();
				break;
			case R.id.linearLayout_actionpager_agenda_next:// 下一场赛事
				gotoNextAgenda();
				break;
			case R.id.linearLayout_select_agendabottom_layout00:// 关闭弹出框
				bottomWindow.dismiss();
				break;
			case R.id.linearLayout_select_agendabottom_layout01:
				bottomWindow.dismiss();
				break;
		}
	}

	// 下一场赛事
	private void gotoNextAgenda() {
		// With zero or one title there is nothing to step to.
		if (title_list.size() == 0 || title_list.size() == 1) {
			Toast.makeText(activity, "已经到最后啦！", Toast.LENGTH_LONG).show();
			return;
		}
		// Example: with 3 titles and index 1, next shows index 2. At index 2 the toast appears
		// instead. From the initial -1 the first step lands on index 0.
		if (selectBottomIndex + 1 < title_list.size()) {
			// 看下一场
			selectBottomIndex++;
			int group = title_list.get(selectBottomIndex).getGroup_index();
			int round = title_list.get(selectBottomIndex).getRound_index();
			textView_actionpager_agenda_center.setText(title_list.get(selectBottomIndex).getMatch_title());
			round_list.clear();
			// A -1 round means a group without rounds, so the list is shown empty.
			if (round != -1) {
				round_list.addAll(list.get(group).getRound_data().get(round).getList());//set数据
			}
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(activity, "已经到最后啦！", Toast.LENGTH_LONG).show();
		}
	}

	// 上一场赛事
	private void gotoLastAgenda() {
		// Mirrors gotoNextAgenda. Zero or one title gives only the toast.
		if (title_list.size() == 0 || title_list.size() == 1) {
			Toast.makeText(activity, "已经到最前啦！", Toast.LENGTH_LONG).show();
			return;
		}
		// Example: at index 0 the toast shows. From the initial -1 the check also fails, so
		// nothing changes.
		if (selectBottomIndex - 1 >= 0) {
			// 看上一场
			selectBottomIndex--;
			int group = title_list.get(selectBottomIndex).getGroup_index();
			int round = title_list.get(selectBottomIndex).getRound_index();
			textView_actionpager_agenda_center.setText(title_list.get(selectBottomIndex).getMatch_title());
			round_list.clear();
			if (round != -1) {
				round_list.addAll(list.get(group).getRound_data().get(round).getList());//set数据
			}
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(activity, "已经到最前啦！", Toast.LENGTH_LONG).show();
		}
	}
	
	// 底部选择比赛弹框
	private void initBottomView() {
		// Height is 35dp per title, capped at 5 rows. For example, 3 titles give 105dp and 8
		// titles give 175dp. The popup then opens at the bottom, 42dp above the edge.
		Tool tool = new Tool(activity);// 创建工具类
		int bottom_view_hight;
		if (title_list.size() <= 5) {
			bottom_view_hight = tool.dip2px(title_list.size() * 35);
		} else {
			bottom_view_hight = tool.dip2px(175);
		}
		// Built once. Later taps reuse the same view and listeners and only update the height.
		if (bottomWindow == null) {
			// 获得弹框的view对象
			View view = activity.getLayoutInflater().inflate(R.layout.select_agenda_bottom_view, null, false);
			select_adapter = new ScheduleBottomAdapter(activity, title_list);// 获得适配器
			listView_select_agendabottom_list = (ListView) view.findViewById(R.id.listView_select_agendabottom_list);
			listView_select_agendabottom_list.setAdapter(select_adapter);
			listView_select_agendabottom_list.setOnItemClickListener(listView_select_agendabottom_listener);
			linearLayout_select_agendabottom_layout00 = (LinearLayout) view.findViewById(R.id.linearLayout_select_agendabottom_layout00);
			linearLayout_select_agendabottom_layout01 = (LinearLayout) view.findViewById(R.id.linearLayout_select_agendabottom_layout01);
			linearLayout_select_agendabottom_layout00.setOnClickListener(this);
			linearLayout_select_agendabottom_layout01.setOnClickListener(this);
			bottomWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, bottom_view_hight);// 宽高
			// The background drawable and outside-touchable flag together let a tap outside the
			// popup close it.
			bottomWindow.setBackgroundDrawable(new BitmapDrawable());// 点击屏幕其他地方弹出框消失
			bottomWindow.setOutsideTouchable(true);//点击弹出框外边弹出框消失
			bottomWindow.setFocusable(true);
		}
		// Set again on every show because title_list may have changed since the popup was built.
		bottomWindow.setHeight(bottom_view_hight);
		// select_adapter holds the same title_list instance, so this picks up titles from the
		// latest reply.
		select_adapter.notifyDataSetChanged();
		// 设置底部弹出框的位置
		bottomWindow.showAtLocation(linearLayout_actionpager_agenda_center, Gravity.BOTTOM, 0, tool.dip2px(42));
	}
	
	/**
	 * Picking a row jumps straight to that title. It updates the same state as the last/next
	 * buttons, then closes the popup.
	 */
	AdapterView.OnItemClickListener listView_select_agendabottom_listener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectBottomIndex = position;
			textView_actionpager_agenda_center.setText(title_list.get(position).getMatch_title());
			bottomWindow.dismiss();
			int group = title_list.get(position).getGroup_index();
			int round = title_list.get(position).getRound_index();
			round_list.clear();
			if (round != -1) {
				round_list.addAll(list.get(group).getRound_data().get(round).getList());//set数据
			}
			adapter.notifyDataSetChanged();
		}
	};
	

	/**
	 * Needs the host Activity to be a BaseActivity for the user GUID and request helper. The reply
	 * arrives in getMatchListListener or errorListener.
	 */
	private void getMatchList() {
		//参数
		HashMap<String, String> memberListMap = new HashMap<String, String>();
		memberListMap.put("actioncode", "activity_match_list");
		memberListMap.put("user_guid", ((BaseActivity) activity).getUserGUID());
		memberListMap.put("activity_id", activity_id);
		String timeStamp = TimeInfo.getTimeString();//获得时间戳
		memberListMap.put("timestamp", timeStamp);
		// The token is built in two steps: first from the timestamp, then combined with the user
		// GUID.
		String tokenString = MessageTokenEncode.getTimeStampToken(timeStamp);//获得token
		memberListMap.put("token", MessageTokenEncode.getUserGuidToken(tokenString, ((BaseActivity) activity).getUserGUID()));
		//加入请求队列
		((BaseActivity) activity).mUtilVolley.onRequestPost(memberListMap, activity, URLString.URL_ACTIVITY, getMatchListListener, errorListener);
	}

	//通知成功接口
	Response.Listener<JSONObject> getMatchListListener = new Response.Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			// On failure list and title_list are left as they were and only an error is shown.
			if (rh.isResponseOK()) {
				list.clear();// 分组
				title_list.clear();//头部数据
				try {
					// Each group gets one title per round, or one "no schedule" title if it has no
					// round_data.
					JSONArray ja_0 = rh.getDataJsonArray();
					for (int i = 0; i < ja_0.length(); i++) {
						JSONObject jo_0 = ja_0.getJSONObject(i);				
						//第一层
						MatchGroupInfo matchGroupInfo = new MatchGroupInfo();
						matchGroupInfo.setGroup_id(jo_0.getString("group_id"));
						matchGroupInfo.setGroup_name(jo_0.getString("group_name"));
						// A missing or bad round_data lands in the catch at 324. Rounds already
						// parsed for that group stay in place.
						try {
							JSONArray ja_1 = jo_0.getJSONArray("round_data");
							for (int j = 0; j < ja_1.length(); j++) {
								JSONObject jo_1 = ja_1.getJSONObject(j);
								//第二层
								RoundInfo roundInfo = new RoundInfo();
								roundInfo.setRound(jo_1.getString("round"));
								// A missing list, or a match missing a field, stops that round's
								// parsing silently. Matches parsed before the failure are kept and
								// the round still gets its title.
								try {
									JSONArray ja_2 = jo_1.getJSONArray("list");
									for (int k = 0; k < ja_2.length(); k++) {
										JSONObject jo_2 = ja_2.getJSONObject(k);
										//第三层
										RoundDataInfo roundDataInfo = new RoundDataInfo();
										roundDataInfo.setMatch_id(jo_2.getString("match_id"));
										roundDataInfo.setMatch_home_guid(jo_2.getString("match_home_guid"));
										roundDataInfo.setMatch_home_name(jo_2.getString("match_home_name"));
										roundDataInfo.setMatch_home_logo(jo_2.getString("match_home_logo"));
										roundDataInfo.setMatch_url(jo_2.getString("match_url"));
										roundDataInfo.setMatch_away_guid(jo_2.getString("match_away_guid"));
										roundDataInfo.setMatch_away_name(jo_2.getString("match_away_name"));
										roundDataInfo.setMatch_away_logo(jo_2.getString("match_away_logo"));
										roundDataInfo.setMatch_time(jo_2.getString("match_time"));
										roundDataInfo.setMatch_address(jo_2.getString("match_address"));
										roundDataInfo.setWinner_guid(jo_2.getString("winner_guid"));
										roundDataInfo.setLoser_guid(jo_2.getString("loser_guid"));
										roundDataInfo.setIs_tie(jo_2.getString("is_tie"));
										roundDataInfo.setWinner_score(jo_2.getString("winner_score"));
										roundDataInfo.setLoser_score(jo_2.getString("loser_score"));
										roundInfo.getList().add(roundDataInfo);//第三次数据(比赛具体数据)	
									}
								} catch (JSONException e) {
								}							
								// round_index j equals the round's position in getRound_data(),
								// because the round is appended in the same pass. Example: group 0
								// with two rounds gives titles (0,0) "<name> 第1轮" and (0,1)
								// "<name> 第2轮".
								MatchTitleInfo matchTitleInfo = new MatchTitleInfo();
								matchTitleInfo.setGroup_index(i);// 第一层锁引
								matchTitleInfo.setRound_index(j);//第二层索引
								matchTitleInfo.setMatch_title(matchGroupInfo.getGroup_name() + " " + "第" + (j + 1) + "轮");//第一层+第二层
								matchGroupInfo.getRound_data().add(roundInfo);//第二层的数据
								// Set on each pass, so the text ends as the last title, which
								// matches the selection made at 345.
								textView_actionpager_agenda_center.setText(matchTitleInfo.getMatch_title());
								title_list.add(matchTitleInfo);
							}
						} catch (JSONException e) {// 该赛事暂未获得数据								
							// Marks the group with round index -1, so every reader skips the round
							// lookup.
							MatchTitleInfo matchTitleInfo = new MatchTitleInfo();
							matchTitleInfo.setGroup_index(i);// 第一层锁引
							matchTitleInfo.setRound_index(-1);
							matchTitleInfo.setMatch_title(matchGroupInfo.getGroup_name() + "暂无安排");
							textView_actionpager_agenda_center.setText(matchTitleInfo.getMatch_title());
							title_list.add(matchTitleInfo);
						}

						// Added whether or not its rounds parsed, which keeps group indices
						// aligned with i.
						list.add(matchGroupInfo);
					}
					// 默认显示最新更新赛事
					round_list.clear();
					int title_list_size = title_list.size();
					if (title_list_size == 0) {// 无赛程
						textView_actionpager_agenda_center.setText("无赛程");
						relativeLayout_actionpager_agenda_fragment_networkerror.setVisibility(View.VISIBLE);// 无数据
						listview_actionpager_agenda_fragment_list.setVisibility(View.GONE);// 无数据
					} else {// 有赛程
						relativeLayout_actionpager_agenda_fragment_networkerror.setVisibility(View.GONE);// 有数据
						listview_actionpager_agenda_fragment_list.setVisibility(View.VISIBLE);// 有数据

						// The initial view is the last title in reply order.
						selectBottomIndex = title_list_size - 1;
						
						int group = title_list.get(selectBottomIndex).getGroup_index();
						int round = title_list.get(selectBottomIndex).getRound_index();
						if (round != -1) {
							round_list.addAll(list.get(group).getRound_data().get(round).getList());
						}
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// If a group's group_id or group_name is missing, control jumps here. The
					// lists stay partly filled and adapter is not notified.
					e.printStackTrace();
				}
				
			} else {
				((BaseActivity) activity).ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	/**
	 * Network failures show the Volley message with an empty error code.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) activity).ShowError("", error.getMessage());
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is not treated as a match row. Rows from 1 map to round_list index position -
		// 1.
		if (position < 1) {
			return;
		}
		Intent intent = new Intent(activity, MatchDetailsActivity.class);
		intent.putExtra("informationUrl", round_list.get(position - 1).getMatch_url());
		startActivity(intent);
	}
}
