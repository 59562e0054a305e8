/*
 * Lets the user browse the rounds of one match group and enter scores for its matches, sending
 * each score to the server. The group comes in through the launching intent, and its rounds fill
 * two parallel lists: title_list for the round labels and round_data for each round's matches,
 * both indexed by roundIndex. round_list holds only the current round's matches and backs the list
 * adapter. Every round switch (previous, next or a pick from the drop-down) therefore clears and
 * refills it from round_data and notifies the adapter. Tapping a match opens a score popup that
 * writes winner and loser into that match and posts the score.
 */
package com.action.hzzq.sporter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.adapter.EditScoreScheduleGroupAdapter;
import com.action.hzzq.adapter.ScheduleBottomAdapter;
import com.action.hzzq.common.URLString;
import com.action.hzzq.model.MatchGroupInfo;
import com.action.hzzq.model.MatchTitleInfo;
import com.action.hzzq.model.RoundDataInfo;
import com.action.hzzq.model.RoundInfo;
import com.action.hzzq.sporter.view.CircleImageView;
import com.action.hzzq.sporter.view.LoadingDialog;
import com.action.hzzq.sporter.view.MyPopupWindows;
import com.action.hzzq.util.MessageTokenEncode;
import com.action.hzzq.util.ResponseHelper;
import com.action.hzzq.util.TimeInfo;
import com.action.hzzq.util.Tool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.widget.listview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EditScoreScheduleDetailsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Drop-down listing the round titles; it is rebuilt on each tap of the center bar and
	 * dismissed by listView_select_agendatop_listener after a pick.
	 */
	private PopupWindow topWindow;

	private XListView listview_schedule_agenda_list;
	private LinearLayout linearLayout_schedule_agenda_last,
			linearLayout_schedule_agenda_center,
			linearLayout_schedule_agenda_next;

	private EditScoreScheduleGroupAdapter adapter;
	/**
	 * Matches of the round at roundIndex only; the adapter draws this list. It holds the same
	 * RoundDataInfo objects as round_data, so setting a score on an entry here also changes
	 * round_data, but adding or removing entries has to be done on both lists.
	 */
	private ArrayList<RoundDataInfo> round_list = new ArrayList<RoundDataInfo>();
	/**
	 * One RoundInfo per round, in the same order as title_list; it keeps each round's matches
	 * while round_list is cleared and refilled.
	 */
	private ArrayList<RoundInfo> round_data = new ArrayList<RoundInfo>();
	/**
	 * Round labels shown in the center bar and the drop-down; entry i describes round_data entry
	 * i.
	 */
	private ArrayList<MatchTitleInfo> title_list = new ArrayList<MatchTitleInfo>();

	private TextView textView_schedule_agenda_last,
			textView_schedule_agenda_center, textView_schedule_agenda_next;

	/**
	 * Index of the shown round into both title_list and round_data; previous, next and the
	 * drop-down each move it only to an existing round.
	 */
	private int roundIndex = 0;

	private String activity_id;
	private String group_id;

	private MatchGroupInfo matchGroupInfo;

	private Bundle data;

	private Activity activity;
	private MyPopupWindows chooseScoreView;
	private Button button_select_score_cancel, button_select_score_ok;
	private EditText editText_select_score_home, editText_select_score_away;
	private TextView textView_select_score_homename,
			textView_select_score_awayname;
	private CircleImageView imageView_select_score_home,
			imageView_select_score_away;
	/**
	 * Message code the adapter sends through handler, with a match position in arg1, to remove
	 * that match from the current round.
	 */
	private static final int REMOVE_MODEL = 101;
	private LoadingDialog loadwindows;

	/**
	 * Builds the waiting dialog from its layout; it needs activity, so onCreate calls it only
	 * after activity is set.
	 */
	private void initLoadingView() {
		View mView = activity.getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);
		loadwindows = new LoadingDialog(mView, activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setup_schedule_details);
		activity = this;

		// The group arrives as a serialized extra, and initView reads matchGroupInfo straight
		// away, so the screen expects these extras to be present.
		data = getIntent().getExtras();
		if (data != null) {
			matchGroupInfo = (MatchGroupInfo) getIntent().getSerializableExtra(
					"group_list");
			activity_id = data.getString("activity_id");
			group_id = matchGroupInfo.getGroup_id();
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);

		initView();
		initLoadingView();
	}

	private void initView() {
		linearLayout_schedule_agenda_last = (LinearLayout) findViewById(R.id.linearLayout_schedule_agenda_last);
		linearLayout_schedule_agenda_center = (LinearLayout) findViewById(R.id.linearLayout_schedule_agenda_center);
		linearLayout_schedule_agenda_next = (LinearLayout) findViewById(R.id.linearLayout_schedule_agenda_next);

		textView_schedule_agenda_last = (TextView) findViewById(R.id.textView_schedule_agenda_last);
		textView_schedule_agenda_center = (TextView) findViewById(R.id.textView_schedule_agenda_center);
		textView_schedule_agenda_next = (TextView) findViewById(R.id.textView_schedule_agenda_next);

		listview_schedule_agenda_list = (XListView) findViewById(R.id.listview_schedule_agenda_list);
		listview_schedule_agenda_list.setOnItemClickListener(this);

		// The handler field is built when the activity object is constructed, before onCreate
		// runs, so the adapter receives a ready handler.
		adapter = new EditScoreScheduleGroupAdapter(activity, activity,
				round_list, activity_id, handler);
		listview_schedule_agenda_list.setAdapter(adapter);

		listview_schedule_agenda_list.setPullLoadEnable(false);
		listview_schedule_agenda_list.setPullRefreshEnable(false);

		listview_schedule_agenda_list.setOnItemClickListener(this);
		linearLayout_schedule_agenda_last.setOnClickListener(this);
		linearLayout_schedule_agenda_center.setOnClickListener(this);
		linearLayout_schedule_agenda_next.setOnClickListener(this);

		// A group that already has rounds shows all of them; otherwise a first, empty round is
		// created locally.
		if (matchGroupInfo.getRound_data().size() != 0) {
			initRound();
		} else {
			initAddRound();
		}
	}

	/**
	 * Copies every incoming round into round_data with a matching title, parsing the round string
	 * as its number. Each pass overwrites the center label, round_list and roundIndex, so the loop
	 * ends on the last round: with three rounds, roundIndex is 2 and the bar shows the third
	 * round's title.
	 */
	private void initRound() {
		ArrayList<RoundInfo> roundInfos = matchGroupInfo.getRound_data();
		for (int i = 0; i < roundInfos.size(); i++) {
			MatchTitleInfo model = new MatchTitleInfo();
			model.setGroup_index(0);
			model.setRound_index(Integer
					.parseInt(roundInfos.get(i).getRound()));
			model.setMatch_title("第" + model.getRound_index() + "轮");
			textView_schedule_agenda_center.setText(model.getMatch_title());
			textView_schedule_agenda_next
					.setText(R.string.schedulegroup_bottom_bar_next);

			title_list.add(model);
			round_data.add(roundInfos.get(i));

			round_list.clear();
			round_list.addAll(round_data.get(i).getList());
			roundIndex = i;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 刚创建第一轮
	 */
	private void initAddRound() {
		// Runs only when the group has no rounds, so roundIndex is still 0 and this creates round
		// 1, titled 第1轮, backed by a fresh RoundInfo whose list then fills round_list.
		MatchTitleInfo model = new MatchTitleInfo();
		model.setGroup_index(0);
		model.setRound_index(roundIndex + 1);
		model.setMatch_title("第" + (roundIndex + 1) + "轮");
		textView_schedule_agenda_center.setText(model.getMatch_title());
		textView_schedule_agenda_next
				.setText(R.string.schedulegroup_bottom_bar_next);

		title_list.add(model);

		RoundInfo infos = new RoundInfo();
		infos.setRound(String.valueOf(roundIndex + 1));
		round_data.add(infos);

		round_list.clear();
		round_list.addAll(round_data.get(roundIndex).getList());
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * 检查提交时候的信息是否填写完整
	 */
	private boolean checkPostMessage() {
		// Returns false at the first match, in any round, that lacks an address, a time or either
		// team id; rounds with no matches pass.
		for (int i = 0; i < round_data.size(); i++) {
			ArrayList<RoundDataInfo> info = round_data.get(i).getList();
			for (int j = 0; j < info.size(); j++) {
				if (TextUtils.isEmpty(info.get(j).getMatch_address())
						|| TextUtils.isEmpty(info.get(j).getMatch_time())
						|| TextUtils.isEmpty(info.get(j).getMatch_home_guid())
						|| TextUtils.isEmpty(info.get(j).getMatch_away_guid())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * REMOVE_MODEL removes the match at arg1 from the current round in round_data only; this
	 * handler leaves round_list and the adapter untouched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REMOVE_MODEL:
				int index = msg.arg1;
				round_data.get(roundIndex).getList().remove(index);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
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
		}
	}

	/**
	 * 下一轮
	 */
	private void gotoNextRound() {
		// Blocks moving on while the current round has no matches. The incomplete-data check looks
		// only at the last match and applies only on the last round.
		int i = round_list.size();
		if (i == 0) {
			Toast.makeText(activity, "该轮次没有比赛，无法新增轮次",
					Toast.LENGTH_LONG).show();
		} else if (roundIndex == title_list.size() - 1
				&& (TextUtils.isEmpty(round_list.get(i - 1).getMatch_address())
						|| TextUtils.isEmpty(round_list.get(i - 1)
								.getMatch_time())
						|| TextUtils.isEmpty(round_list.get(i - 1)
								.getMatch_home_guid()) || TextUtils
							.isEmpty(round_list.get(i - 1).getMatch_away_guid()))) {
			Toast.makeText(activity, "比赛资料填写不完整，无法新增轮次",
					Toast.LENGTH_LONG).show();
		} else {
			// Reached only when the current round has matches, and on the last round only when its
			// last match is complete. It moves just to an existing later round and never creates
			// one, so on the last round it ends in the 已经到最后啦 toast. With three rounds and
			// roundIndex 1, it moves to index 2 and reloads round_list from round_data.
			if (roundIndex + 1 < title_list.size()) {
				roundIndex++;
				textView_schedule_agenda_center.setText(title_list
						.get(roundIndex).getMatch_title());

				round_list.clear();
				round_list.addAll(round_data.get(roundIndex).getList());
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(activity, "已经到最后啦！", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Appends an empty match to the current round unless the last existing match lacks an address,
	 * time or team id; an empty round can always take its first match.
	 */
	private void addRound() {
		int i = round_list.size();
		if (i != 0
				&& (TextUtils.isEmpty(round_list.get(i - 1).getMatch_address())
						|| TextUtils.isEmpty(round_list.get(i - 1)
								.getMatch_time())
						|| TextUtils.isEmpty(round_list.get(i - 1)
								.getMatch_home_guid()) || TextUtils
							.isEmpty(round_list.get(i - 1).getMatch_away_guid()))) {
			Toast.makeText(activity, "比赛资料填写不完整，无法新增比赛",
					Toast.LENGTH_LONG).show();
		} else {
			RoundDataInfo infos = new RoundDataInfo();
			// The new match goes into both lists because round_list is a separate list: adding it
			// only there would lose it on the next round switch, which refills round_list from
			// round_data.
			round_data.get(roundIndex).getList().add(infos);
			round_list.add(infos);
			adapter.notifyDataSetChanged();
		}
	}

	private ScheduleBottomAdapter select_adapter;
	private ListView listView_select_agendabottom_list;
	private LinearLayout linearLayout_select_agendabottom_layout00,
			linearLayout_select_agendabottom_layout01;

	/**
	 * 初始化比赛轮次选择控件
	 */
	private void initTopView() {
		Tool tool = new Tool(activity);
		View view = activity.getLayoutInflater().inflate(
				R.layout.select_agenda_bottom_view, null, false);
		select_adapter = new ScheduleBottomAdapter(activity, title_list);

		listView_select_agendabottom_list = (ListView) view
				.findViewById(R.id.listView_select_agendabottom_list);
		listView_select_agendabottom_list.setAdapter(select_adapter);
		listView_select_agendabottom_list
				.setOnItemClickListener(listView_select_agendatop_listener);
		linearLayout_select_agendabottom_layout00 = (LinearLayout) view
				.findViewById(R.id.linearLayout_select_agendabottom_layout00);
		linearLayout_select_agendabottom_layout01 = (LinearLayout) view
				.findViewById(R.id.linearLayout_select_agendabottom_layout01);
		linearLayout_select_agendabottom_layout00.setOnClickListener(this);
		linearLayout_select_agendabottom_layout01.setOnClickListener(this);

		// Popup height is 35dp per round, capped at 175dp, so at most five rows show before the
		// list scrolls: three rounds give 105dp, eight rounds give 175dp.
		int height = title_list.size() <= 5 ? tool.dip2px(title_list.size() * 35)
				: tool.dip2px(175);

		topWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, height);
		// A background drawable together with outside touch and focus lets a tap outside or the
		// back key close the drop-down.
		topWindow.setBackgroundDrawable(new BitmapDrawable());
		topWindow.setOutsideTouchable(true);
		topWindow.setFocusable(true);
		// Shown 5dp below the center bar that opened it.
		topWindow.showAsDropDown(linearLayout_schedule_agenda_center, 0,
				tool.dip2px(5));
	}

	private AdapterView.OnItemClickListener listView_select_agendatop_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The picked row's position is used directly as the round index, since the drop-down
			// adapter is built on title_list.
			roundIndex = position;
			if (roundIndex == title_list.size() - 1) {
				textView_schedule_agenda_next
						.setText(R.string.schedulegroup_bottom_bar_next);
			} else {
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
	 * 上一轮
	 */
	private void gotoLastRound() {
		// With one round there is nowhere to go; otherwise it steps back one round at a time until
		// index 0, where a toast says it is already at the front.
		if (title_list.size() == 1) {
			Toast.makeText(activity, "已经到最后啦！", Toast.LENGTH_LONG)
					.show();
		} else {
			if (roundIndex - 1 >= 0) {
				roundIndex--;
				textView_schedule_agenda_center.setText(title_list
						.get(roundIndex).getMatch_title());
				textView_schedule_agenda_next
						.setText(R.string.schedulegroup_bottom_bar_next);

				round_list.clear();
				round_list.addAll(round_data.get(roundIndex).getList());
				adapter.notifyDataSetChanged();

			} else {
				Toast.makeText(activity, "已经到最前啦！", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is shifted down by one, so list position 1 maps to round_list index 0.
		onclickItemIndex = position - 1;
		initChooseScorePopView();
	}

	/**
	 * Index into round_list of the match whose score popup is open; the popup's ok button reads it
	 * when pressed.
	 */
	private int onclickItemIndex = -1;

	/**
	 * Builds and centers a popup for the match at onclickItemIndex, showing both teams' logos and
	 * names.
	 */
	private void initChooseScorePopView() {
		View mView = getLayoutInflater().inflate(
				R.layout.pop_select_score_schedule_address, null, false);

		button_select_score_cancel = (Button) mView
				.findViewById(R.id.button_select_score_cancel);
		button_select_score_ok = (Button) mView
				.findViewById(R.id.button_select_score_ok);

		editText_select_score_home = (EditText) mView
				.findViewById(R.id.editText_select_score_home);
		editText_select_score_away = (EditText) mView
				.findViewById(R.id.editText_select_score_away);

		textView_select_score_homename = (TextView) mView
				.findViewById(R.id.textView_select_score_homename);
		textView_select_score_awayname = (TextView) mView
				.findViewById(R.id.textView_select_score_awayname);

		imageView_select_score_home = (CircleImageView) mView
				.findViewById(R.id.imageView_select_score_home);
		imageView_select_score_away = (CircleImageView) mView
				.findViewById(R.id.imageView_select_score_away);
		ImageLoader.getInstance().displayImage(
				round_list.get(onclickItemIndex).getMatch_home_logo(),
				imageView_select_score_home);
		ImageLoader.getInstance().displayImage(
				round_list.get(onclickItemIndex).getMatch_away_logo(),
				imageView_select_score_away);
		textView_select_score_homename.setText(round_list
				.get(onclickItemIndex).getMatch_home_name());
		textView_select_score_awayname.setText(round_list
				.get(onclickItemIndex).getMatch_away_name());

		// A stored result is put back on the correct sides: if the home team is the winner, the
		// winner's score goes in the home box, otherwise in the away box. With home winning 3 to
		// 1, home shows 3 and away shows 1.
		if (!TextUtils.isEmpty(round_list.get(onclickItemIndex)
				.getWinner_guid())) {
			if (round_list.get(onclickItemIndex).getMatch_home_guid()
					.equals(round_list.get(onclickItemIndex).getWinner_guid())) {
				editText_select_score_home.setText(round_list
						.get(onclickItemIndex).getWinner_score());
				editText_select_score_away.setText(round_list
						.get(onclickItemIndex).getLoser_score());
			} else {
				editText_select_score_home.setText(round_list
						.get(onclickItemIndex).getLoser_score());
				editText_select_score_away.setText(round_list
						.get(onclickItemIndex).getWinner_score());
			}
		}

		button_select_score_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseScoreView.dismiss();
			}
		});
		button_select_score_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String home = editText_select_score_home.getText().toString();
				String away = editText_select_score_away.getText().toString();
				if (TextUtils.isEmpty(home) || TextUtils.isEmpty(away)) {
					Toast.makeText(activity, "比分填写完整！", Toast.LENGTH_LONG).show();
				} else {
					// A tie counts as a home win. Home "2" and away "2" record the home id as
					// winner with scores 2 and 2; home "1" and away "3" record the away id as
					// winner, with winner score "3" and loser score "1".
					if (Integer.parseInt(home) >= Integer.parseInt(away)) {
						round_list.get(onclickItemIndex).setWinner_guid(
								round_list.get(onclickItemIndex)
										.getMatch_home_guid());
						round_list
								.get(onclickItemIndex)
								.setLoser_guid(
										round_list.get(onclickItemIndex)
												.getMatch_away_guid());
						round_list.get(onclickItemIndex)
								.setWinner_score(home);
						round_list.get(onclickItemIndex)
								.setLoser_score(away);

					} else {
						round_list.get(onclickItemIndex).setWinner_guid(
								round_list.get(onclickItemIndex)
										.getMatch_away_guid());
						round_list
								.get(onclickItemIndex)
								.setLoser_guid(
										round_list.get(onclickItemIndex)
												.getMatch_home_guid());
						round_list.get(onclickItemIndex)
								.setWinner_score(away);
						round_list.get(onclickItemIndex)
								.setLoser_score(home);
					}

					// The local match is updated before the request is sent, and setScoreListener
					// does not undo it on failure. The server receives the raw home and away
					// scores, not winner and loser.
					setScore(round_list.get(onclickItemIndex).getMatch_id(),
							home, away);

					chooseScoreView.dismiss();
					adapter.notifyDataSetChanged();
				}
			}
		});

		chooseScoreView = new MyPopupWindows(mView, activity);
		chooseScoreView.setBackgroundDrawable(new BitmapDrawable());
		chooseScoreView.setOutsideTouchable(true);
		chooseScoreView.setTouchable(true);
		chooseScoreView.setFocusable(true);
		chooseScoreView.showAtLocation(listview_schedule_agenda_list,
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Posts one match's score to URL_ACTIVITY. The token is built in two steps, first from the
	 * timestamp and then from that key with the user id, and the same timestamp goes in the
	 * request.
	 */
	private void setScore(String match_id, String home, String away) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("actioncode", "activity_match_score_manage");
		params.put("user_guid", getUserGUID());
		params.put("match_id", match_id);
		params.put("home_score", home);
		params.put("away_score", away);

		String timeStamp = TimeInfo.getTimeString();
		params.put("timestamp", timeStamp);
		String key1 = MessageTokenEncode.getTimeStampToken(timeStamp);
		String token = MessageTokenEncode.getUserGuidToken(key1, getUserGUID());
		params.put("token", token);
		mUtilVolley.onRequestPost2(params, activity, URLString.URL_ACTIVITY,
				setScoreListener, errorListener);
	}

	/**
	 * A success response needs no action because the match was already updated; an error response
	 * is shown with its code and message.
	 */
	Response.Listener<JSONObject> setScoreListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ResponseHelper rh = new ResponseHelper(response);
			if (!rh.isResponseOK()) {
				ShowError(rh.getErrorCode(), rh.getErrorMessage());
			}
		}
	};

	/**
	 * Transport failures carry no response code, so an empty code is passed along with the Volley
	 * error message.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			ShowError("", error.getMessage());
		}
	};
}
