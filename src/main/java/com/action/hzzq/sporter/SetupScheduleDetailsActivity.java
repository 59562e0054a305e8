/*
 * Lets the user build a group's match schedule as numbered rounds and then submit it. round_data
 * holds one RoundInfo per round with its matches, and title_list holds the titles in the same
 * order. round_list is the list the adapter shows; it is refilled from round_data.get(roundIndex)
 * whenever the shown round changes, by previous, next or the title popup. Adding a match appends
 * the same object to both lists. On the menu's next action every match is checked for address,
 * time and both participants, then round_data is serialised with Gson and posted; on success a
 * broadcast is sent and the screen closes.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.adapter.AddScheduleGroupAdapter;
import com.action.hzzq.adapter.ScheduleBottomAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.MatchTitleInfo;
import com.action.hzzq.model.RoundDataInfo;
import com.action.hzzq.model.RoundInfo;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.action.hzzq.util.Tool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.widget.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组赛事添加对战信息页面
 * 
 */
public class SetupScheduleDetailsActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	private String activity_id;
	private String group_id;
	private LinearLayout linearLayout_schedule_agenda_last;
	private TextView textView_schedule_agenda_last;
	private ScheduleBottomAdapter select_adapter;
	private LinearLayout linearLayout_schedule_agenda_next;
	private TextView textView_schedule_agenda_next;
	private LinearLayout linearLayout_schedule_agenda_center;
	private TextView textView_schedule_agenda_center;
	private XListView listview_schedule_agenda_list;
	private PopupWindow topWindow;
	/**
	 * Holds the matches of the round being shown and is the adapter's data. addAll copies
	 * references, so a match edited through the adapter is the same object held in round_data, but
	 * items added or removed must be changed in both lists.
	 */
	private ArrayList<RoundDataInfo> round_list = new ArrayList<RoundDataInfo>();
	/**
	 * One RoundInfo per round, indexed like title_list and roundIndex; this is the structure sent
	 * to the server.
	 */
	private ArrayList<RoundInfo> round_data= new ArrayList<RoundInfo>();
	private AddScheduleGroupAdapter adapter;
	/**
	 * One title per created round, so its size is the round count that the navigation checks
	 * against.
	 */
	private ArrayList<MatchTitleInfo> title_list = new ArrayList<MatchTitleInfo>();
	private LoadingDialog loadwindows;
	private Activity activity;
	private ListView listView_select_agendabottom_list;
	private LinearLayout linearLayout_select_agendabottom_layout00;
	private LinearLayout linearLayout_select_agendabottom_layout01;
	private Bundle data;
	private static final int REMOVE_MODEL=101;
	/**
	 * Index of the shown round in title_list and round_data; starts at 0, the round initView
	 * creates.
	 */
	private int roundIndex=0;
	private ImageView imageView_add_schedule_icon;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Removes the match at position arg1 from the shown round in round_data only;
			// round_list is not changed here.
			case REMOVE_MODEL:
				int index=msg.arg1;
				round_data.get(roundIndex).getList().remove(index);
				break;

			default:
				break;
			}
		
		}
	};

	/**
	 * 新增一轮
	 */
	private void initRound() {
		// Expects roundIndex to already equal the number of existing rounds, so the add calls
		// below place the new round at that index. For example, roundIndex 2 gives the title "第3轮"
		// and round "3".
		MatchTitleInfo title = new MatchTitleInfo();
		title.setGroup_index(0);
		title.setRound_index(roundIndex);
		title.setMatch_title("第" + (roundIndex+1) + "轮");
		textView_schedule_agenda_center.setText(title.getMatch_title());
		textView_schedule_agenda_next
				.setText(R.string.schedulegroup_bottom_bar_tail);
		title_list.add(title);
		RoundInfo roundinfo =new RoundInfo();
		roundinfo.setRound((roundIndex+1)+"");
		round_data.add(roundinfo);
		// Shows the new round's match list, replacing the previous round's rows.
		round_list.clear();
		round_list.addAll(round_data.get(roundIndex).getList());
		adapter.notifyDataSetChanged();
	}

	private void initLoadingView() {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.pop_waitting_for, null, false);
		loadwindows = new LoadingDialog(layout, activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_schedule_details);
		activity = this;
		// Without extras, activity_id and group_id both stay null and are sent that way.
		data = getIntent().getExtras();
		if (data != null) {
			activity_id = data.getString("activity_id");
			group_id = getIntent().getStringExtra("group_id");
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Must run after activity and activity_id are set, since the adapter is built with both.
		initView();
		// Creates the loading dialog that the menu's next action shows.
		initLoadingView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		linearLayout_schedule_agenda_last = (LinearLayout) this
				.findViewById(R.id.linearLayout_schedule_agenda_last);
		linearLayout_schedule_agenda_center = (LinearLayout) this
				.findViewById(R.id.linearLayout_schedule_agenda_center);
		linearLayout_schedule_agenda_next = (LinearLayout) this
				.findViewById(R.id.linearLayout_schedule_agenda_next);
		textView_schedule_agenda_last = (TextView) this
				.findViewById(R.id.textView_schedule_agenda_last);
		textView_schedule_agenda_center = (TextView) this
				.findViewById(R.id.textView_schedule_agenda_center);
		textView_schedule_agenda_next = (TextView) this
				.findViewById(R.id.textView_schedule_agenda_next);
		listview_schedule_agenda_list = (XListView) this
				.findViewById(R.id.listview_schedule_agenda_list);
		// The adapter gets the handler so it can post REMOVE_MODEL to remove a match.
		adapter = new AddScheduleGroupAdapter(this, activity,round_list,activity_id,handler);
		View addFooturView=getLayoutInflater().inflate(R.layout.add_schedule_bottom, null);
		imageView_add_schedule_icon=(ImageView ) addFooturView.findViewById(R.id.imageView_add_schedule_icon);
		// The footer holds the add-match icon and is passed as not selectable, so it gets no item
		// clicks.
		listview_schedule_agenda_list.addFooterView(addFooturView,null,false);
		listview_schedule_agenda_list.setAdapter(adapter);
		listview_schedule_agenda_list.setPullLoadEnable(false);
		listview_schedule_agenda_list.setPullRefreshEnable(false);
		listview_schedule_agenda_list.setOnItemClickListener(this);
		linearLayout_schedule_agenda_last.setOnClickListener(this);
		linearLayout_schedule_agenda_center.setOnClickListener(this);
		linearLayout_schedule_agenda_next.setOnClickListener(this);
		imageView_add_schedule_icon.setOnClickListener(this);
	
		// Creates the first round at index 0, so title_list and round_data are never empty after
		// this.
		initRound();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean checkResult;
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.action_activity_next) {
			// The loading dialog is shown before validation; it is dismissed on a failed check or
			// in the response listeners.
			loadwindows.showAtLocation(linearLayout_schedule_agenda_last, Gravity.CENTER, 0, 0);
			checkResult=checkPostMessage();
			if(checkResult){
				try {
					addManage();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(activity, "比赛资料填写不完整，请填写完整", Toast.LENGTH_LONG).show();
				loadwindows.dismiss();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * 检测比赛信息是否填写完整
	 * @return
	 * true---填写完整
	 * false---填写不完整
	 */
	private boolean checkPostMessage(){
		RoundInfo roundinfo = null;
		ArrayList<RoundDataInfo> list = null;
		// Rounds with no matches pass; the first match missing any of the four fields makes the
		// whole check fail.
		for (int i = 0; i < round_data.size(); i++) {
			roundinfo = round_data.get(i);
			list = roundinfo.getList();
			for (int j = 0; j < list.size(); j++) {
				if ((TextUtils.isEmpty(list.get(j).getMatch_address()))
						|| (TextUtils.isEmpty(list.get(j).getMatch_time()))
						|| (TextUtils.isEmpty(list.get(j)
								.getMatch_home_guid()))
						|| (TextUtils.isEmpty(list.get(j)
								.getMatch_away_guid()))) {
					return false;
				}
			}
		}
		return true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_next, menu);
		// Inflates menu_activity_next, whose next item triggers validation and the upload.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onClick(View v) {
		// The popup's two layouts also register this listener; their ids have no case here and
		// fall to default.
		switch (v.getId()) {
		case R.id.linearLayout_schedule_agenda_last:
			gotoLastRound();
			break;
		case R.id.linearLayout_schedule_agenda_center:
			initTopView();
			break;
		case R.id.linearLayout_schedule_agenda_next:
			gotoNextRound();
			break;
		case R.id.imageView_add_schedule_icon://新增比赛
			addRound();
			break;
		default:
			break;
		}
	}

	/**
	 * 进入下一轮
	 */
	private void gotoNextRound() {
		int len = round_list.size();
		// A round with no matches blocks moving forward, whether or not a later round exists.
		if (len == 0) {
			Toast.makeText(activity, "该轮次没有比赛，无法新增轮次", Toast.LENGTH_LONG)
					.show();
		} else {
			// The last match is checked only when the last round is shown, because moving on from
			// there creates a new round.
			if ((roundIndex == title_list.size() - 1)
					&& ((TextUtils.isEmpty(round_list.get(len - 1)
							.getMatch_address()))
							|| (TextUtils.isEmpty(round_list.get(len - 1)
									.getMatch_time()))
							|| (TextUtils.isEmpty(round_list.get(len - 1)
									.getMatch_home_guid())) || (TextUtils
								.isEmpty(round_list.get(len - 1).getMatch_away_guid())))) {
				Toast.makeText(activity, "比赛资料填写不完整，无法新增轮次",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Moves to an existing later round. If it becomes the last one, the label switches to
			// the tail text.
			if (roundIndex + 1 < title_list.size()) {
				roundIndex = roundIndex + 1;
				textView_schedule_agenda_center.setText(title_list
						.get(roundIndex).getMatch_title());
				if (roundIndex + 1 == title_list.size()) {
					textView_schedule_agenda_next
							.setText(R.string.schedulegroup_bottom_bar_tail);
				}
				round_list.clear();
				round_list.addAll(round_data.get(roundIndex).getList());
				adapter.notifyDataSetChanged();
			} else {
				// Advances past the last index first, so initRound appends a round at exactly this
				// index. For example, with 2 rounds and roundIndex 1, this gives index 2 and the
				// title "第3轮".
				roundIndex=roundIndex+1;
				initRound();
			}	
		}
	}
	/**
	 * 新增比赛
	 */
	private void addRound(){
		// Only the last match of the round is checked before another is added; an empty round can
		// always take its first match.
		int len = round_list.size();
		if(len!=0){
			if ((TextUtils.isEmpty(round_list.get(len - 1)
					.getMatch_address()))
					|| (TextUtils.isEmpty(round_list.get(len - 1)
							.getMatch_time()))
					|| (TextUtils.isEmpty(round_list.get(len - 1)
							.getMatch_home_guid())) || (TextUtils
						.isEmpty(round_list.get(len - 1).getMatch_away_guid()))) {
				Toast.makeText(activity, "比赛资料填写不完整，无法新增比赛",
						Toast.LENGTH_LONG).show();
				return;
			}
		}	
		RoundDataInfo model=new RoundDataInfo();
		// The same object goes into round_data and round_list, so fields filled in through the
		// adapter are the ones that get submitted.
		round_data.get(roundIndex).getList().add(model);
		round_list.add(model);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化头部选择框，即选择要查看哪一轮比赛
	 */
	private void initTopView() {
		// Builds a new popup and adapter on each tap, so titles added since the last tap are
		// listed.
		Tool tool = new Tool(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.select_agenda_bottom_view,
				null, false);
		select_adapter = new ScheduleBottomAdapter(
				activity, title_list);
		listView_select_agendabottom_list = (ListView) layout
				.findViewById(R.id.listView_select_agendabottom_list);
		listView_select_agendabottom_list.setAdapter(select_adapter);
		listView_select_agendabottom_list
				.setOnItemClickListener(listView_select_agendatop_listener);
		linearLayout_select_agendabottom_layout00 = (LinearLayout) layout
				.findViewById(R.id.linearLayout_select_agendabottom_layout00);
		linearLayout_select_agendabottom_layout01 = (LinearLayout) layout
				.findViewById(R.id.linearLayout_select_agendabottom_layout01);
		linearLayout_select_agendabottom_layout00.setOnClickListener(this);
		linearLayout_select_agendabottom_layout01.setOnClickListener(this);

		// Rows are 35dp each, capped at five. For example, 3 rounds give 105dp and 8 rounds give
		// 175dp, and the list scrolls.
		int len = title_list.size();
		int height;
		if (len <= 5) {
			height = tool.dip2px(len * 35);
		} else {
			height = tool.dip2px(35 * 5);
		}
		topWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, height);
		// PopupWindow needs a background for outside touches to dismiss it on older platform
		// versions.
		topWindow.setBackgroundDrawable(new BitmapDrawable());
		topWindow.setOutsideTouchable(true);
		topWindow.setFocusable(true);
		topWindow.showAsDropDown(linearLayout_schedule_agenda_center, 0,
				tool.dip2px(5));
	}

	private OnItemClickListener listView_select_agendatop_listener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions match round indexes because the popup's adapter is built on title_list.
			roundIndex=position;
			if(roundIndex==title_list.size()-1){
				textView_schedule_agenda_next
				.setText(R.string.schedulegroup_bottom_bar_tail);
			}else{
				textView_schedule_agenda_next
				.setText(R.string.schedulegroup_bottom_bar_next);
			}
			textView_schedule_agenda_center.setText(title_list.get(position)
					.getMatch_title());
			round_list.clear();
			round_list.addAll(round_data.get(roundIndex).getList());
			adapter.notifyDataSetChanged();
			topWindow.dismiss();

		}
	};

	/**
	 * 进入上一轮
	 */
	private void gotoLastRound() {
		// With one round there is nowhere to go, so it only shows a message.
		if (title_list.size() == 1) {
			Toast.makeText(activity, "已经到最后啦！", Toast.LENGTH_LONG).show();
			return;
		} else {
			if (roundIndex - 1 >= 0) {
				roundIndex= roundIndex-1;
				textView_schedule_agenda_center.setText(title_list
						.get(roundIndex).getMatch_title());
				// After stepping back a later round always exists, so the label is always set to
				// the next text.
				textView_schedule_agenda_next
						.setText(R.string.schedulegroup_bottom_bar_next);
				round_list.clear();
				round_list.addAll(round_data.get(roundIndex).getList());
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(activity, "已经到最前啦！", Toast.LENGTH_LONG).show();
				return;
			}

		}

	}

	/**
	 * Row clicks on the match list are ignored here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * 添加小组赛程
	 * 
	 * @throws JSONException
	 */
	private void addManage() throws JSONException {
		// The server action is activity_match_manage, sent with the user and group ids.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("actioncode", "activity_match_manage");
		param.put("user_guid", getUserGUID());
		param.put("group_id", group_id);
		Gson gson = new Gson(); 
		// Serialising to JSON text and parsing it back as a JSONArray makes round_data go into the
		// request as a nested array, not as a string.
		String jsonStr = gson.toJson(round_data); 
		JSONArray array = new JSONArray(jsonStr); 
		param.put("round_data",array );
		// The token is derived from this timestamp and then combined with the user GUID, so both
		// values must be sent together.
		String timestamp = TimeInfo.getTimeString();
		param.put("timestamp", timestamp);
		String tokenString = MessageTokenEncode.getTimeStampToken(timestamp);
		param.put("token",
				MessageTokenEncode.getUserGuidToken(tokenString, getUserGUID()));
		mUtilVolley.onRequestPost2(param, activity,
				URLString.URL_ACTIVITY, addManageListener, errorListener);
	}

	/**
	 * Handles the server's reply to addManage.
	 */
	Response.Listener<JSONObject> addManageListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			// Dismissed before the result is checked, so the dialog closes on both outcomes.
			loadwindows.dismiss();
			if (rh.isResponseOK()) {
				// Tells local receivers to reload the match list before this screen closes.
				LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.action.hzzq.UPDATE_ACTION_MATCH_LIST"));
				finish();
			} else {
				((BaseActivity) activity).ShowError(rh.getErrorCode(),
						rh.getErrorMessage());
			}

		}
	};
	/**
	 * Network failures carry no error code, so an empty code is passed with the Volley message.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			loadwindows.dismiss();
			((BaseActivity) activity).ShowError("", error.getMessage());

		}
	};
}
